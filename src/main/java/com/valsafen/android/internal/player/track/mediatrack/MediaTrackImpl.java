package com.valsafen.android.internal.player.track.mediatrack;

import java.util.List;

/**
 * An audio or video track of the player. Enabling it and its target qualities go through its adapter.
 */
public class MediaTrackImpl<Q> {

    /**
     * What a track's owner does when the track is enabled or given target qualities.
     */
    public interface Adapter<Q> {
        void setEnabled(boolean enabled);

        boolean isEnabled();

        void setTargetQuality(Q quality);

        void setTargetQualities(List<Q> targetQualities);
    }

    private final String id;
    private final int uid;
    private final String label;
    private final String language;
    private final String role;
    private final Adapter<Q> adapter;

    public MediaTrackImpl(String id, int uid, String label, String language, String role, Adapter<Q> adapter) {
        this.id = id;
        this.uid = uid;
        this.label = label;
        this.language = language;
        this.role = role;
        this.adapter = adapter;
    }

    public String getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }

    public String getRole() {
        return role;
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        adapter.setEnabled(enabled);
    }
}
