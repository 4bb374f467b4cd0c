package stubs;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import android.content.Context;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.mockito.MockedStatic;

/**
 * Stands in for Google Play services' Cast framework and a Chromecast receiver, which are not on these machines:
 * mockito mocks of CastContext (and its getSharedInstance), SessionManager, CastSession, RemoteMediaClient,
 * MediaStatus and the MediaRouter whose unselect ends the session (its resources are not in this build), that answer from this receiver's state and call the listeners registered with them. Request results
 * (load, status, track selection) are answered after the call, as the receiver's reply, followed by its status. close() ends the static mock.
 */
public class CastReceiver implements AutoCloseable {
    public final CastContext castContext = mock(CastContext.class);
    public final SessionManager sessionManager = mock(SessionManager.class);
    public final CastSession session = mock(CastSession.class);
    public final RemoteMediaClient client = mock(RemoteMediaClient.class);
    public final MediaStatus status = mock(MediaStatus.class);
    public final List<CastStateListener> stateListeners = new ArrayList<>();
    public final List<SessionManagerListener<Session>> sessionListeners = new ArrayList<>();
    public final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
    public final List<MediaLoadRequestData> loads = new ArrayList<>();
    private final List<Runnable> replies = new ArrayList<>();
    public final MediaRouter mediaRouter = mock(MediaRouter.class);
    private final MockedStatic<CastContext> shared = mockStatic(CastContext.class);
    private final MockedStatic<MediaRouter> routers = mockStatic(MediaRouter.class);

    public int castState = CastState.NO_DEVICES_AVAILABLE;
    public int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    public int idleReason = MediaStatus.IDLE_REASON_NONE;
    public MediaInfo mediaInfo;
    /** The custom data of the media's load, which this receiver reports in its status. */
    public JSONObject customData;
    public long positionMs;
    public double rate = 1.0;
    public long[] activeTrackIds = new long[0];
    public int sessionStarts;
    /** The error code the next session start fails with, or null for a start that succeeds. */
    public Integer failStartWith;
    public boolean failLoads;

    @SuppressWarnings("unchecked")
    public CastReceiver() {
        shared.when(() -> CastContext.getSharedInstance(any(Context.class))).thenReturn(castContext);
        when(castContext.getSessionManager()).thenReturn(sessionManager);
        routers.when(() -> MediaRouter.getInstance(any(Context.class))).thenReturn(mediaRouter);
        doAnswer(i -> {
            endSession((int) i.getArgument(0) == MediaRouter.UNSELECT_REASON_STOPPED);
            return null;
        }).when(mediaRouter).unselect(anyInt());
        when(castContext.getCastState()).thenAnswer(i -> castState);
        doAnswer(i -> stateListeners.add(i.getArgument(0))).when(castContext).addCastStateListener(any());
        doAnswer(i -> stateListeners.remove(i.getArgument(0))).when(castContext).removeCastStateListener(any());
        doAnswer(i -> sessionListeners.add(i.getArgument(0))).when(sessionManager).addSessionManagerListener(any());
        doAnswer(i -> sessionListeners.remove(i.getArgument(0))).when(sessionManager).removeSessionManagerListener(any());
        doAnswer(i -> { startSession(); return null; }).when(sessionManager).startSession(any());
        when(sessionManager.getCurrentCastSession()).thenAnswer(i -> castState == CastState.CONNECTED ? session : null);
        when(session.getRemoteMediaClient()).thenReturn(client);
        doAnswer(i -> callbacks.add(i.getArgument(0))).when(client).registerCallback(any());
        doAnswer(i -> callbacks.remove(i.getArgument(0))).when(client).unregisterCallback(any());
        when(client.hasMediaSession()).thenAnswer(i -> mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE);
        when(client.getPlayerState()).thenAnswer(i -> playerState);
        when(client.getIdleReason()).thenAnswer(i -> idleReason);
        when(client.getMediaInfo()).thenAnswer(i -> mediaInfo);
        when(client.getMediaStatus()).thenAnswer(i -> mediaInfo == null ? null : status);
        when(client.isPaused()).thenAnswer(i -> playerState == MediaStatus.PLAYER_STATE_PAUSED);
        when(client.getApproximateStreamPosition()).thenAnswer(i -> positionMs);
        when(client.getStreamDuration()).thenAnswer(i -> mediaInfo == null ? 0L : mediaInfo.getStreamDuration());
        when(status.getPlaybackRate()).thenAnswer(i -> rate);
        when(status.getActiveTrackIds()).thenAnswer(i -> activeTrackIds);
        when(status.getCustomData()).thenAnswer(i -> customData);
        when(client.load(any(MediaLoadRequestData.class))).thenAnswer(i -> {
            MediaLoadRequestData request = i.getArgument(0);
            loads.add(request);
            if (!failLoads) {
                mediaInfo = request.getMediaInfo();
                customData = request.getCustomData();
                positionMs = request.getCurrentTime();
                rate = request.getPlaybackRate();
                playerState = MediaStatus.PLAYER_STATE_LOADING;
            }
            return reply(!failLoads);
        });
        when(client.requestStatus()).thenAnswer(i -> reply(true));
        when(client.setActiveMediaTracks(any())).thenAnswer(i -> {
            activeTrackIds = i.getArgument(0);
            return reply(true);
        });
        when(client.stop()).thenAnswer(i -> {
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_INTERRUPTED;
            return reply(true);
        });
    }

