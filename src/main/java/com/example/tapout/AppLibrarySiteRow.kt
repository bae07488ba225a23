/*
 * Draws one row for a website entry: a tinted wave icon, the site text and a close button. Tapping
 * the close button calls removeWebsite on the given application object with the same site string
 * the row shows, so removal is keyed by that exact text. The row keeps no state; what happens
 * after removal is up to the application object.
 */
package com.example.tapout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AppLibrarySiteRow(site: String, app: SerenityApplication) {
    Row(
        Modifier
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Default.Waves,
            contentDescription = null,
            Modifier.size(20.dp),
            tint = Color(0xFF00ACC1).copy(alpha = 0.4f)
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f lets the site text fill the free width, keeping the close button at the row's
        // right end.
        Text(site, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
        // The lambda captures this row's site, so each button removes only its own entry.
        IconButton(
            { app.removeWebsite(site) },
            Modifier.size(24.dp)
        ) { Icon(Icons.Default.Close, "Remove", tint = Color.White.copy(alpha = 0.2f)) }
    }
}
