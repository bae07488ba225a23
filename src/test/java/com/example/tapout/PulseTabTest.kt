/*
 * Seeds the preferences with today's minutes, the intercept total and per-app hit counts, restarts
 * so the app reloads them, and checks the pulse tab and its share text. The keys follow the
 * MIN_<day>, INTERCEPTS, HIT_<package> and DHIT_<day>_<package> patterns. commit writes
 * synchronously, so restart reads the seeded values.
 */
package com.example.tapout

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PulseTabTest : AppTestBase() {
    private fun openPulseWithStats() {
        // Only this package is installed, so its label "Alpha" is expected, while the uninstalled
        // com.gone.app appears under its package name.
        install("com.example.alpha", "Alpha")
        val day = today()
        prefs.edit().putInt("MIN_$day", 150).putInt("INTERCEPTS", 10)
            .putInt("HIT_com.example.alpha", 4).putInt("HIT_com.gone.app", 3).putInt("HIT_b", 2).putInt("HIT_c", 1)
            .putInt("DHIT_${day}_com.example.alpha", 4).putInt("DHIT_${day}_com.gone.app", 3).commit()
        restart()
        launch()
        click(R.string.tab_pulse)
    }

    @Test
    fun showsTodaysMinutesLevelAndInterceptsByLabelMostFirst() {
        openPulseWithStats()
        val shown = texts()
        assertTrue("150 ${str(R.string.min_suffix)}" in shown)
        assertTrue(str(R.string.silence_streak_label, 2) in shown)
        assertTrue(str(R.string.stats_intercepts, 10) in shown)
        // Alpha, with 4 hits, must appear before com.gone.app, with 3, and must be present at all,
        // because the range starts at 0.
        assertTrue(shown.indexOf("Alpha") in 0 until shown.indexOf("com.gone.app"))
        // Today's seeded DHIT values add up to 4 + 3 = 7, the number expected on screen.
        assertTrue("7" in shown)
    }

    @Test
    fun shareSendsTodaysMinutesInterceptsAndTheTopThreeApps() {
        openPulseWithStats()
        click(R.string.share_zen_stats)
        // The share button should start a chooser from the activity under test.
        val chooser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text rides inside the intent wrapped by the chooser.
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(str(R.string.stats_today, 150) in text)
        assertTrue(str(R.string.stats_intercepts, 10) in text)
        // The top three by HIT count are 4, 3 and 2. The fourth, c with 1, is left out.
        assertTrue("Alpha: 4" in text && "com.gone.app: 3" in text && "b: 2" in text)
        assertFalse("c: 1" in text)
        // No shared line may start with indentation.
        assertTrue(text.lines().none { it.startsWith(" ") })
    }
}