    /** The Cast framework's state changes: every registered listener hears it, then pending replies arrive. */
    public void setCastState(int state) {
        castState = state;
        // Listeners hear every call, even one repeating the current state, whereas the framework
        // calls them when the state changes.
        for (CastStateListener l : new ArrayList<>(stateListeners)) l.onCastStateChanged(state);
        answer();
    }

    /** The framework resumes the session it had (a join), as after an app restart. */
    public void resumeSession() {
        for (SessionManagerListener<Session> l : new ArrayList<>(sessionListeners)) l.onSessionResuming(session, "session-1");
        setCastState(CastState.CONNECTED);
        for (SessionManagerListener<Session> l : new ArrayList<>(sessionListeners)) l.onSessionResumed(session, false);
    }

    /** The framework ends the session (the route was unselected); a stopped receiver app drops its media. */
    public void endSession(boolean stopped) {
        setCastState(CastState.NOT_CONNECTED);
        if (stopped) {
            mediaInfo = null;
            playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
            idleReason = MediaStatus.IDLE_REASON_NONE;
        }
        // No onSessionEnding comes before this, unlike the framework, which calls it before
        // onSessionEnded.
        for (SessionManagerListener<Session> l : new ArrayList<>(sessionListeners)) l.onSessionEnded(session, 0);
    }

    /** The receiver reports a new player state, as its status callbacks do. */
    public void setStatus(int playerState, int idleReason) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        for (RemoteMediaClient.Callback c : new ArrayList<>(callbacks)) c.onStatusUpdated();
        answer();
    }

    /** The receiver's media also has these tracks (its own audio and video tracks). */
    public void addTracks(List<MediaTrack> tracks) {
        List<MediaTrack> all = new ArrayList<>();
        if (mediaInfo.getMediaTracks() != null) all.addAll(mediaInfo.getMediaTracks());
        all.addAll(tracks);
        mediaInfo = new MediaInfo.Builder(mediaInfo.getContentId()).setContentType(mediaInfo.getContentType())
                .setStreamType(mediaInfo.getStreamType()).setMetadata(mediaInfo.getMetadata())
                .setStreamDuration(mediaInfo.getStreamDuration()).setMediaTracks(all).build();
    }

    /** Delivers the replies to the requests made so far. */
    public void answer() {
        while (!replies.isEmpty()) replies.remove(0).run();
    }

    private void startSession() {
        sessionStarts++;
        for (SessionManagerListener<Session> l : new ArrayList<>(sessionListeners)) l.onSessionStarting(session);
        if (failStartWith != null) {
            for (SessionManagerListener<Session> l : new ArrayList<>(sessionListeners)) l.onSessionStartFailed(session, failStartWith);
            failStartWith = null;
            return;
        }
        // The whole start, onSessionStarted included, runs inside the startSession call, while the
        // framework starts a session asynchronously and reports it later.
        setCastState(CastState.CONNECTING);
        setCastState(CastState.CONNECTED);
        for (SessionManagerListener<Session> l : new ArrayList<>(sessionListeners)) l.onSessionStarted(session, "session-1");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private PendingResult<RemoteMediaClient.MediaChannelResult> reply(boolean success) {
        PendingResult<RemoteMediaClient.MediaChannelResult> pending = mock(PendingResult.class);
        RemoteMediaClient.MediaChannelResult result = mock(RemoteMediaClient.MediaChannelResult.class);
        when(result.getStatus()).thenReturn(success ? Status.RESULT_SUCCESS : new Status(CastStatusCodes.FAILED));
        doAnswer(i -> {
            ResultCallback callback = i.getArgument(0);
            // The callback waits until answer() runs, directly or through setCastState or
            // setStatus, whereas the framework delivers results by itself once they arrive.
            replies.add(() -> {
                callback.onResult(result);
                for (RemoteMediaClient.Callback c : new ArrayList<>(callbacks)) c.onStatusUpdated();
            });
            return null;
        }).when(pending).setResultCallback(any());
        return pending;
    }

    @Override
    public void close() {
        shared.close();
        routers.close();
    }
}
