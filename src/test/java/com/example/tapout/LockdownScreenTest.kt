/*
 * Tests the locked screen: starting a void by scanning the key, the long-press emergency unlock,
 * and that no control unlocks while the bypass is off. Each test reaches the lock through
 * launchLocked, which pairs and then taps key 1. Settings changed before that call, such as the
 * void length or the bypass, are already in place when the screen is built.
 */
package com.example.tapout

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LockdownScreenTest : AppTestBase() {
    private fun launchLocked() {
        launch()
        pair()
        tap(1)
    }

    @Test
    fun askingForTheVoidThenTappingTheKeyStartsItAndTheNextTapUnlocks() {
        // The length is set before launch, so starting the void should put voidEndTime about 5 ×
        // 60,000 = 300,000 ms ahead of now.
        app.updateVoidDuration(5)
        launchLocked()
        assertTrue(shows(R.string.app_name_caps))
        click(R.string.zen_void_label)
        assertTrue(shows(R.string.scan_nfc_now))
        tap(1)
        assertTrue(app.isVoid())
        assertTrue(app.isLocked.value)
        assertEquals(str(R.string.zen_void_started), toast())
        // One second of slack absorbs the time that passes between starting the void and reading
        // the clock here.
        assertEquals(5 * 60_000.0, (app.voidEndTime.longValue - System.currentTimeMillis()).toDouble(), 1_000.0)
        assertTrue(shows(R.string.zen_void_title))

        // A second scan of the same key clears both the void and the lock in one step.
        tap(1)
        assertFalse(app.isVoid())
        assertFalse(app.isLocked.value)
    }

    @Test
    fun holdingTheEmergencyUnlockEndsTheVoidAndUnlocks() {
        launchLocked()
        app.startVoid()
        click(R.string.emergency_unlock, long = true)
        assertFalse(app.isLocked.value)
        assertFalse(app.isVoid())
    }

    @Test
    fun withTheBypassOffNothingOnTheScreenUnlocks() {
        // Toggled before launch so the screen is built without the bypass; the assertions below
        // expect it to start enabled.
        app.toggleEmergencyBypass()
        launchLocked()
        assertTrue(shows(R.string.no_bypass_available))
        assertFalse(shows(R.string.emergency_unlock))
        // Every click and long-click action on every node is fired, so any hidden unlock path
        // would clear isLocked; idle lets the resulting work finish before the check.
        for (node in nodes()) for (action in listOf(SemanticsActions.OnClick, SemanticsActions.OnLongClick)) {
            node.config.getOrNull(action)?.action?.invoke()
        }
        idle()
        assertTrue(app.isLocked.value)
    }
}
