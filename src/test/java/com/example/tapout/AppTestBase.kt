package com.example.tapout

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Starts the app as Android would, taps keys, and reads and drives the Compose screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app get() = RuntimeEnvironment.getApplication() as SerenityApplication
    val prefs get() = app.getSharedPreferences("SerenityPrefs", 0)
    lateinit var controller: ActivityController<MainActivity>

    /**
     * Runs what a test's last state change posted: Robolectric drops it otherwise, and Compose's
     * shared main-thread dispatcher, still waiting for it, would stall every later test.
     */
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller.get()
    }

    /** Lets the main thread run for two seconds: frames, the one-second crossfade, posted work. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** A new start of the app: everything is loaded again from what was stored. */
    fun restart() = app.onCreate()

    /** A tap of the NFC tag with this id, delivered as Android delivers it to the running activity. */
    fun tap(vararg id: Int) {
        val tag = Tag.createMockTag(ByteArray(id.size) { id[it].toByte() }, intArrayOf(), arrayOf(), 0L)
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        idle()
    }

    /** Pairs tag 1 as the primary key with its two scans. */
    fun pair() { tap(1); tap(1) }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The Compose nodes under a view (the activity's by default), with merged texts. */
    fun nodes(view: View = controller.get().window.decorView): List<SemanticsNode> {
        fun owner(v: View): ViewRootForTest? = v as? ViewRootForTest ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::owner)
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        val root = owner(view)!!
        // Robolectric draws nothing, and Compose lays out changed content as it draws: ask for a layout pass.
        root.view.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        return all(root.semanticsOwner.rootSemanticsNode)
    }

    fun SemanticsNode.texts() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    fun texts(view: View = controller.get().window.decorView) = nodes(view).flatMap { it.texts() }
    fun shows(text: String) = text in texts()
    fun shows(id: Int) = shows(str(id))

    /** Clicks (or long-clicks) the control that carries this text. */
    fun click(text: String, long: Boolean = false, view: View = controller.get().window.decorView) {
        val action = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        nodes(view).first { text in it.texts() && action in it.config }.config[action].action!!()
        idle()
    }
    fun click(id: Int, long: Boolean = false) = click(str(id), long)

    /** Types into the screen's text field. */
    fun enter(text: String) {
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    /** Installs an app with a launcher entry in Robolectric's package manager. */
    fun install(pkg: String, label: String) {
        val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        val launcher = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "Main"; applicationInfo = info } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher)
    }
}
