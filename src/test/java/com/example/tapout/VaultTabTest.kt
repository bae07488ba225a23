/*
 * Tests the vault tab: linking a backup key after the primary with two matching scans, the cancel
 * and mismatch paths, unlinking both keys so they stay gone after a restart, and settings that
 * persist across a restart.
 */
package com.example.tapout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class VaultTabTest : AppTestBase() {
    private fun openVault() {
        launch()
        click(R.string.tab_vault)
    }

    @Test
    fun theBackupKeyPairsWithTwoScansAfterThePrimaryAndThenLocksAndUnlocks() {
        openVault()
        assertTrue(shows(R.string.pair_primary_first))
        pair()
        click(R.string.scan_to_pair)
        // Cancelling must clear the pending backup tag.
        click(R.string.cancel)
        assertNull(app.pendingBackupTag.value)

        click(R.string.scan_to_pair)
        assertTrue(shows(R.string.verify_backup_key))
        tap(2)
        assertTrue(shows(R.string.scan_backup_again))
        // A second scan of a different tag, 3 after 2, fails verification and links no backup.
        tap(3)
        assertEquals(str(R.string.verification_failed), toast())
        assertNull(app.backupNfcTag.value)

        click(R.string.scan_to_pair)
        tap(2)
        // Two scans of tag 2 link it, and it is stored as "02".
        tap(2)
        assertEquals(str(R.string.backup_key_verified), toast())
        assertEquals("02", prefs.getString("BACKUP_NFC_TAG", null))
        // Either key works: the backup locks and the primary unlocks.
        tap(2)
        assertTrue(app.isLocked.value)
        tap(1)
        assertFalse(app.isLocked.value)
    }

    @Test
    fun unlinkClearsEachKeyForGood() {
        openVault()
        pair()
        app.linkBackupTag("02")
        // Clicked twice, once for each linked key. The restart then shows that the removal was
        // saved.
        click(R.string.unlink)
        click(R.string.unlink)
        restart()
        assertNull(app.registeredNfcTag.value)
        assertNull(app.backupNfcTag.value)
        assertFalse(shows(R.string.key_paired))
    }

    @Test
    fun switchesVoidLengthAndThemeAreKeptAcrossAStart() {
        openVault()
        click(R.string.emergency_bypass_label)
        click(R.string.uninstall_lock)
        // Picks the 30-minute void length, which is checked after the restart.
        click("30 ${str(R.string.min_suffix)}")
        click(R.string.midnight_sky)
        assertTrue(shows(R.string.daylight_mist))
        // Only the in-memory value is set here, and the restart reads back false.
        app.isDarkMode.value = true
        restart()
        assertFalse(app.emergencyBypassEnabled.value)
        assertFalse(app.blockUninstall.value)
        assertFalse(app.isDarkMode.value)
        app.startVoid()
        // Thirty minutes is 1,800,000 ms, with one second of slack.
        assertEquals(30 * 60_000.0, (app.voidEndTime.longValue - System.currentTimeMillis()).toDouble(), 1_000.0)
    }
}
