/*
 * Hosts the unlocked app: a scaffold whose bottom bar picks one of four tabs, with the
 * app_name_caps header above the chosen tab. The selected index is kept with rememberSaveable, and
 * the body maps it to one tab composable, so only the selected tab is composed. ZenTab reads the
 * registered and pending tag states to show the pairing stage. The shared helpers TabTitle,
 * SectionLabel, minutes and today keep headings, minute labels and day keys the same across tabs.
 */
package com.example.tapout

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The unlocked app: the Zen, Library, Vault and Pulse tabs under the app_name_caps header.
 */
@Composable
fun SerenityNavigation(app: SerenityApplication) {
    // The index into tabs; 0 is Zen, so the app opens on the Zen tab.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // The order here must match the when branches below; a new tab needs an entry in both.
    val tabs = listOf(
        R.string.tab_zen to Icons.Default.Nfc,
        R.string.tab_library to Icons.Default.Apps,
        R.string.tab_vault to Icons.Default.Lock,
        R.string.tab_pulse to Icons.Default.Insights
    )
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                tabs.forEachIndexed { i, (label, icon) ->
                    NavigationBarItem(tab == i, { tab = i }, { Icon(icon, null) }, label = { Text(stringResource(label)) })
                }
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Text(
                stringResource(R.string.app_name_caps),
                Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 8.dp),
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                letterSpacing = 8.sp
            )
            // else takes index 3 and any higher value, so an unknown index falls back to Pulse.
            when (tab) {
                0 -> ZenTab(app)
                1 -> LibraryTab(app)
                2 -> VaultTab(app)
                else -> PulseTab(app)
            }
        }
    }
}

/**
 * Home: guides the two-scan pairing that MainActivity.processTag does, then tells how to lock.
 */
@Composable
private fun ZenTab(app: SerenityApplication) {
    val faded = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f)
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.Nfc, null, Modifier.size(96.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(24.dp))
        // Three stages: with no registered and no pending tag the user is asked for a first scan.
        // With a pending tag but no registered one, a second scan must verify it. Once a tag is
        // registered, the lock instruction and today's minutes show.
        if (app.registeredNfcTag.value == null) {
            val verifying = app.pendingNfcTag.value != null
            Text(stringResource(if (verifying) R.string.scan_again_verify else R.string.scan_to_pair), style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(8.dp))
            Text(stringResource(if (verifying) R.string.nfc_verify_desc else R.string.nfc_pairing_desc), color = faded, textAlign = TextAlign.Center)
        } else {
            Text(stringResource(R.string.nfc_instruction), style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(32.dp))
            Text(stringResource(R.string.total_zen_today), color = faded)
            // A day with no stored minutes shows 0.
            Text(minutes(app.dailyMinutes[today()] ?: 0), color = MaterialTheme.colorScheme.primary, fontSize = 40.sp)
        }
    }
}

@Composable
internal fun TabTitle(@StringRes title: Int) {
    Text(stringResource(title), Modifier.padding(vertical = 12.dp), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
}

@Composable
internal fun SectionLabel(@StringRes label: Int) {
    Text(stringResource(label), Modifier.padding(top = 20.dp, bottom = 4.dp), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
}

@Composable
internal fun minutes(mins: Int) = "$mins ${stringResource(R.string.min_suffix)}"

/** The yyyy-MM-dd key under which SerenityApplication keeps today's stats. */
internal fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
