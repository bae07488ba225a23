/*
 * Settings screen that reads SerenityApplication state and changes it only through the
 * application's methods. The two key rows take their status and action from three values: the
 * primary tag, the backup tag and the pending backup marker. Backup pairing is offered only once a
 * primary key exists; it starts by setting the pending marker to "START" and is cancelled by
 * setting it to null. The switches, the duration chips and the theme row each call one toggle or
 * update method and show the current value.
 */
package com.example.tapout

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Settings: the keys, the emergency bypass, the uninstall lock, the void's length and the theme.
 */
@Composable
fun VaultTab(app: SerenityApplication) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        TabTitle(R.string.the_vault)
        SectionLabel(R.string.security)
        val main = app.registeredNfcTag.value
        val backup = app.backupNfcTag.value
        val pending = app.pendingBackupTag.value
        // Only an unlink button is shown when paired; an unpaired primary key has no action here
        // because the Zen tab guides its pairing.
        KeyRow(R.string.primary_nfc_key, if (main != null) R.string.key_paired else R.string.unpaired) {
            if (main != null) TextButton(app::clearTag) { Text(stringResource(R.string.unlink)) }
        }
        // Backup pairing: "START" waits for the first scan, then the scanned id waits for the second.
        val backupState = when {
            // Cases are checked in order. A paired backup wins, then a missing primary. For
            // example, with the primary set, no backup and pending "START", the row shows
            // verify_backup_key; with any other pending id it shows scan_backup_again.
            backup != null -> R.string.key_paired
            main == null -> R.string.pair_primary_first
            pending == null -> R.string.unpaired
            pending == "START" -> R.string.verify_backup_key
            else -> R.string.scan_backup_again
        }
        KeyRow(R.string.backup_nfc_key, backupState) {
            // The action follows the same order as the state: unlink, nothing, start, or one
            // cancel button for both pending stages.
            when {
                backup != null -> TextButton(app::clearBackupTag) { Text(stringResource(R.string.unlink)) }
                main == null -> {}
                pending == null -> TextButton({ app.setPendingBackupTag("START") }) { Text(stringResource(R.string.scan_to_pair)) }
                else -> TextButton({ app.setPendingBackupTag(null) }) { Text(stringResource(R.string.cancel)) }
            }
        }
        // The toggles take no arguments; SwitchRow drops the new value and just calls them.
        SwitchRow(R.string.emergency_bypass_label, R.string.emergency_bypass_desc, app.emergencyBypassEnabled.value, app::toggleEmergencyBypass)
        SwitchRow(R.string.uninstall_lock, null, app.blockUninstall.value, app::toggleUninstallProtection)

        SectionLabel(R.string.void_duration_label)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The fixed choices in minutes. A chip is selected when voidDurationMins equals its
            // value, so a stored value outside this list selects none.
            listOf(5, 15, 30, 60).forEach { mins ->
                FilterChip(app.voidDurationMins.intValue == mins, { app.updateVoidDuration(mins) }, { Text(minutes(mins)) })
            }
        }

        SectionLabel(R.string.appearance)
        val dark = app.isDarkMode.value
        // The whole row is the tap target and flips the theme; the icon and text follow
        // isDarkMode.
        Row(Modifier.fillMaxWidth().clickable(onClick = app::toggleTheme).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(if (dark) Icons.Default.DarkMode else Icons.Default.LightMode, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Text(stringResource(if (dark) R.string.midnight_sky else R.string.daylight_mist))
        }
    }
}

@Composable
private fun KeyRow(@StringRes label: Int, @StringRes state: Int, action: @Composable () -> Unit) {
    // The label and state text take the remaining width, and the caller's action sits at the right
    // end.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(label))
            Text(stringResource(state), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f))
        }
        action()
    }
}

@Composable
private fun SwitchRow(@StringRes label: Int, @StringRes desc: Int?, checked: Boolean, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, onValueChange = { onToggle() }).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(label))
            if (desc != null) Text(stringResource(desc), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f))
        }
        Switch(checked, null)
    }
}
