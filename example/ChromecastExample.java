/*
 * Drives the player SDK's Chromecast controller through an AUTO and a MANUAL cast strategy against
 * a CastReceiver that records session starts, load requests, sent active track ids and registered
 * state listeners. player() builds each PlayerImpl from a cast configuration with a source and
 * fixed local duration, time and rate, and gives it its own event log in EVENTS. events() drains
 * that log, so each printout shows only what happened since the previous one. run() calls into the
 * controller and the receiver in turn, and the receiver's state carries over from step to step.
 * Callback answers the controller's connection hooks and returns a source only from onJoin.
 */
package example;

import android.content.Context;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.common.images.WebImage;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.cast.CastConfiguration;
import com.valsafen.android.api.cast.CastConfigurationKt;
import com.valsafen.android.api.cast.CastStrategy;
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback;
import com.valsafen.android.api.player.track.texttrack.TextTrackKind;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TextTrackDescription;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.api.source.metadata.ChromecastMetadataDescription;
import com.valsafen.android.api.source.metadata.ChromecastMetadataImage;
import com.valsafen.android.api.source.metadata.ChromecastMetadataType;
import com.valsafen.android.internal.cast.ChromecastController;
import com.valsafen.android.internal.player.PlayerImpl;
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl;
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import stubs.CastReceiver;

/** The player SDK's Chromecast part (V5), driven the way an app and the Cast framework drive it. */
public class ChromecastExample {

    /**
     * Steps depend on earlier ones: receiver.loads only grows, so loads.get(loads.size() - 1) is
     * always the newest load request, and the callback must be set before connect so that its
     * hooks print.
     */
    public static void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The full source has an HLS stream, a poster, movie metadata with one 1280x720 image and
        // two text tracks; printLoad shows how each of these lands in the Cast MediaInfo.
        SourceDescription local = new SourceDescription(
                Arrays.asList(new TypedSource("https://media.example.invalid/movie/master.m3u8", SourceType.HLS)),
                "https://media.example.invalid/movie/poster.jpg",
                new ChromecastMetadataDescription(ChromecastMetadataType.MOVIE, "2021-03-04", "The Movie", "Director's cut",
                        Arrays.asList(new ChromecastMetadataImage("https://media.example.invalid/movie/wide.jpg", 1280, 720))),
                Arrays.asList(
                        new TextTrackDescription("https://media.example.invalid/movie/en.vtt", "en", TextTrackKind.SUBTITLES, "English"),
                        new TextTrackDescription("https://media.example.invalid/movie/fr.vtt", "fr", TextTrackKind.CAPTIONS, "Français CC")));
        // The bare DASH source has no poster, no metadata and an empty text track list, so
        // details() prints null for both; it serves as the join source and as the first MANUAL
        // player's source.
        SourceDescription other = new SourceDescription(
                Arrays.asList(new TypedSource("https://media.example.invalid/trailer/manifest.mpd", SourceType.DASH)), null, null, new ArrayList<>());

