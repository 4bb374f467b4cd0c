/*
 * Tests ChromecastController, alone and inside a PlayerImpl, against the CastReceiver fake of the
 * Cast framework and its receiver. Router stands in for the player side. It logs each switch,
 * state, error and session callback it gets as a string, and it hands back its supplied source
 * from each session callback, so a test chooses what is loaded or returned. Tests drive either the
 * receiver (preset fields, setCastState, setStatus) or the controller (connect, disconnect,
 * release). They then compare router.take() and the receiver's recorded loads with the expected
 * sequence.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastState
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.castConfiguration
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.metadata.ChromecastMetadataDescription
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.castplayers.CastPlayerRegistry
import com.valsafen.android.internal.player.PlayerImpl
import com.valsafen.android.internal.router.ChromecastRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.CastReceiver

/**
 * Builds a one-source description whose URL ends in name, so source("chosen").name() gives back
 * "chosen"; tests tell sources apart only by this last segment.
 */
fun source(name: String) = SourceDescription(listOf(TypedSource("https://media.example.invalid/$name")))
/**
 * Gives null for a null description or null sources, but throws on an empty sources list, since
 * get(0) is not null-safe.
 */
fun SourceDescription?.name() = this?.sources?.get(0)?.src?.substringAfterLast('/')

/** The player side of a controller: router, event listener and connection callback, logging what reaches it. */
internal class Router : ChromecastRouter, CastEventListener, ChromecastConnectionCallback {
    override var source: SourceDescription? = source("local")
    override val duration = 60.0
    override val currentTime = 1.0
    override var playbackRate = 1.0
    val log = ArrayList<String>()
    val events = ArrayList<String>()
    // What onStart, onJoin, onLeave and onStop return; while it is null, the loads and hand-backs
    // asserted below use the router's or the session's source instead.
    var supplied: SourceDescription? = null

    override fun switchToChromecastPlayer(connectCallback: CastConnectCallback, done: (Void?) -> Unit) {
        log += "toCast"
        // Player events from the cast side go to events, not log, as "event value", or the bare
        // event name when the value is null.
        connectCallback.player = { event, value -> events += if (value == null) event else "$event $value" }
        // Completing at once keeps the switch synchronous, so a test can assert right after
        // connect.
        done(null)
    }

    override fun switchToContent(source: SourceDescription?, done: (Void?) -> Unit) {
        log += "toLocal ${source.name()}"
        done(null)
    }

    override fun onPlayerCastStateChanged(state: PlayerCastState) { log += "$state" }
    override fun onError(error: CastError) { log += "$error" }
    // Logs the source the controller passed, then returns supplied unchanged through also.
    override fun onStart(source: SourceDescription?) = supplied.also { log += "onStart ${source.name()}" }
    override fun onJoin(source: SourceDescription?) = supplied.also { log += "onJoin ${source.name()}" }
    override fun onLeave(source: SourceDescription?) = supplied.also { log += "onLeave ${source.name()}" }
    override fun onStop(source: SourceDescription?) = supplied.also { log += "onStop ${source.name()}" }

    // Returns a copy and clears the log, so each assertion sees only what happened since the
    // previous take.
    fun take() = log.toList().also { log.clear() }
}

@RunWith(RobolectricTestRunner::class)
class ChromecastControllerTest {
    private lateinit var receiver: CastReceiver
    /**
     * Last path segment of each load's content id, in load order; the !! throws if a recorded load
     * has no media info.
     */
    private val loaded get() = receiver.loads.map { it.mediaInfo!!.contentId.substringAfterLast('/') }

