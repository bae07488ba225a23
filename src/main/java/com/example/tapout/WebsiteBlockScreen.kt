/*
 * Draws the block overlay for a restricted website on the shared FullScreenColumn: a title, the
 * address as given, an explanation and a button. The button only calls onBack, so the caller
 * decides how the page is left.
 */
package com.example.tapout

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The shield's overlay over a browser showing a restricted website. onBack leaves the page.
 */
@Composable
fun WebsiteBlockScreen(app: SerenityApplication, url: String, onBack: () -> Unit) {
    FullScreenColumn {
        Text(stringResource(R.string.website_blocked), color = Color(0xFF00ACC1), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // The address is shown exactly as passed and centred, so a long one wraps under itself.
        Text(url, color = Color.White, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.website_blocked_desc), color = Color.White.copy(alpha = 0.6f), textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        // The button uses the same accent colour as the lock screen's title and void texts.
        Button(onBack, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00ACC1))) {
            Text(stringResource(R.string.go_back), color = Color.White)
        }
    }
}
