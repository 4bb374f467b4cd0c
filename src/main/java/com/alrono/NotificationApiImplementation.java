package com.alrono;

import android.app.NotificationManager;
import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

/**
 * Legacy (below API 26) recommendations: notifications posted through NotificationManager and kept
 * in NotificationStorage so they can be listed, removed and restored. Uses
 * RecommendationsModule.myContext.
 */
public class NotificationApiImplementation {

    /** Posts and stores the recommendation (title, description, image, intent, extra); returns its id. */
    public static int addRecommendation(ReadableMap rec) {
        NotificationStorage storage = NotificationStorage.getInstance(RecommendationsModule.myContext);
        int id = storage.generateUniqueId();
        String title = Utils.safeGet(rec, "title", String.class);
        String description = Utils.safeGet(rec, "description", String.class);
        String image = Utils.safeGet(rec, "image", String.class);
        String intent = Utils.safeGet(rec, "intent", String.class);
        String extra = Utils.safeGet(rec, "extra", String.class);
        manager().notify(id, storage.buildNotification(id, title, description, image, intent, extra));
        storage.saveNotification(id, title, description, image, intent, extra);
        return id;
    }

    public static void deleteRecommendation(Integer id) {
        manager().cancel(id);
        NotificationStorage.getInstance(RecommendationsModule.myContext).removeNotificationById(id);
    }

    public static WritableArray getAllRecommendations() {
        return NotificationStorage.getInstance(RecommendationsModule.myContext).getNotifications();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RecommendationsModule.myContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
