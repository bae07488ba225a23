/*
 * Wraps toggling one package's selection in the application object as a no-argument callable
 * object.
 */
package com.example.tapout

import android.content.pm.ApplicationInfo

class AppToggleAction(private val app: SerenityApplication, private val pkg: ApplicationInfo) : () -> Unit {
    override fun invoke() { toggle() }
    private fun toggle() { app.toggleApp(pkg.packageName) }
}
