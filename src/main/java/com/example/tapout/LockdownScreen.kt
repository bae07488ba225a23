/*
 * Draws the lock screen: the app's name, the time locked, the zen void control and, when enabled,
 * the emergency unlock. A local clock ticks once a second, and every timer is computed from it
 * against app.startTime and app.voidEndTime, so the counts move without any other trigger. The
 * void control has three stages: a button that sets app.wantsVoid, a prompt to scan the NFC key
 * while wantsVoid is set, and a countdown while app.isVoid() holds. FullScreenColumn gives the
 * dark centred layout that WebsiteBlockScreen also uses.
 */
package com.example.tapout

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * The lock screen, shown by MainActivity while locked and by the shield over a restricted app.
 * It carries app_name_caps, which tells the shield that the app's own screen is in front.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LockdownScreen(app: SerenityApplication) {
    val accent = Color(0xFF00ACC1)
    // Ticks each second so the timers and the end of a void show without another state change.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once and runs until the screen leaves composition, which
    // cancels the effect.
    LaunchedEffect(Unit) { while (true) { delay(1000); now = System.currentTimeMillis() } }

    FullScreenColumn {
        Text(stringResource(R.string.app_name_caps), color = accent, fontSize = 28.sp, fontWeight = FontWeight.Bold, letterSpacing = 8.sp)
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.lock_message), color = Color.White.copy(alpha = 0.6f), textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        // Time locked is now minus startTime; for example, 3,725,000 ms after the start this shows
        // 1 hour, 2 minutes and 5 seconds.
        Text(timer(now - app.startTime.longValue), color = Color.White, fontSize = 48.sp, fontWeight = FontWeight.Light)
        Spacer(Modifier.height(32.dp))

        // isVoid() is checked first, so a running void shows its countdown even while wantsVoid is
        // still set.
        if (app.isVoid()) {
            Text(stringResource(R.string.zen_void_title), color = accent)
            // Once now passes voidEndTime the difference is negative, and timer clamps it to zero.
            Text(timer(app.voidEndTime.longValue - now), color = accent, fontSize = 24.sp)
        } else if (app.wantsVoid.value) {
            Text(stringResource(R.string.scan_nfc_now), color = accent, textAlign = TextAlign.Center)
        } else {
            OutlinedButton({ app.wantsVoid.value = true }) { Text(stringResource(R.string.zen_void_label), color = accent) }
        }
        Spacer(Modifier.height(48.dp))

        if (app.emergencyBypassEnabled.value) {
            Text(stringResource(R.string.press_and_hold), color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.emergency_unlock),
                color = Color(0xFFFFB74D),
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .border(1.dp, Color(0xFFFFB74D), RoundedCornerShape(24.dp))
                    .combinedClickable(onClick = {}, onLongClick = { app.endVoid(); app.toggleLock() })
                    .padding(horizontal = 24.dp, vertical = 12.dp)
            )
        } else {
            Text(stringResource(R.string.no_bypass_available), color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp)
        }
    }
}

@Composable
private fun timer(millis: Long): String {
    // Negative spans count as zero, then whole seconds: 3,725,000 ms gives s = 3725, so hours 1,
    // minutes (3725 / 60) % 60 = 2 and seconds 5. Hours do not wrap, so 100 hours shows as 100.
    val s = millis.coerceAtLeast(0) / 1000
    return stringResource(R.string.timer_format, s / 3600, s / 60 % 60, s % 60)
}

/** The dark, centred full screen of the lock screen and the shield's overlays. */
@Composable
internal fun FullScreenColumn(content: @Composable ColumnScope.() -> Unit) {
    // Fills the screen in near-black with 32 dp padding and centres the caller's content on both
    // axes.
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF020808))
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content
    )
}
