/*
 * Tests the cast side of the player against a stub receiver. CastPlayerState turns receiver player
 * states, rate and progress into dispatched events; CastMediaController builds load requests and
 * handles their results; the track lists mirror the receiver's tracks and push selections back.
 * Events go to a proxy dispatcher that logs each call as a short string, and take() drains that
 * log between steps. Each test gets a fresh receiver, closed afterwards, and the app context is
 * set before anything is built.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.metadata.ChromecastMetadataDescription
import com.valsafen.android.api.source.metadata.MetadataDescription
import com.valsafen.android.core.jsenv.AppContextHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.CastReceiver
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CastMediaTest {
    private lateinit var receiver: CastReceiver
    private val events = ArrayList<String>()
    /**
     * A dynamic proxy implements the dispatcher interface: each call logs the method name without
     * its "dispatch" prefix, then the arguments after a space, and returns null.
     */
    private val dispatcher = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChromecastEventsDispatcher::class.java)) { _, m, args ->
        events += m.name.removePrefix("dispatch") + (args?.joinToString(prefix = " ") ?: "")
        null
    } as ChromecastEventsDispatcher

    @Before
    fun setUp() {
        receiver = CastReceiver()
        AppContextHelper.getSingleTon().context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = receiver.close()

    /**
     * Returns the log so far and empties it, so each assertion sees only the events since the
     * previous one.
     */
    private fun take() = events.toList().also { events.clear() }

    @Test
    fun playerStateDispatchesOnlyChangesInOrder() {
        val state = CastPlayerState(dispatcher)
        // A repeated state dispatches nothing, so two PLAYING calls give one start-up sequence.
        state.setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        state.setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        assertEquals(listOf("ReadyStateChange HAVE_ENOUGH_DATA", "LoadedMetaData", "LoadedData", "CanPlay", "CanPlayThrough", "Playing"), take())
        state.setPlayerState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE)
        state.setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED)
        // Buffering drops the ready state to HAVE_METADATA; idle with reason FINISHED gives Ended.
        assertEquals(listOf("ReadyStateChange HAVE_METADATA", "Waiting", "Ended"), take())
        assertEquals(true, state.isPlaybackFinished)
        state.setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        state.setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR)
        // Playing again repeats the sequence except LoadedMetaData, which is expected once; an
        // idle error gives HAVE_NOTHING and Error.
        assertEquals(listOf("ReadyStateChange HAVE_ENOUGH_DATA", "LoadedData", "CanPlay", "CanPlayThrough", "Playing", "ReadyStateChange HAVE_NOTHING", "Error"), take())
        state.setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        state.setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED)
        state.setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        state.setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED)
        // Each finish after a new play dispatches Ended again.
        assertEquals(listOf("Ended", "Ended"), take().filter { it == "Ended" })
        state.setPlaybackRate(1.5)
        state.setPlaybackRate(1.5)
        state.updateProgress(1500, 60000)
        state.updateProgress(2500, 60000)
        state.onSeekStarted()
        state.onSeekCompleted(false)
        // Rate changes are deduplicated like states; progress comes in milliseconds and goes out
        // in seconds, 1500 to 1.5, with DurationChange only on the first update of a duration; a
        // seek completed with false adds nothing.
        assertEquals(listOf("RateChange 1.5", "TimeUpdate 1.5", "DurationChange 60.0", "TimeUpdate 2.5", "Seeking"), take())
    }

    @Test
    fun loadBuildsTheMediaInfoAndClampsTheRate() {
        val state = CastPlayerState(dispatcher)
        val media = CastMediaController(receiver.session, CastConfiguration(CastStrategy.MANUAL), state, Router(), CastPlaybackListener { _, _ -> }, true)
        // Rates outside 0.5 to 2.0, and NaN, are sent as 1.0; the two ends themselves are kept.
        val rates = listOf(0.5, 2.0, 2.01, 0.49, Double.NaN).map {
            media.loadMedia(source("a.mp4"), 10.0, 0.0, it)
            receiver.loads.last().playbackRate
        }
        assertEquals(listOf(0.5, 2.0, 1.0, 1.0, 1.0), rates)
        media.loadMedia(SourceDescription(listOf(TypedSource("https://x.invalid/b")), "https://x.invalid/p.jpg",
            MetadataDescription(mapOf("title" to "B", "year" to 2020, "none" to null))), 10.0, 0.0, 1.0)
        val generic = receiver.loads.last().mediaInfo!!.metadata!!
        assertEquals(listOf("B", "2020", false, 1), listOf(generic.getString("title"), generic.getString("year"), generic.containsKey("none"), generic.images.size))
        // The test expects this releaseDate value to be left out of the metadata.
        media.loadMedia(SourceDescription(listOf(TypedSource("https://x.invalid/c")), null, ChromecastMetadataDescription(releaseDate = "03/04/2021")), 10.0, 0.0, 1.0)
        assertEquals(false, receiver.loads.last().mediaInfo!!.metadata!!.containsKey(MediaMetadata.KEY_RELEASE_DATE))
        receiver.answer()
        // Seven loads were sent, five for the rates and two for metadata, and answering them gives
        // one Play each.
        assertEquals(7, take().count { it == "Play" })
        receiver.failLoads = true
        media.loadMedia(source("d"), 10.0, 0.0, 1.0)
        val router = Router()
        // Loads now fail; each controller reports to its own router, and only this second
        // controller's router is read, so one LOAD_ERROR is expected there.
        CastMediaController(receiver.session, CastConfiguration(CastStrategy.MANUAL), state, router, CastPlaybackListener { _, _ -> }, true).loadMedia(source("e"), 1.0, 0.0, 1.0)
        receiver.answer()
        assertEquals(listOf("LOAD_ERROR"), router.log.map { it.substringAfter('=').substringBefore(',') })
    }

    @Test
    fun finishedIdleKeepsTheCastPlayerAndALostSessionDropsIt() {
        val media = CastMediaController(receiver.session, CastConfiguration(CastStrategy.MANUAL), CastPlayerState(dispatcher), Router(), CastPlaybackListener { _, _ -> }, true)
        media.loadMedia(source("a"), 10.0, 0.0, 1.0)
        receiver.answer()
        receiver.setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED)
        // A finished idle keeps the player controller.
        assertEquals(true, media.playerController != null)
        // An interrupted idle drops it and resets the ready state to HAVE_NOTHING.
        receiver.setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_INTERRUPTED)
        assertEquals(null, media.playerController)
        assertEquals("ReadyStateChange HAVE_NOTHING", events.last())
    }

    @Test
    fun eachTrackKindLandsInItsOwnSlot() {
        val cast = ChromecastController(Router(), CastConfiguration(CastStrategy.AUTO), Router())
        val text = CastTextTrackList(cast)
        val audio = CastAudioTrackList(cast)
        val video = CastVideoTrackList(cast)
        val changes = ArrayList<String>()
        text.addChangeListener { changes += "text ${it.id}" }
        audio.addChangeListener { changes += "audio ${it.id}" }
        video.addChangeListener { changes += "video ${it.id}" }
        // The lists fill from the receiver's tracks through the connected controller and are read
        // after a playing and a paused status.
        cast.connect(false)
        receiver.addTracks(listOf(
            MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setRoles(listOf(MediaTrack.ROLE_SUBTITLE, MediaTrack.ROLE_CAPTION)).build(),
            MediaTrack.Builder(2, MediaTrack.TYPE_TEXT).setContentType("text/vtt").build(),
            MediaTrack.Builder(10, MediaTrack.TYPE_AUDIO).setRoles(listOf(MediaTrack.ROLE_MAIN)).build(),
            MediaTrack.Builder(11, MediaTrack.TYPE_AUDIO).setRoles(listOf(MediaTrack.ROLE_ALTERNATE)).build(),
            MediaTrack.Builder(20, MediaTrack.TYPE_VIDEO).build()))
        receiver.setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        receiver.setStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE)
        // Caption wins over subtitle when a text track has both roles, and the roleless vtt track
        // is subtitles; audio main stays main and alternate becomes alternative.
        assertEquals(listOf("1 captions", "2 subtitles"), text.map { "${it.id} ${it.role}" })
        assertEquals(listOf("10 main", "11 alternative"), audio.map { "${it.id} ${it.role}" })
        audio.first { it.id == "11" }.isEnabled = true
        text.first { it.id == "2" }.mode = TextTrackMode.SHOWING
        video.first().isEnabled = true
        audio.first { it.id == "10" }.isEnabled = true
        // One track per kind is active: enabling audio 10 replaced audio 11, and the ids follow
        // the order last set, text 2, video 20, then audio 10.
        assertEquals(listOf(2L, 20L, 10L), receiver.activeTrackIds.toList())
        receiver.setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        receiver.setStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE)
        // Listeners fire only after the next receiver status, once per track whose state changed;
        // audio 11, enabled then replaced, is not reported.
        assertEquals(listOf("text 2", "audio 10", "video 20"), changes)
        assertEquals(listOf(true, false, TextTrackMode.SHOWING, TextTrackMode.DISABLED), listOf(audio.first().isEnabled, audio.elementAt(1).isEnabled, text.elementAt(1).mode, text.first().mode))
        // Five receiver tracks give five list entries, none shared between kinds.
        assertEquals(5, text.count() + audio.count() + video.count())
    }
}
