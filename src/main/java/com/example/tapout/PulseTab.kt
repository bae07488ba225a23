/*
 * Shows the focus stats kept in SerenityApplication's maps. At the top are today's minutes, the
 * current level and the intercept total. Below them come intercepts per app with the highest count
 * first, then minutes per day and intercepts per day with the newest day first. Days are
 * yyyy-MM-dd keys, as today() makes them, so a descending string sort orders them by date. The
 * share button hands off to MainActivity.shareStats.
 */
package com.example.tapout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Focus stats: today's minutes and level, intercepts by app, and minutes and intercepts per day.
 */
@Composable
fun PulseTab(app: SerenityApplication) {
    val context = LocalContext.current
    val pm = context.packageManager
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        TabTitle(R.string.the_pulse)
        SectionLabel(R.string.total_zen_today)
        // A day with no stored entry shows 0 minutes.
        Text(minutes(app.dailyMinutes[today()] ?: 0), color = MaterialTheme.colorScheme.primary, fontSize = 40.sp)
        Text(stringResource(R.string.silence_streak_label, app.getCurrentLevel()))
        Text(stringResource(R.string.stats_intercepts, app.interceptCount.intValue))

        SectionLabel(R.string.leaderboard)
        // sortedByDescending is stable, so apps with equal counts keep the map's order.
        app.appIntercepts.toList().sortedByDescending { it.second }.forEach { (pkg, count) ->
            // An app that is gone keeps its package name.
            val label = try { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() } catch (e: Exception) { pkg }
            StatRow(label, count.toString())
        }
        SectionLabel(R.string.zen_history)
        app.dailyMinutes.toList().sortedByDescending { it.first }.forEach { (day, mins) -> StatRow(day, minutes(mins)) }
        SectionLabel(R.string.focus_patterns)
        // Each day holds a map of counts per app; summing its values gives the day's total, e.g.
        // {a=3, b=2} shows 5.
        app.dailyIntercepts.toList().sortedByDescending { it.first }.forEach { (day, hits) -> StatRow(day, hits.values.sum().toString()) }

        Spacer(Modifier.height(24.dp))
        // The safe cast means the button does nothing when the context is not a MainActivity.
        Button({ (context as? MainActivity)?.shareStats(app) }, Modifier.fillMaxWidth()) { Text(stringResource(R.string.share_zen_stats)) }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun StatRow(name: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(name, Modifier.weight(1f))
        Text(value, color = MaterialTheme.colorScheme.primary)
    }
}
