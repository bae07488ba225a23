/*
 * Holds an app blocker's process-wide state as Compose state holders and saves each change to a
 * private SharedPreferences file so it survives restarts. onCreate opens the preferences and
 * loadData fills every holder, rebuilding per-app and per-day counters from prefixed keys. The
 * other methods need onCreate to have run first, because prefs is lateinit. Each mutator updates
 * memory first, then writes the same value with an asynchronous apply. Lock sessions add elapsed
 * minutes to a per-day total, which getCurrentLevel maps to a level from 0 to 3.
 */
package com.example.tapout

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SerenityApplication : Application() {
    private lateinit var prefs: SharedPreferences

    val isLocked = mutableStateOf(false)
    val blockedApps = mutableStateOf<Set<String>>(emptySet())
    val blockedWebsites = mutableStateOf<Set<String>>(emptySet())
    val blockUninstall = mutableStateOf(true)
    val isDarkMode = mutableStateOf(true)
    val registeredNfcTag = mutableStateOf<String?>(null)
    val backupNfcTag = mutableStateOf<String?>(null)
    val emergencyBypassEnabled = mutableStateOf(true)
    val pendingNfcTag = mutableStateOf<String?>(null)
    val pendingBackupTag = mutableStateOf<String?>(null)
    val voidEndTime = mutableLongStateOf(0L)
    val voidDurationMins = mutableIntStateOf(15)
    val wantsVoid = mutableStateOf(false)

    val interceptCount = mutableIntStateOf(0)
    val startTime = mutableLongStateOf(0L)
    val blockedWebsiteUrl = mutableStateOf<String?>(null)

    val appIntercepts = mutableStateMapOf<String, Int>()
    val dailyIntercepts = mutableStateMapOf<String, MutableMap<String, Int>>()
    val dailyMinutes = mutableStateMapOf<String, Int>()

    /**
     * Remembers the last package counted, so repeated intercepts of the same package in a row
     * count once; toggleLock clears it on unlock.
     */
    var lastLoggedPkg: String? = null

    /**
     * True only while the clock is before voidEndTime; endVoid sets it to 0, which makes this
     * false.
     */
    fun isVoid() = System.currentTimeMillis() < voidEndTime.longValue

    /**
     * Reads today's minutes under the same yyyy-MM-dd key that saveMins writes, e.g. 125 minutes
     * gives 2 and anything under 60 gives 0.
     */
    fun getCurrentLevel(): Int {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val mins = dailyMinutes[today] ?: 0
        return when {
            mins >= 180 -> 3
            mins >= 120 -> 2
            mins >= 60 -> 1
            else -> 0
        }
    }

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences("SerenityPrefs", Context.MODE_PRIVATE)
        loadData()
        Log.d("Serenity", "Application Engine Started")
    }

    private fun loadData() {
        blockedApps.value = prefs.getStringSet("BLOCKED_APPS", emptySet()) ?: emptySet()
        blockedWebsites.value = prefs.getStringSet("BLOCKED_WEBSITES", emptySet()) ?: emptySet()
        isLocked.value = prefs.getBoolean("IS_LOCKED", false)
        blockUninstall.value = prefs.getBoolean("BLOCK_UNINSTALL", true)
        isDarkMode.value = prefs.getBoolean("DARK_MODE", true)
        registeredNfcTag.value = prefs.getString("NFC_TAG", null)
        backupNfcTag.value = prefs.getString("BACKUP_NFC_TAG", null)
        emergencyBypassEnabled.value = prefs.getBoolean("EMERGENCY_BYPASS", true)
        interceptCount.intValue = prefs.getInt("INTERCEPTS", 0)
        startTime.longValue = prefs.getLong("START_TIME", 0L)
        voidEndTime.longValue = prefs.getLong("VOID_END", 0L)
        voidDurationMins.intValue = prefs.getInt("VOID_DURATION", 15)

        // Stats keys: HIT_<pkg>, MIN_<date>, DHIT_<date>_<pkg>
        prefs.all.forEach { (key, value) ->
            when {
                // The casts assume every key with these prefixes holds an Int; any other type
                // throws ClassCastException.
                key.startsWith("HIT_") -> appIntercepts[key.removePrefix("HIT_")] = value as Int
                key.startsWith("MIN_") -> dailyMinutes[key.removePrefix("MIN_")] = value as Int
                key.startsWith("DHIT_") -> {
                    // Dates use dashes, so the first part is the date and the rest is rejoined,
                    // keeping underscores in package names: DHIT_<date>_com.a_b gives package
                    // com.a_b.
                    val parts = key.removePrefix("DHIT_").split("_")
                    if (parts.size >= 2) {
                        val date = parts[0]
                        val pkg = parts.subList(1, parts.size).joinToString("_")
                        dailyIntercepts.getOrPut(date) { mutableStateMapOf() }[pkg] = value as Int
                    }
                }
            }
        }
    }

    fun toggleLock() {
        // The state is read before flipping to choose the branch: locking stamps a start time,
        // unlocking credits whole minutes, e.g. 150000 ms gives 2, and sessions under a minute add
        // nothing.
        val currentlyLocked = isLocked.value
        prefs.edit().apply {
            if (!currentlyLocked) {
                startTime.longValue = System.currentTimeMillis()
            } else {
                val mins = ((System.currentTimeMillis() - startTime.longValue) / 60000).toInt()
                if (mins > 0) saveMins(mins)
                startTime.longValue = 0L
                lastLoggedPkg = null
            }
            // The new lock flag and start time are written together in this one edit, while
            // saveMins commits its own separate edit.
            isLocked.value = !isLocked.value
            putBoolean("IS_LOCKED", isLocked.value)
            putLong("START_TIME", startTime.longValue)
            apply()
        }
    }

    private fun saveMins(m: Int) {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Minutes go to the date at unlock time, so a session that crosses midnight is credited
        // entirely to the later day.
        val newTotal = (dailyMinutes[today] ?: 0) + m
        dailyMinutes[today] = newTotal
        prefs.edit().putInt("MIN_$today", newTotal).apply()
    }

    fun logIntercept(pkg: String) {
        // Consecutive calls for the same package return early without touching any counter.
        if (pkg == lastLoggedPkg) return
        lastLoggedPkg = pkg

        interceptCount.intValue++
        appIntercepts[pkg] = (appIntercepts[pkg] ?: 0) + 1
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val dayMap = dailyIntercepts.getOrPut(today) { mutableStateMapOf() }
        dayMap[pkg] = (dayMap[pkg] ?: 0) + 1

        prefs.edit().apply {
            putInt("INTERCEPTS", interceptCount.intValue)
            // Both entries were assigned just above, so these lookups are non-null.
            putInt("HIT_$pkg", appIntercepts[pkg]!!)
            putInt("DHIT_${today}_$pkg", dayMap[pkg]!!)
            apply()
        }
    }

    /**
     * Replaces the whole blocked set rather than merging into it.
     */
    fun saveApps(list: Set<String>) {
        blockedApps.value = list
        prefs.edit().putStringSet("BLOCKED_APPS", list).apply()
    }

    fun toggleApp(pkg: String) {
        // Edits a copy and assigns a new set, so the state holder receives a changed value instead
        // of the one it already held.
        val current = blockedApps.value.toMutableSet()
        if (current.contains(pkg)) current.remove(pkg) else current.add(pkg)
        blockedApps.value = current
        prefs.edit().putStringSet("BLOCKED_APPS", current).apply()
    }

    fun addWebsite(url: String) {
        val clean = url.trim().lowercase()
            .removePrefix("http://")
            .removePrefix("https://")
            .removePrefix("www.")
            .split("/")[0]
        if (clean.isNotEmpty()) {
            val current = blockedWebsites.value.toMutableSet()
            current.add(clean)
            blockedWebsites.value = current
            prefs.edit().putStringSet("BLOCKED_WEBSITES", current).apply()
        }
    }

    /**
     * Removes the exact string with no normalisation, so the caller must pass the stored form.
     */
    fun removeWebsite(url: String) {
        val current = blockedWebsites.value.toMutableSet()
        current.remove(url)
        blockedWebsites.value = current
        prefs.edit().putStringSet("BLOCKED_WEBSITES", current).apply()
    }

    /**
     * Linking also clears any pending tag and any request for a void.
     */
    fun linkTag(id: String) {
        registeredNfcTag.value = id
        pendingNfcTag.value = null
        wantsVoid.value = false
        prefs.edit().putString("NFC_TAG", id).apply()
    }

    fun setPendingTag(id: String?) { pendingNfcTag.value = id }

    /**
     * Dropping the main tag also ends any running void and removes its saved end time.
     */
    fun clearTag() {
        registeredNfcTag.value = null
        pendingNfcTag.value = null
        endVoid()
        wantsVoid.value = false
        prefs.edit().remove("NFC_TAG").apply()
    }

    /**
     * The backup tag is stored independently of the main tag and does not touch the void state.
     */
    fun linkBackupTag(id: String) {
        backupNfcTag.value = id
        pendingBackupTag.value = null
        prefs.edit().putString("BACKUP_NFC_TAG", id).apply()
    }

    fun setPendingBackupTag(id: String?) { pendingBackupTag.value = id }

    fun clearBackupTag() {
        backupNfcTag.value = null
        pendingBackupTag.value = null
        prefs.edit().remove("BACKUP_NFC_TAG").apply()
    }

    fun toggleEmergencyBypass() {
        emergencyBypassEnabled.value = !emergencyBypassEnabled.value
        prefs.edit().putBoolean("EMERGENCY_BYPASS", emergencyBypassEnabled.value).apply()
    }

    fun startVoid() {
        wantsVoid.value = false
        // 1000L forces Long arithmetic, e.g. 15 minutes gives now plus 900000 ms.
        voidEndTime.longValue = System.currentTimeMillis() + (voidDurationMins.intValue * 60 * 1000L)
        prefs.edit().putLong("VOID_END", voidEndTime.longValue).apply()
    }

    /**
     * Changes only the length used by the next startVoid; a running void keeps its end time.
     */
    fun updateVoidDuration(mins: Int) {
        voidDurationMins.intValue = mins
        prefs.edit().putInt("VOID_DURATION", mins).apply()
    }

    fun endVoid() {
        voidEndTime.longValue = 0L
        prefs.edit().remove("VOID_END").apply()
    }

    fun toggleUninstallProtection() {
        blockUninstall.value = !blockUninstall.value
        prefs.edit().putBoolean("BLOCK_UNINSTALL", blockUninstall.value).apply()
    }

    fun toggleTheme() {
        isDarkMode.value = !isDarkMode.value
        prefs.edit().putBoolean("DARK_MODE", isDarkMode.value).apply()
    }
}