    @Before
    fun setUp() {
        // A fresh receiver for each test, created before any controller or player, so its mocks
        // are already in place when those are built.
        receiver = CastReceiver()
        AppContextHelper.getSingleTon().context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = receiver.close()

    /**
     * The router serves as the controller's router, its event listener and its connection
     * callback; the controller is also registered, with a configuration of the same strategy, in
     * the registry's shared instance.
     */
    private fun controller(strategy: CastStrategy, router: Router = Router()) =
        ChromecastController(router, CastConfiguration(strategy), router).also {
            it.setConnectionCallback(router)
            CastPlayerRegistry.getInstance().register(it, CastConfiguration(strategy))
        }

    @Test
    fun playerCastsItsSourceAndTakesItBack() {
        val config = ValsaFenConfig.Builder().castConfiguration(CastConfiguration(CastStrategy.AUTO)).build()
        val player = ValsaFenView(RuntimeEnvironment.getApplication(), config).player as PlayerImpl
        player.source = SourceDescription(listOf(TypedSource("https://media.example.invalid/movie.m3u8")), "poster.jpg",
            ChromecastMetadataDescription(title = "Movie"), listOf(TextTrackDescription("en.vtt", label = "English")))
        player.currentTime = 5.0
        player.playbackRate = 2.5
        player.castController!!.connect(false)
        assertEquals(PlayerCastState.CONNECTED, player.castState)
        assertEquals(listOf("movie.m3u8"), loaded)
        // The player's 5.0 seconds arrive as 5000 milliseconds in the load request, while its rate
        // of 2.5 arrives as 1.0.
        assertEquals(5000L, receiver.loads[0].currentTime)
        assertEquals(1.0, receiver.loads[0].playbackRate, 0.0)
        // A PLAYING status from the receiver has to show on the player as HAVE_ENOUGH_DATA and not
        // paused.
        receiver.setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
        assertEquals(ReadyState.HAVE_ENOUGH_DATA, player.readyState)
        assertEquals(false, player.paused)
        // The local source is cleared while casting, so the description restored by disconnect
        // comes from the cast side, with poster, title and text track intact.
        player.source = null
        player.castController!!.disconnect(true)
        assertEquals(PlayerCastState.AVAILABLE, player.castState)
        assertEquals("movie.m3u8", player.source.name())
        assertEquals(listOf("poster.jpg", "Movie", "English"), player.source!!.let {
            listOf(it.poster, (it.metadata as ChromecastMetadataDescription).title, it.textTracks[0].label) })
    }

    @Test
    fun joiningAPlayingReceiverStartsFromItsState() {
        // The receiver is connected and playing before the player exists, so the player takes over
        // its state: 600_000 ms reads as 600.0 s, a 2_700_000 ms duration as 2700.0 s, rate 1.25
        // unchanged.
        receiver.castState = CastState.CONNECTED
        receiver.mediaInfo = MediaInfo.Builder("https://media.example.invalid/live.m3u8").setStreamDuration(2_700_000).build()
        receiver.playerState = MediaStatus.PLAYER_STATE_PLAYING
        receiver.positionMs = 600_000
        receiver.rate = 1.25
        val config = ValsaFenConfig.Builder().castConfiguration(CastConfiguration(CastStrategy.AUTO)).build()
        val player = ValsaFenView(RuntimeEnvironment.getApplication(), config).player as PlayerImpl
        assertEquals(listOf(ReadyState.HAVE_ENOUGH_DATA, false, 600.0, 2700.0, 1.25),
            listOf(player.readyState, player.paused, player.currentTime, player.duration, player.playbackRate))
        player.castController!!.release()
    }

    @Test
    fun repeatedStatesAreIgnoredAndUnknownOnesAreUnavailable() {
        val router = Router()
        val cast = controller(CastStrategy.AUTO, router)
        // From NO_DEVICES_AVAILABLE, the first NOT_CONNECTED gives one AVAILABLE and the first
        // CONNECTED one start; each repeat adds nothing, to the log or to the loads.
        receiver.setCastState(CastState.NO_DEVICES_AVAILABLE)
        receiver.setCastState(CastState.NOT_CONNECTED)
        receiver.setCastState(CastState.NOT_CONNECTED)
        receiver.setCastState(CastState.CONNECTED)
        receiver.setCastState(CastState.CONNECTED)
        assertEquals(listOf("AVAILABLE", "onStart local", "toCast", "CONNECTED"), router.take())
        assertEquals(1, receiver.loads.size)
        // A code the test treats as unknown maps to UNAVAILABLE.
        cast.onCastStateChanged(99)
        assertEquals(PlayerCastState.UNAVAILABLE, cast.getPlayerCastState())
    }

    @Test
    fun startLoadsTheCallbacksSourceOrTheLocalOne() {
        val router = Router()
        val cast = controller(CastStrategy.AUTO, router)
        router.supplied = source("chosen")
        cast.connect(false)
        // A second connect while connected must not start another session.
        cast.connect(false)
        assertEquals(1, receiver.sessionStarts)
        cast.disconnect(true)
        router.supplied = null
        cast.connect(false)
        assertEquals(listOf("chosen", "local"), loaded)
    }

    @Test
    fun joinLoadsOnlyASuppliedSource() {
        val router = Router()
        receiver.castState = CastState.CONNECTED
        // The receiver is connected when this AUTO controller is built, so it switches to cast
        // without a session callback and loads nothing.
        controller(CastStrategy.AUTO, router).release()
        assertEquals(listOf("toCast", "CONNECTED"), router.take())
        assertEquals(0, receiver.loads.size)

        val other = Router().apply { supplied = source("joined") }
        receiver.castState = CastState.NOT_CONNECTED
        val cast = controller(CastStrategy.MANUAL, other)
        // connect(true) starts a session, calls onJoin (the second log entry) and loads the
        // supplied "joined" source.
        cast.connect(true)
        assertEquals(listOf("joined"), loaded)
        assertEquals("onJoin local", other.log[1])
        cast.release()
    }

    @Test
    fun leaveAndStopHandBackTheCallbacksOrTheSessionsSource() {
        val router = Router()
        val cast = controller(CastStrategy.AUTO, router)
        cast.connect(false)
        router.take()
        // Leaving with nothing supplied hands back the session's source, here "local"; a supplied
        // source takes its place on the stop below.
        cast.disconnect(false)
        assertEquals(listOf("onLeave local", "toLocal local", "AVAILABLE"), router.take())
        cast.connect(false)
        router.take()
        router.supplied = source("mine")
        cast.disconnect(true)
        assertEquals(listOf("onStop local", "toLocal mine", "AVAILABLE"), router.take())
        // A second disconnect while not connected reaches no callback.
        cast.disconnect(true)
        assertEquals(listOf<String>(), router.take())
    }

    @Test
    fun manualListensFromConnectUntilItsSessionEnds() {
        val router = Router()
        receiver.castState = CastState.CONNECTED
        val cast = controller(CastStrategy.MANUAL, router)
        // A MANUAL controller does not listen to cast states before connect, and after its session
        // ends it stops listening again, so the later CONNECTED adds no load.
        assertEquals(false, receiver.stateListeners.contains(cast))
        cast.connect(false)
        // The receiver is already connected, so connect uses that session without starting one.
        assertEquals(0, receiver.sessionStarts)
        assertEquals(listOf("onStart local", "toCast", "CONNECTED"), router.take())
        cast.disconnect(true)
        assertEquals(false, receiver.stateListeners.contains(cast))
        receiver.setCastState(CastState.CONNECTED)
        assertEquals(1, receiver.loads.size)
    }

    @Test
    fun failedStartIsAnErrorAndEndsTheJoin() {
        val router = Router()
        val cast = controller(CastStrategy.MANUAL, router)
        // The next start fails with TIMEOUT, which reaches the router only as a SESSION_ERROR with
        // that description; a later connection then counts as a start.
        receiver.failStartWith = CastStatusCodes.TIMEOUT
        cast.connect(true)
        assertEquals(listOf("CastError(errorCode=SESSION_ERROR, description=TIMEOUT)"), router.take())
        receiver.setCastState(CastState.CONNECTED)
        assertEquals("onStart local", router.log[0])
        cast.release()
    }

    @Test
    fun aNewSessionEndsConnectedManualPlayersWhichCanConnectAgain() {
        val manual = Router()
        val manualCast = controller(CastStrategy.MANUAL, manual).apply { connect(false) }
        manual.take()
        val auto = Router()
        // Building an AUTO controller while the manual one is connected stops the manual one and
        // lets the AUTO one join without a new load; the manual one can then start again.
        controller(CastStrategy.AUTO, auto)
        assertEquals(listOf("onStop local", "toLocal local", "AVAILABLE"), manual.take())
        assertEquals(listOf("toCast", "CONNECTED"), auto.take())
        assertEquals(1, receiver.loads.size)
        manualCast.connect(false)
        assertEquals(listOf("onStart local", "toCast", "CONNECTED"), manual.take())
        assertEquals(2, receiver.loads.size)
    }
}