        // The Cast framework and the receiver stand in as mocks answering from one receiver state.
        try (CastReceiver receiver = new CastReceiver()) {
            // --- AUTO: the player follows every cast session from the start.
            PlayerImpl player = player(context, CastStrategy.AUTO, local);
            // The controller itself is what registers with the receiver, which is why listening is
            // checked with stateListeners.contains(cast).
            ChromecastController cast = player.getCastController();
            Callback callback = new Callback();
            cast.setConnectionCallback(callback);
            // Checked right after construction, before any connect, and printed again after
            // release and for the MANUAL player, so the three results can be compared.
            System.out.println("V5 AUTO player made -> listening to the Cast state: " + receiver.stateListeners.contains(cast)
                    + ", castState " + player.getCastState());
            receiver.setCastState(CastState.NOT_CONNECTED);
            System.out.println("V5 AUTO a Chromecast is found -> castState " + player.getCastState());

            // Read before connect: player() set the local rate to 3.0, and printLoad prints it
            // beside the rate carried in the load request.
            double localRate = player.getPlaybackRate();
            // connect(false) starts a new session rather than joining one, so Callback.onStart
            // runs; it returns null and the local source goes into the first load request,
            // loads.get(0).
            cast.connect(false);
            System.out.println("V5 AUTO connect(false) -> session starts " + receiver.sessionStarts + ", castState " + player.getCastState()
                    + ", events " + events(player));
            printLoad(receiver.loads.get(0), localRate);

            // The receiver's status, mirrored as events and ready states.
            status(receiver, player, "BUFFERING", MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
            // The position is set before the PLAYING status so that this status carries 14 000 ms,
            // and the printed currentTime reflects it.
            receiver.positionMs = 14_000;
            status(receiver, player, "PLAYING", MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);

            // Tracks: the receiver adds its audio and video tracks to the loaded text tracks.
            receiver.addTracks(Arrays.asList(
                    new MediaTrack.Builder(10, MediaTrack.TYPE_AUDIO).setName("English").setLanguage("en").setRoles(Arrays.asList(MediaTrack.ROLE_MAIN)).build(),
                    new MediaTrack.Builder(11, MediaTrack.TYPE_AUDIO).setName("Deutsch").setLanguage("de").setRoles(Arrays.asList(MediaTrack.ROLE_ALTERNATE)).build(),
                    new MediaTrack.Builder(20, MediaTrack.TYPE_VIDEO).setName("1080p").build()));
            // Listeners are attached before the next status so that list changes built from that
            // status are printed.
            player.getCastTextTracks().addChangeListener(t -> System.out.println("V5 text track list change -> " + t.getId() + " " + t.getLabel()));
            player.getCastAudioTracks().addChangeListener(t -> System.out.println("V5 audio track list change -> " + t.getId() + " " + t.getLabel()));
            player.getCastVideoTracks().addChangeListener(t -> System.out.println("V5 video track list change -> " + t.getId() + " " + t.getLabel()));
            // A fresh status after addTracks is what lets the player pick up the receiver's audio
            // and video tracks next to the text tracks from the load.
            receiver.setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
            printTracks(player);
            // find() matches ids as strings, so receiver track 11 is "11"; an unknown id would
            // return null here.
            find(player.getCastAudioTracks(), "11").setEnabled(true);
            System.out.println("V5 select audio 11 -> active ids sent " + Arrays.toString(receiver.activeTrackIds));
            // Text tracks are chosen through their mode (SHOWING) rather than setEnabled, and are
            // looked up with their own loop because getCastTextTracks yields TextTrackImpl.
            for (TextTrackImpl t : player.getCastTextTracks()) if (t.getId().equals("1")) t.setMode(TextTrackMode.SHOWING);
            System.out.println("V5 select text 1 -> active ids sent " + Arrays.toString(receiver.activeTrackIds));
            find(player.getCastVideoTracks(), "20").setEnabled(true);
            System.out.println("V5 select video 20 -> active ids sent " + Arrays.toString(receiver.activeTrackIds));
            // Another status lets the player read the selections back; events(player) then empties
            // the log so the next status line lists only pause and end events.
            receiver.setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
            events(player);
            printTracks(player);

            status(receiver, player, "PAUSED", MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
            // 600 000 ms equals the 600.0 s duration set in player(), so the FINISHED status
            // arrives at the very end.
            receiver.positionMs = 600_000;
            status(receiver, player, "IDLE/FINISHED", MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);

            // Either onStop or onLeave prints the source handed back, and the line shows whether
            // the player's local source matches it.
            cast.disconnect(true);
            System.out.println("V5 disconnect(true) -> castState " + player.getCastState() + ", local source " + src(player.getSource()));

            // Joins: the connection callback supplies a source, then one where it doesn't.
            callback.joinSource = other;
            // connect(true) joins, so onJoin runs; it returns the DASH source here, which becomes
            // the newest load.
            cast.connect(true);
            System.out.println("V5 join connect(true), onJoin supplies a source -> loaded " + receiver.loads.size() + ": "
                    + receiver.loads.get(receiver.loads.size() - 1).getMediaInfo().getContentId() + ", castState " + player.getCastState());
            cast.disconnect(false);
            System.out.println("V5 disconnect(false) -> castState " + player.getCastState() + ", local source " + src(player.getSource()));
            // With joinSource null, onJoin returns null and nothing new is loaded; the receiver's
            // playing state, 95 000 ms position and rate 1.0 are set first so that the joined
            // player takes its state from them.
            callback.joinSource = null;
            receiver.playerState = MediaStatus.PLAYER_STATE_PLAYING;
            receiver.positionMs = 95_000;
            receiver.rate = 1.0;
            receiver.resumeSession();
            System.out.println("V5 join by session resume, onJoin supplies none -> loads still " + receiver.loads.size()
                    + ", the receiver keeps " + src(cast.getSource()) + ", castState " + player.getCastState());
            System.out.println("V5 joined the receiver playing at 95 s -> the player starts from its state: readyState " + player.getReadyState()
                    + ", paused " + player.getPaused() + ", currentTime " + player.getCurrentTime() + ", duration " + player.getDuration()
                    + ", playbackRate " + player.getPlaybackRate());
            cast.disconnect(true);
            // release after disconnect: the printout checks that the controller has left the
            // receiver's listener list.
            cast.release();
            System.out.println("V5 AUTO release -> listening: " + receiver.stateListeners.contains(cast));

            // --- MANUAL: the player listens only from connect().
            PlayerImpl manual = player(context, CastStrategy.MANUAL, other);
            // The same Callback is reused; its joinSource is null by now.
            ChromecastController manualCast = manual.getCastController();
            manualCast.setConnectionCallback(callback);
            // Under MANUAL this is checked before connect, for contrast with the AUTO result.
            System.out.println("V5 MANUAL player made -> listening: " + receiver.stateListeners.contains(manualCast));
            // The next session start fails with a TIMEOUT status code, which surfaces through
            // getCastError and the cast state.
            receiver.failStartWith = CastStatusCodes.TIMEOUT;
            manualCast.connect(false);
            System.out.println("V5 MANUAL connect(false), the session start fails -> " + manual.getCastError()
                    + ", castState " + manual.getCastState());
            // The same controller retries; the newest load shows which source was sent.
            manualCast.connect(false);
            System.out.println("V5 MANUAL connect(false) -> castState " + manual.getCastState() + ", loaded "
                    + receiver.loads.get(receiver.loads.size() - 1).getMediaInfo().getContentId() + ", events " + events(manual));
            // A second MANUAL player on the same receiver: the newest load and the first player's
            // cast state show how the receiver session is shared.
            PlayerImpl second = player(context, CastStrategy.MANUAL, local);
            second.getCastController().connect(false);
            receiver.answer();
            System.out.println("V5 a second MANUAL player connects -> loaded " + receiver.loads.get(receiver.loads.size() - 1).getMediaInfo().getContentId()
                    + "; the first player's castState " + manual.getCastState());
            manualCast.connect(false);
            receiver.answer();
            System.out.println("V5 the first MANUAL player connects again -> castState " + manual.getCastState() + ", loaded "
                    + receiver.loads.get(receiver.loads.size() - 1).getMediaInfo().getContentId() + "; the second's castState " + second.getCastState());
            // After disconnect(true) under MANUAL, the printout checks whether the controller
            // still listens.
            manualCast.disconnect(true);
            System.out.println("V5 MANUAL disconnect(true) -> castState " + manual.getCastState() + ", listening: "
                    + receiver.stateListeners.contains(manualCast));
        }
    }

    /** The Chromecast player's events each player has told, since they were last printed. */
    static final Map<PlayerImpl, List<String>> EVENTS = new HashMap<>();

    /**
     * The cast strategy reaches the player only through the configuration built here; getPlayer is
     * cast to PlayerImpl to reach cast internals.
     */
    static PlayerImpl player(Context context, CastStrategy strategy, SourceDescription source) {
        ValsaFenConfig config = CastConfigurationKt.castConfiguration(new ValsaFenConfig.Builder(), new CastConfiguration(strategy)).build();
        PlayerImpl player = (PlayerImpl) new ValsaFenView(context, config).getPlayer();
        player.setSource(source);
        // Fixed local state (600 s duration, 12.5 s, rate 3.0) so the load request shows what is
        // carried over to the receiver.
        player.setDuration(600.0);
        player.setCurrentTime(12.5);
        player.setPlaybackRate(3.0);
        List<String> log = new ArrayList<>();
        // The log is registered before the player is returned, so no cast event from later steps
        // is missed.
        EVENTS.put(player, log);
        player.setCastEventListener(log::add);
        return player;
    }

    /**
     * The receiver status is pushed first and the player is read afterwards, so the printed ready
     * state and time already reflect it.
     */
    static void status(CastReceiver receiver, PlayerImpl player, String name, int state, int idleReason) {
        receiver.setStatus(state, idleReason);
        System.out.println("V5 receiver " + name + " -> events " + events(player) + "; readyState " + player.getReadyState()
                + ", paused " + player.getPaused() + ", currentTime " + player.getCurrentTime());
    }

    /**
     * Returns the log's text and then clears it, so calling this only to discard events works too;
     * a player not made by player() has no log here.
     */
    static String events(PlayerImpl player) {
        List<String> log = EVENTS.get(player);
        String events = log.toString();
        log.clear();
        return events;
    }

    /**
     * Prints the MediaInfo, metadata, tracks and request fields the controller built; customData
     * is summed up as the length of its sourceDescription JSON.
     */
    static void printLoad(MediaLoadRequestData request, double playerRate) {
        MediaInfo info = request.getMediaInfo();
        MediaMetadata metadata = info.getMetadata();
        List<String> images = new ArrayList<>();
        for (WebImage image : metadata.getImages()) images.add(image.getUrl() + " " + image.getWidth() + "x" + image.getHeight());
        System.out.println("V5 load MediaInfo -> " + info.getContentId() + " (" + info.getContentType() + "), streamType "
                + info.getStreamType() + ", duration " + info.getStreamDuration() + " ms");
        System.out.println("V5 load metadata -> type " + metadata.getMediaType() + ", title '" + metadata.getString(MediaMetadata.KEY_TITLE)
                + "', subtitle '" + metadata.getString(MediaMetadata.KEY_SUBTITLE) + "', release date "
                + metadata.getDateAsString(MediaMetadata.KEY_RELEASE_DATE) + ", images " + images);
        // These media tracks come from the source's text track descriptions.
        for (MediaTrack t : info.getMediaTracks()) {
            System.out.println("V5 load text track -> id " + t.getId() + " '" + t.getName() + "' " + t.getLanguage()
                    + " subtype " + t.getSubtype() + " " + t.getContentId());
        }
        System.out.println("V5 load request -> autoplay " + request.getAutoplay() + ", currentTime " + request.getCurrentTime()
                + " ms, playbackRate " + request.getPlaybackRate() + " (player's " + playerRate + "), customData "
                + request.getCustomData().optJSONObject("sourceDescription").toString().length() + " chars of sourceDescription JSON");
    }

    /**
     * Text tracks show their mode, while audio and video tracks show an enabled flag, so the two
     * kinds are printed in different ways.
     */
    static void printTracks(PlayerImpl player) {
        List<String> text = new ArrayList<>();
        for (TextTrackImpl t : player.getCastTextTracks()) text.add(t.getId() + " " + t.getLabel() + " (" + t.getRole() + ") " + t.getMode());
        System.out.println("V5 text tracks -> " + text);
        System.out.println("V5 audio tracks -> " + describe(player.getCastAudioTracks()));
        System.out.println("V5 video tracks -> " + describe(player.getCastVideoTracks()));
    }

    /**
     * One line per track: id, label, role and "enabled" or "-".
     */
    static List<String> describe(Iterable<MediaTrackImpl<?>> tracks) {
        List<String> out = new ArrayList<>();
        for (MediaTrackImpl<?> t : tracks) out.add(t.getId() + " " + t.getLabel() + " (" + t.getRole() + ") " + (t.isEnabled() ? "enabled" : "-"));
        return out;
    }

    /**
     * First track whose id equals the given string, or null if none does.
     */
    static MediaTrackImpl<?> find(Iterable<MediaTrackImpl<?>> tracks, String id) {
        for (MediaTrackImpl<?> t : tracks) if (t.getId().equals(id)) return t;
        return null;
    }

    /**
     * Only the first typed source's URL is shown; null prints as "null".
     */
    static String src(SourceDescription source) {
        return source == null ? "null" : source.getSources().get(0).getSrc();
    }

    /**
     * Besides the URL, shows the poster, the Chromecast title (or the metadata as it is) and the
     * text track labels, to show how much of a source the hooks get back.
     */
    static String details(SourceDescription source) {
        if (source == null) return "null";
        List<String> tracks = new ArrayList<>();
        for (TextTrackDescription t : source.getTextTracks()) tracks.add(t.getLabel());
        return src(source) + ", poster " + source.getPoster() + ", metadata " + (source.getMetadata() instanceof ChromecastMetadataDescription
                ? "'" + ((ChromecastMetadataDescription) source.getMetadata()).getTitle() + "'" : source.getMetadata()) + ", text tracks " + tracks;
    }

    /** The app's connection callback: keeps the local source on start, supplies joinSource on a join. */
    static class Callback implements ChromecastConnectionCallback {
        /**
         * Null means onJoin supplies nothing and the receiver keeps its own content.
         */
        SourceDescription joinSource;

        /**
         * Returning null keeps the local source for the load.
         */
        public SourceDescription onStart(SourceDescription source) {
            System.out.println("V5 callback onStart(" + src(source) + ") -> null: the local source is loaded");
            return null;
        }

        /**
         * Returns whatever joinSource holds at call time.
         */
        public SourceDescription onJoin(SourceDescription source) {
            System.out.println("V5 callback onJoin(" + src(source) + ") -> " + src(joinSource));
            return joinSource;
        }

        /**
         * Returns null, and the printout marks the given source as going back to local playback.
         */
        public SourceDescription onLeave(SourceDescription source) {
            System.out.println("V5 callback onLeave(" + details(source) + ") -> null: that source goes back to local playback");
            return null;
        }

        /**
         * Same answer as onLeave.
         */
        public SourceDescription onStop(SourceDescription source) {
            System.out.println("V5 callback onStop(" + details(source) + ") -> null: that source goes back to local playback");
            return null;
        }
    }
}
