package com.jalnora.jaramana.ui

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.jalnora.jaramana.scrollTo
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.launchApp
import com.jalnora.jaramana.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule val server = StandInServer()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun aColdStartShowsHomeWithTheServersStores() {
        clearPrefs()
        launchApp()
        val featured = server.api.rows("stores").first { (it["is_featured"] as Number).toInt() == 1 }["name"] as String
        compose.waitForText("الأقسام")
        // A store card (its image is described by the store's name), further down the list.
        compose.scrollTo(hasContentDescription(featured)).assertExists()
    }
}
