/*
 * Draws one row for an app in a list: a faint circle holding the label's first letter, then the
 * full label, then a check icon when the app is selected. Callers pass only the text and the flag.
 * The row keeps no state and handles no clicks of its own.
 */
package com.example.tapout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AppLibraryAppRow(label: String, isSelected: Boolean) {
    Row(
        Modifier
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(32.dp)
                .clip(
                    CircleShape
                )
                .background(Color.White.copy(alpha = 0.05f)),
            contentAlignment = Alignment.Center
        ) {
            // take(1) yields at most one character, so a label such as "maps" shows "M"; a label
            // with no characters leaves the circle without a letter.
            Text(
                label.take(1).uppercase(),
                color = Color.White.copy(alpha = 0.4f),
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(16.dp))
        // Weight 1f gives the label all width left after the circle and spacer, which pushes the
        // check icon to the row's end.
        Text(label, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
        // The icon is composed only when isSelected is true, so unselected rows end after the
        // label; with a null contentDescription the checkmark is not announced on its own.
        if (isSelected) Icon(
            Icons.Default.CheckCircle,
            contentDescription = null,
            Modifier.size(20.dp),
            tint = Color(0xFF00ACC1)
        )
    }
}
