/*
 * Gets the RadioController from the app's Hilt graph through RadioEntryPoint. It checks that
 * toggle starts a station served by the test server and that a second toggle on the same URL stops
 * it.
 */
package com.jalnora.jaramana.di

import android.os.Looper
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.ui.screens.home.RadioEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioTest {

    @get:Rule val server = StandInServer()

    @Test
    fun aStationPlaysAndStops() {
        val radio = EntryPointAccessors.fromApplication(app, RadioEntryPoint::class.java).radioController()
        radio.toggle(server.api.baseUrl() + "radio/1.wav")
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass sleeps and advances the main looper by 10 ms so that work posted there can
        // move the state on. After 10 seconds the loop gives up, and the assert below reports the
        // last state.
        while (radio.state.value != RadioState.PLAYING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals(RadioState.PLAYING, radio.state.value)
        radio.toggle(server.api.baseUrl() + "radio/1.wav")
        assertEquals(RadioState.STOPPED, radio.state.value)
    }
}
