/*
 * Plays one stream URL at a time with ExoPlayer and publishes the result as a StateFlow of
 * RadioState. play() first tears down any previous player and audio focus, then requests media
 * focus, and only then builds a player whose listener turns player states into BUFFERING, PLAYING
 * or STOPPED. stop(), permanent focus loss, player errors and a 20-second buffering watchdog share
 * the same fields. Each of them releases the player, abandons focus and clears currentUrl, so the
 * next play() starts from scratch.
 */
package com.jalnora.jaramana.di

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Singleton
class RadioController @Inject constructor(@ApplicationContext private val context: Context) {

    private val _state = MutableStateFlow(RadioState.STOPPED)
    val state: StateFlow<RadioState> = _state

    /**
     * Set by play(). It survives a transient focus loss, so a later focus gain can restore
     * PLAYING.
     */
    var currentUrl: String? = null
        private set

    private var exoPlayer: ExoPlayer? = null
    private var audioManager: AudioManager? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Runs on the main dispatcher, so the timeout job reads and writes state on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var bufferingTimeout: Job? = null

    // AudioFocusListener
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                releasePlayer()
                abandonAudioFocus()
                _state.value = RadioState.STOPPED
                currentUrl = null
            }

            // Only pauses. The player and currentUrl are kept so that AUDIOFOCUS_GAIN can resume
            // the same stream.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                exoPlayer?.pause()
                _state.value = RadioState.STOPPED
            }

            // After a permanent loss, exoPlayer and currentUrl are both null, so a gain changes
            // nothing.
            AudioManager.AUDIOFOCUS_GAIN -> {
                exoPlayer?.play()
                currentUrl?.let { _state.value = RadioState.PLAYING }
            }
        }
    }

    /**
     * Requests full AUDIOFOCUS_GAIN for music and routes every focus change to audioFocusListener.
     */
    private fun buildAudioFocusRequest(): AudioFocusRequest {
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(audioFocusListener)
            .build()
    }

    /**
     * Clears the old timeout, player and focus first, so the previous player's callbacks or
     * watchdog cannot overwrite the new stream's state. State is not set here; it changes only
     * when the new player reports BUFFERING or READY.
     */
    fun play(url: String) {
        cancelBufferingTimeout()
        releasePlayer()
        abandonAudioFocus()

        currentUrl = url

        // Request audio focus before starting playback
        audioManager = audioManager ?: context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val am = audioManager ?: return

        audioFocusRequest = buildAudioFocusRequest()
        val result = am.requestAudioFocus(audioFocusRequest!!)

        // Delayed focus is not enabled on the request, so in practice this branch runs only when
        // focus was granted.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            exoPlayer = buildPlayer()
            exoPlayer?.apply {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
                // With playWhenReady true, the player starts as soon as it reaches READY, and that
                // is what moves state to PLAYING.
                playWhenReady = true
            }
        } else {
            // Audio focus denied
            _state.value = RadioState.STOPPED
            currentUrl = null
        }
    }

    /**
     * Clears the state and currentUrl explicitly, whatever callbacks the released player may or
     * may not deliver.
     */
    fun stop() {
        cancelBufferingTimeout()
        releasePlayer()
        abandonAudioFocus()
        _state.value = RadioState.STOPPED
        currentUrl = null
    }

    /**
     * The listener reads and writes the controller's own fields, so each new player reports
     * through the same StateFlow.
     */
    private fun buildPlayer(): ExoPlayer {
        return ExoPlayer.Builder(context).build().apply {
            // Automatically pause when headphones are unplugged
            setHandleAudioBecomingNoisy(true)

            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            _state.value = RadioState.BUFFERING
                            // Start buffering timeout (20 seconds)
                            startBufferingTimeout()
                        }
                        Player.STATE_READY -> {
                            // A player paused by a transient focus loss stays STOPPED until the gain.
                            if (playWhenReady) _state.value = RadioState.PLAYING
                            cancelBufferingTimeout()
                        }
                        // A stream that ends or a player that goes idle counts as stopped, and the
                        // pending watchdog is dropped.
                        Player.STATE_IDLE, Player.STATE_ENDED -> {
                            // Only set to STOPPED if not already explicitly stopped
                            if (_state.value != RadioState.STOPPED) {
                                _state.value = RadioState.STOPPED
                            }
                            cancelBufferingTimeout()
                        }
                    }
                }

                // Errors are torn down exactly like stop(), so a later toggle() starts a fresh
                // player.
                override fun onPlayerError(error: PlaybackException) {
                    _state.value = RadioState.STOPPED
                    cancelBufferingTimeout()
                    releasePlayer()
                    abandonAudioFocus()
                    currentUrl = null
                }
            })
        }
    }

    /**
     * Nulling the field makes later ?. calls no-ops and makes play() build a new instance.
     */
    private fun releasePlayer() {
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
    }

    /**
     * Failures are swallowed so teardown can go on. The field is cleared whatever happens, so a
     * second call does nothing.
     */
    private fun abandonAudioFocus() {
        audioFocusRequest?.let { afr ->
            try {
                audioManager?.abandonAudioFocusRequest(afr)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
        audioFocusRequest = null
    }

    /**
     * BUFFERING counts as active, so toggling during a stalled connection stops playback instead
     * of restarting it. The url is ignored in that case.
     */
    fun toggle(url: String) {
        if (_state.value == RadioState.PLAYING || _state.value == RadioState.BUFFERING) {
            stop()
        } else {
            play(url)
        }
    }

    fun isPlaying(): Boolean = _state.value == RadioState.PLAYING || _state.value == RadioState.BUFFERING

    /**
     * Each entry into BUFFERING restarts the countdown. For example, buffering at t=0 and READY at
     * t=5 cancels the timer; buffering again at t=30 sets a new deadline at t=50.
     */
    private fun startBufferingTimeout() {
        cancelBufferingTimeout()
        bufferingTimeout = scope.launch {
            delay(20000) // 20 seconds
            // The state is checked again because it may have moved to STOPPED or PLAYING without
            // this job being cancelled.
            if (_state.value == RadioState.BUFFERING) {
                // Timeout reached, stop playback
                _state.value = RadioState.STOPPED
                releasePlayer()
                abandonAudioFocus()
                currentUrl = null
            }
        }
    }

    /**
     * Nulling the reference lets startBufferingTimeout() and teardown call this repeatedly without
     * effect.
     */
    private fun cancelBufferingTimeout() {
        bufferingTimeout?.cancel()
        bufferingTimeout = null
    }
}
