/*
 * Hosts the app's only screen and turns NFC tag scans into pairing, locking and unlocking actions
 * on the shared SerenityApplication state. onCreate caches the application object, processes any
 * tag carried by the launching intent, starts the foreground service and builds a Compose UI that
 * crossfades between LockdownScreen and SerenityNavigation as the lock flag changes. onResume
 * re-checks the overlay and accessibility settings and enables reader mode, so scans made while
 * the activity is in front reach processTag directly. Scans delivered as intents arrive through
 * handleNfcIntent instead. shareStats builds a plain-text summary from the application's counters
 * and opens a share chooser.
 */
package com.example.tapout

import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : ComponentActivity() {
    private lateinit var appRoot: SerenityApplication
    private var nfc: NfcAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `as` cast throws ClassCastException if the application is not a SerenityApplication,
        // so every later use of appRoot relies on it.
        appRoot = application as SerenityApplication
        // Null on devices without NFC; the safe call in onResume then simply skips reader mode.
        nfc = NfcAdapter.getDefaultAdapter(this)
        
        // A tag that launched the activity is handled before the service starts and before any UI
        // exists.
        handleNfcIntent(intent)

        try {
            // If starting the service throws, the error is only logged and the activity carries on
            // without it.
            startForegroundService(Intent(this, BackgroundWatchdog::class.java))
        } catch (e: Exception) {
            Log.e("Serenity", "Service start failed", e)
        }

        setContent {
            val locked = appRoot.isLocked.value
            val isDarkModeActive = appRoot.isDarkMode.value

            val zenColors = if (isDarkModeActive) {
                darkColorScheme(
                    primary = Color(0xFF00ACC1),
                    secondary = Color(0xFFFFB74D),
                    background = Color(0xFF041414),
                    onBackground = Color.White,
                    surface = Color(0xFF0A2222),
                    onSurface = Color.White
                )
            } else {
                lightColorScheme(
                    primary = Color(0xFF00ACC1),
                    secondary = Color(0xFFFFB74D),
                    background = Color(0xFFF5F7F7),
                    onBackground = Color(0xFF041414),
                    surface = Color.White,
                    onSurface = Color(0xFF041414)
                )
            }

            MaterialTheme(colorScheme = zenColors) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The 1000 ms crossfade is keyed on the lock flag read above, so each lock or
                    // unlock animates between the two screens.
                    Crossfade(
                        targetState = locked,
                        animationSpec = tween(1000),
                        label = "main_ui"
                    ) { isLockedState ->
                        if (isLockedState) {
                            LockdownScreen(appRoot)
                        } else {
                            SerenityNavigation(appRoot)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkPermissions()
        // Reader mode listens only for NFC-A tags, and its callback may run off the main thread,
        // which is why processTag switches to the UI thread itself.
        nfc?.enableReaderMode(this, { tag -> processTag(tag) }, NfcAdapter.FLAG_READER_NFC_A, null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this newer intent rather
        // than the launching one.
        setIntent(intent)
        handleNfcIntent(intent)
    }

    private fun handleNfcIntent(intent: Intent?) {
        if (intent?.action == NfcAdapter.ACTION_TECH_DISCOVERED || intent?.action == NfcAdapter.ACTION_TAG_DISCOVERED) {
            val tag: Tag? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent?.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            }
            tag?.let { processTag(it) }
        }
    }

    private fun processTag(tag: Tag) {
        // Each ID byte becomes two uppercase hex digits, and negative bytes print unsigned, e.g.
        // bytes 4 and -95 give "04A1"; this string is what gets stored and compared.
        val idHex = tag.id.joinToString("") { "%02X".format(it) }
        runOnUiThread {
            getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))

            val main = appRoot.registeredNfcTag.value
            val back = appRoot.backupNfcTag.value
            val pending = appRoot.pendingNfcTag.value
            val pendingBack = appRoot.pendingBackupTag.value

            // Pairing needs two scans of the same tag: the first stores it as pending, the second links it
            if (main == null && pendingBack == null) {
                // The first scan only records the ID as pending. A matching second scan links it;
                // a different ID clears pending, so pairing must start over.
                if (pending == null) {
                    appRoot.setPendingTag(idHex)
                } else {
                    if (pending == idHex) {
                        appRoot.linkTag(idHex)
                        Toast.makeText(this, getString(R.string.key_verified), Toast.LENGTH_SHORT).show()
                    } else {
                        appRoot.setPendingTag(null)
                        Toast.makeText(this, getString(R.string.verification_failed), Toast.LENGTH_LONG).show()
                    }
                }
            } else if (main != null && back == null && pendingBack != null) {
                // "START" marks backup pairing as begun with no tag scanned yet, so the first scan
                // stores its ID and a matching second scan links it as the backup.
                if (pendingBack == "START") appRoot.setPendingBackupTag(idHex)
                else if (idHex == pendingBack) {
                    appRoot.linkBackupTag(idHex)
                    Toast.makeText(this, getString(R.string.backup_key_verified), Toast.LENGTH_SHORT).show()
                } else {
                    appRoot.setPendingBackupTag(null)
                    Toast.makeText(this, getString(R.string.verification_failed), Toast.LENGTH_LONG).show()
                }
            } else if (idHex == main || idHex == back) {
                // Either key works. While locked with void wanted, a scan starts the void instead
                // of unlocking; otherwise any void is ended and the lock flips, e.g. locked with
                // void not wanted becomes unlocked and shows the toast.
                if (appRoot.isLocked.value && appRoot.wantsVoid.value) {
                    appRoot.startVoid()
                    Toast.makeText(this, getString(R.string.zen_void_started), Toast.LENGTH_SHORT).show()
                } else {
                    appRoot.endVoid()
                    appRoot.toggleLock()
                    if (!appRoot.isLocked.value) {
                        Toast.makeText(this, getString(R.string.unlocked), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Reached by any tag that matches neither key outside a pairing step.
                Toast.makeText(this, getString(R.string.wrong_key), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun checkPermissions() {
        // Because this runs on every resume, the user is sent back to the settings screen each
        // time they return without granting the permission.
        if (!Settings.canDrawOverlays(this)) {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
        val enabledServices = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        // The check is a substring match of the package name against the setting's list of enabled
        // services; a null setting counts as not enabled.
        if (enabledServices == null || !enabledServices.contains(packageName)) {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
    }

    fun shareStats(app: SerenityApplication) {
        // The date key must match the format used for the keys in dailyMinutes; a day with no
        // entry reports 0 minutes.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val totalMins = app.dailyMinutes[today] ?: 0
        val intercepts = app.interceptCount.intValue

        val pm = packageManager
        // Keeps the three packages with the most intercepts; the stable sort leaves tied counts in
        // their original order. If a label lookup throws, the raw package name is shown.
        val topApps = app.appIntercepts.toList()
            .sortedByDescending { it.second }
            .take(3)
            .joinToString("\n") { (pkg, count) ->
                val label = try {
                    pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
                } catch (e: Exception) { pkg }
                "• $label: $count blocks"
            }

        // Stripping each line's leading indentation and then trimming the whole text keeps the
        // blank separator lines. The top-wins block appears only when at least one app has a
        // count.
        val shareText = """
            ${getString(R.string.stats_header)}
            
            ${getString(R.string.stats_today, totalMins)}
            
            ${getString(R.string.stats_intercepts, intercepts)}
            ${if (topApps.isNotEmpty()) "\n" + getString(R.string.stats_top_wins) + "\n" + topApps else ""}
            
            ${getString(R.string.stats_footer)}
        """.lines().joinToString("\n") { it.trimStart() }.trim()

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_zen_stats)))
    }
}
