package com.cyrilio.cuisine

import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command: `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Robolectric plays the host (AppRunner): it creates the application class and the launcher activity from the
 * manifest, and this prints what the first screen shows. Not part of the test run (pom excludes it).
 */
@RunWith(AppRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Screen.launch().get()
        println("${activity.javaClass.name} shows:")
        Screen.describe(activity).forEach { println("  $it") }
    }
}
