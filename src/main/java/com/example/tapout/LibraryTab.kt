/*
 * Lists the launchable apps and the restricted websites, switching between the two with a pair of
 * chips. The app list is read once from the package manager and remembered. Each app row shows
 * whether its package is in app.blockedApps, and a tap runs AppToggleAction for it. The website
 * view keeps the typed text locally, hands it to app.addWebsite on Add and clears the field, then
 * lists app.blockedWebsites in sorted order.
 */
package com.example.tapout

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The apps and websites that the shield covers while locked.
 */
@Composable
fun LibraryTab(app: SerenityApplication) {
    val context = LocalContext.current
    // rememberSaveable keeps the chosen view across rotation; false means the apps view, so the
    // tab opens on apps.
    var showSites by rememberSaveable { mutableStateOf(false) }
    // Installed apps with a launcher entry, by label.
    val apps = remember {
        val pm = context.packageManager
        // An app with several launcher activities resolves several times, so distinctBy on the
        // package name keeps one entry each. Sorting on the lowercased label puts "alpha" before
        // "Zeta", where a plain sort would not. The list is rebuilt only when LibraryTab re-enters
        // composition, for example after switching tabs.
        pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .map { it to pm.getApplicationLabel(it).toString() }
            .sortedBy { it.second.lowercase() }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        TabTitle(R.string.the_library)
        Text(stringResource(R.string.restricted_apps), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair is the value showSites takes and the chip's label; a chip is selected when
            // its value equals showSites.
            listOf(false to R.string.apps_label, true to R.string.websites_label).forEach { (sites, label) ->
                FilterChip(showSites == sites, { showSites = sites }, { Text(stringResource(label)) })
            }
        }
        if (!showSites) {
            LazyColumn {
                // Each item destructures into the ApplicationInfo and its label, as built by the
                // query above.
                items(apps, contentType = AppLibraryItemsDefault) { (info, label) ->
                    Box(Modifier.fillMaxWidth().clickable(onClick = AppToggleAction(app, info))) {
                        // The restricted state is looked up by package name, not by label, so two
                        // apps with the same label stay apart.
                        AppLibraryAppRow(label, info.packageName in app.blockedApps.value)
                    }
                }
            }
        } else {
            // remember, not rememberSaveable: the typed text starts empty each time the websites
            // view is opened.
            var site by remember { mutableStateOf("") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(site, { site = it }, Modifier.weight(1f), placeholder = { Text(stringResource(R.string.add_website_hint)) }, singleLine = true)
                // The field is cleared after every Add, so a second tap on Add passes an empty
                // string to addWebsite.
                TextButton({ app.addWebsite(site); site = "" }) { Text(stringResource(R.string.add_button)) }
            }
            LazyColumn {
                // The stored set is sorted alphabetically on every recomposition.
                items(app.blockedWebsites.value.sorted()) { AppLibrarySiteRow(it, app) }
            }
        }
    }
}
