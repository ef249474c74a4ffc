package com.jalnora.jaramana.ui.screens.home

import com.jalnora.jaramana.di.RadioController

/** Entry point to access RadioController. */
interface RadioEntryPoint {
    fun radioController(): RadioController
}
