/*
 * Drives the accessibility service by hand. Each check installs a fake root window on the
 * service's shadow, fires an empty event, then runs pending work. Results are read from the views
 * added through the window manager's shadow and from the global actions the shadow records. Before
 * each test the lock is toggled and onServiceConnected is invoked by reflection. The tests cover
 * restricted apps, voids, website hosts, the uninstall guard, teardown and a refused overlay.
 */
package com.example.tapout

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityService
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.lang.reflect.Proxy

class SerenityShieldServiceTest : AppTestBase() {
    /** A window's root node as Android hands it over; Robolectric's node cannot search itself. */
    private class Window(pkg: String, text: String, private val viewId: String? = null) : AccessibilityNodeInfo() {
        /**
         * Both the package and the text come from the constructor, so one object serves as the
         * whole window tree.
         */
        init { packageName = pkg; this.text = text }
        /**
         * The match ignores case and tests for a substring, and the node returns itself when it
         * matches.
         */
        override fun findAccessibilityNodeInfosByText(t: String): List<AccessibilityNodeInfo> = if (text.contains(t, true)) listOf(this) else emptyList()
        /**
         * The view id must match exactly. A window built without an id never matches.
         */
        override fun findAccessibilityNodeInfosByViewId(id: String): List<AccessibilityNodeInfo> = if (id == viewId) listOf(this) else emptyList()
    }

    private lateinit var shield: SerenityShieldService
    /**
     * Re-extracted on every read, so it always reflects the current shield.
     */
    private val android get() = Shadow.extract<ShadowAccessibilityService>(shield)
    private val overlays get() = Shadow.extract<ShadowWindowManagerImpl>(shield.getSystemService(Context.WINDOW_SERVICE)).views
    private val game = Window("com.example.game", "Play")

    private fun show(window: Window) {
        android.setRootInActiveWindow(window)
        // The event carries nothing, so the test relies on the service reading the root set just
        // above.
        shield.onAccessibilityEvent(AccessibilityEvent())
        idle()
    }

    @Before
    fun connect() {
        // The lock is toggled before the service starts, so every test begins locked. The void
        // test toggles it again to unlock.
        app.toggleLock()
        shield = Robolectric.setupService(SerenityShieldService::class.java)
        // The method is not public, so it is called by reflection to mimic the system connecting
        // the service.
        SerenityShieldService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(shield)
    }

    @Test
    fun aRestrictedAppGetsTheLockScreenAndCountsOnce() {
        app.toggleApp("com.example.game")
        // The system UI is restricted as well, yet showing it later leaves no overlay.
        app.toggleApp("com.android.systemui")
        show(game)
        assertEquals(1, overlays.size)
        assertTrue(str(R.string.lock_message) in texts(overlays[0]))
        // Showing the same app again must not count a second intercept or a second hit.
        show(game)
        assertEquals(1, app.interceptCount.intValue)
        assertEquals(1, prefs.getInt("HIT_com.example.game", 0))

        // The app's own window, the system UI and the launcher all take the overlay down.
        show(Window(app.packageName, str(R.string.app_name_caps)))
        assertTrue(overlays.isEmpty())
        show(Window("com.android.systemui", ""))
        show(Window("com.android.launcher3", ""))
        assertTrue(overlays.isEmpty())
    }

    @Test
    fun theOverlayGoesDuringAVoidAndOnUnlock() {
        app.toggleApp("com.example.game")
        show(game)
        // A void hides the overlay, and ending the void brings it back on the next check.
        app.startVoid()
        show(game)
        assertTrue(overlays.isEmpty())
        app.endVoid()
        show(game)
        assertEquals(1, overlays.size)
        app.toggleLock()
        show(game)
        assertTrue(overlays.isEmpty())
    }

    @Test
    fun aRestrictedHostInTheUrlBarGetsTheWebsiteScreenWhoseButtonGoesBack() {
        app.addWebsite("example.com")
        // The host is read from the browser's url_bar view. news.org is not restricted.
        show(Window("com.android.chrome", "news.org/page", "com.android.chrome:id/url_bar"))
        assertTrue(overlays.isEmpty())
        // A subdomain of a restricted host, m.example.com under example.com, also gets the screen,
        // which shows the full URL.
        show(Window("com.android.chrome", "m.example.com/page", "com.android.chrome:id/url_bar"))
        assertTrue("m.example.com/page" in texts(overlays[0]))
        click(str(R.string.go_back), view = overlays[0])
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), android.globalActionsPerformed)
    }

    @Test
    fun theUninstallLockSendsSettingsNamingSerenityHome() {
        val settings = Window("com.android.settings", "Serenity App info Uninstall Force stop")
        show(settings)
        // Home may be sent more than once, but it must be the only action sent.
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, android.globalActionsPerformed.distinct().single())
        // The guard starts on. After this toggle the same Settings window sends nothing new.
        app.toggleUninstallProtection()
        val sent = android.globalActionsPerformed.size
        show(settings)
        assertEquals(sent, android.globalActionsPerformed.size)
    }

    @Test
    fun destroyingTheShieldTakesTheOverlayDownAndStopsWatching() {
        app.toggleApp("com.example.game")
        show(game)
        // The overlay must go at once and stay gone once pending work has run.
        shield.onDestroy()
        assertTrue(overlays.isEmpty())
        idle()
        assertTrue(overlays.isEmpty())
    }

    @Test
    fun anOverlayTheWindowManagerRefusesOnceIsAddedOnTheNextCheck() {
        val real = shield.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The counter lets exactly one addView call throw, then drops to 0, so later calls pass.
        var refusals = 1
        // Every other call is forwarded to the real window manager, so added views still reach the
        // shadow's list.
        val flaky = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WindowManager::class.java)) { _, m, args ->
            if (m.name == "addView" && refusals-- > 0) throw WindowManager.BadTokenException()
            m.invoke(real, *args.orEmpty())
        }
        // Swaps the service's private window manager for the flaky proxy.
        SerenityShieldService::class.java.getDeclaredField("wm").apply { isAccessible = true }.set(shield, flaky)
        app.toggleApp("com.example.game")
        show(game)
        // A single show, including its idle, must end with one overlay, so the retry happens
        // without a second event.
        assertEquals(1, overlays.size)
    }
}
