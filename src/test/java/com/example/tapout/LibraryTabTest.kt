/*
 * Tests the Library tab through its screen. They check that apps are listed by label and that taps
 * toggle BLOCKED_APPS. They also check that websites are stored as their lowercase host, with
 * blank and repeated adds ignored and removal working.
 */
package com.example.tapout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTabTest : AppTestBase() {
    @Test
    fun launchableAppsAreListedByLabelAndATapTogglesTheirRestriction() {
        install("com.example.zeta", "Zeta")
        install("com.example.alpha", "Alpha")
        launch()
        click(R.string.tab_library)
        val listed = texts()
        // Alpha is installed second but must come first; the range check also fails if either
        // label is missing, since indexOf gives -1.
        assertTrue(listed.indexOf("Alpha") in 0 until listed.indexOf("Zeta"))

        click("Alpha")
        assertEquals(setOf("com.example.alpha"), prefs.getStringSet("BLOCKED_APPS", null))
        click("Alpha")
        assertEquals(emptySet<String>(), prefs.getStringSet("BLOCKED_APPS", null))
    }

    @Test
    fun websitesAreAddedAsTheirHostAndRemovedFromTheirRow() {
        launch()
        click(R.string.tab_library)
        click(R.string.websites_label)
        enter("https://www.Example.com/page")
        click(R.string.add_button)
        assertTrue(shows("example.com"))
        // Spaces and then an empty field are submitted; the stored set must still hold exactly one
        // host.
        enter("  ")
        click(R.string.add_button)
        click(R.string.add_button)
        assertEquals(setOf("example.com"), prefs.getStringSet("BLOCKED_WEBSITES", null))

        click("Remove")
        assertFalse(shows("example.com"))
        assertEquals(emptySet<String>(), app.blockedWebsites.value)
    }
}
