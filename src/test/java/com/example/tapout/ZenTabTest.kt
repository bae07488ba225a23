/*
 * Tests the zen tab: pairing the key with two scans of the same tag, cancelling on a mismatched
 * second scan, locking and unlocking with the key, counting only whole minutes toward today, and
 * rejecting an unknown tag.
 */
package com.example.tapout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ZenTabTest : AppTestBase() {
    @Test
    fun twoScansOfOneTagPairItAndAnotherSecondTagCancels() {
        launch()
        assertTrue(shows(R.string.scan_to_pair))
        // tap(4, 0xA1) and tap(4, 0xA2) give different tags. After two scans of the first, the
        // stored id is expected to be "04A1".
        tap(4, 0xA1)
        assertTrue(shows(R.string.scan_again_verify))
        tap(4, 0xA2)
        assertEquals(str(R.string.verification_failed), toast())
        assertTrue(shows(R.string.scan_to_pair))

        tap(4, 0xA1)
        tap(4, 0xA1)
        assertEquals(str(R.string.key_verified), toast())
        assertEquals("04A1", prefs.getString("NFC_TAG", null))
        assertTrue(shows(R.string.nfc_instruction))
    }

    @Test
    fun theKeyLocksAndUnlocksAndWholeMinutesCountForToday() {
        launch()
        pair()
        tap(1)
        assertTrue(app.isLocked.value)
        assertTrue(shows(R.string.lock_message))

        // Moving the start back 125,000 ms, which is 2 minutes and 5 seconds, should credit
        // exactly 2 minutes. The extra 5 seconds are dropped.
        app.startTime.longValue -= 2 * 60_000 + 5_000
        tap(1)
        assertFalse(app.isLocked.value)
        assertEquals(str(R.string.unlocked), toast())
        assertEquals(2, prefs.getInt("MIN_${today()}", 0))
        assertTrue(shows("2 ${str(R.string.min_suffix)}"))

        // An immediate lock and unlock adds no whole minute, so today's total stays at 2.
        tap(1)
        tap(1)
        assertEquals(2, app.dailyMinutes[today()])

        // An unknown tag while unlocked gives a wrong-key toast, leaves the app unlocked and sets
        // no pending tag.
        tap(9)
        assertEquals(str(R.string.wrong_key), toast())
        assertFalse(app.isLocked.value)
        assertNull(app.pendingNfcTag.value)
    }
}
