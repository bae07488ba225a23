package com.example.tapout

import org.junit.Test

/**
 * The start (`mvn -q test -Dtest=Launcher`): Android is the host, and here Robolectric plays it.
 * Starts the real SerenityApplication and MainActivity and prints the texts of the screen that
 * comes up. Its name keeps it out of the test run.
 */
class Launcher : AppTestBase() {
    @Test
    fun start() {
        launch()
        texts().forEach(::println)
    }
}
