package com.example.tapout

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Starts the app as Android would and drives it with key taps and the Compose tree. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule val compose = createEmptyComposeRule()
    val app: SerenityApplication get() = ApplicationProvider.getApplicationContext()
    val prefs get() = app.getSharedPreferences("SerenityPrefs", 0)
    lateinit var controller: ActivityController<MainActivity>

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitForIdle()
        return controller.get()
    }

    /** A new start of the app: everything is loaded again from what was stored. */
    fun restart() = app.onCreate()

    /** A tap of the NFC tag with this id, delivered as Android delivers it to the running activity. */
    fun tap(vararg id: Int) {
        val tag = Tag.createMockTag(ByteArray(id.size) { id[it].toByte() }, intArrayOf(), arrayOf(), 0L)
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        compose.waitForIdle()
    }

    /** Pairs tag 1 as the primary key with its two scans. */
    fun pair() { tap(1); tap(1) }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
    fun node(id: Int) = compose.onNodeWithText(str(id))
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
