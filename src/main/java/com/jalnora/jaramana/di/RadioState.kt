/*
 * Playback states published by RadioController; BUFFERING and PLAYING both count as active.
 */
package com.jalnora.jaramana.di

enum class RadioState {
    STOPPED,
    BUFFERING,
    PLAYING
}
