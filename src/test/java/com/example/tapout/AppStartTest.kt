/*
 * Robolectric tests of start-up. They check which screen shows first for the stored lock state.
 * They check that resume opens the accessibility and overlay settings while either permission is
 * missing, and that NFC reader mode is enabled. They also check that the watchdog service starts
 * in the foreground with an ongoing notification.
 */
package com.example.tapout

import android.app.Notification
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

class AppStartTest : AppTestBase() {
    @Test
    fun launchWithNothingStoredShowsTheUnlockedScreen() {
        launch()
        assertTrue(shows(R.string.app_name_caps))
        assertTrue(shows(R.string.tab_zen))
        assertFalse(shows(R.string.lock_message))
    }

    @Test
    fun launchWhileLockedShowsTheLockScreen() {
        // commit() writes at once, so the restarted application reads the locked state.
        prefs.edit().putBoolean("IS_LOCKED", true).commit()
        restart()
        launch()
        assertTrue(shows(R.string.lock_message))
        assertTrue(shows(R.string.app_name_caps))
    }

    @Test
    fun resumeOpensEachSettingsScreenUntilItsPermissionIsGranted() {
        // With the NFC feature declared, getDefaultAdapter returns an adapter whose reader mode
        // can be checked.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val activity = launch()
        // Robolectric hands the started activities back newest first.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(activity)).isInReaderMode)

        ShadowSettings.setCanDrawOverlays(true)
        // The accessibility service is named in the flattened component form, package then class.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.example.tapout/.SerenityShieldService")
        controller.pause().resume()
        // With both permissions granted, a pause and resume must start no further settings screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun launchStartsTheWatchdogInTheForeground() {
        launch()
        assertEquals(BackgroundWatchdog::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The service is built and started separately because the launch only records the start
        // request.
        val watchdog = Robolectric.buildService(BackgroundWatchdog::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(watchdog).lastForegroundNotification
        assertEquals(str(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE))
        // Checks the ongoing flag bit in the notification's flags.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }
}
