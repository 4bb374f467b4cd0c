/*
 * Persists legacy recommendation notifications as one JSON array string in a private
 * SharedPreferences file, and reposts them on request. Each entry holds id, title, description,
 * image, intent and an optional extra. saveNotification appends, removeNotificationById filters,
 * and getNotifications and restoreNotifications read the array back through
 * getStoredNotifications. A separate persisted counter hands out ids. The writing methods are
 * synchronized on the single shared instance, so each read-modify-write of the array runs as one
 * unit.
 */
package com.alrono;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.recommendation.app.ContentRecommendation;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationStorage {
    private static final String PREFS_NAME = "NotificationStorage";
    private static final String KEY_NOTIFICATIONS = "notifications";
    private static final String LAST_ID_KEY = "last_notification_id"; // Key for last ID

    /**
     * Process-wide single instance, which keeps the Context passed to the first getInstance call.
     */
    private static NotificationStorage storage;
    private final SharedPreferences sharedPreferences;
    private final Context context;

    private NotificationStorage(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static synchronized NotificationStorage getInstance(Context context) {
        if (storage == null) {
            storage = new NotificationStorage(context);
        }
        return storage;
    }

    /**
     * Reads the last id, adds one and stores the result, so the first call returns 1, then 2, and
     * so on across restarts. apply updates the in-memory preferences at once and writes to disk
     * later, so the next call already sees the new value. Past Integer.MAX_VALUE the sum wraps to
     * a negative number.
     */
    public synchronized int generateUniqueId() {
        int lastId = sharedPreferences.getInt(LAST_ID_KEY, 0);
        int newId = lastId + 1;
        sharedPreferences.edit().putInt(LAST_ID_KEY, newId).apply();
        return newId;
    }

    /**
     * Appends an entry without looking for an existing one with the same id, so saving an id twice
     * keeps both.
     */
    public synchronized void saveNotification(Integer id, String title, String description, String image, String intent, String extra) {
        try {
            JSONArray notifications = getStoredNotifications();
            JSONObject notification = new JSONObject();
            notification.put("id", id);
            notification.put("title", title);
            notification.put("description", description);
            notification.put("image", image);
            notification.put("intent", intent);
            // A null extra is left out entirely, and the readers test has("extra") to tell that
            // case apart.
            if (extra != null) {
                notification.put("extra", extra);
            }
            notifications.put(notification);
            // Every save rewrites the whole array as a single string.
            sharedPreferences.edit().putString(KEY_NOTIFICATIONS, notifications.toString()).apply();
        } catch (Exception e) {
            Log.d("ERROR","Failed to save notification",e);
        }
    }

    /**
     * Not synchronized, so it reads whatever array is stored at the time of the call. All entries
     * share one try, so a malformed entry ends the loop, and only the entries converted before it
     * are returned.
     */
    public WritableArray getNotifications() {
        WritableArray notifications = Arguments.createArray();
        JSONArray allNotifications = getStoredNotifications();

        try {
            for (int i = 0; i < allNotifications.length(); i++) {
                WritableMap map = Arguments.createMap();
                JSONObject m = allNotifications.getJSONObject(i);
                map.putInt("id", m.getInt("id"));
                map.putString("title", m.getString("title"));
                map.putString("description", m.getString("description"));
                map.putString("image", m.getString("image"));
                map.putString("intent", m.getString("intent"));
                if (m.has("extra")) {
                    map.putString("extra", m.getString("extra"));
                }
                notifications.pushMap(map);
            }
        } catch (Exception e) {
            Log.d("ERROR", "Failed to get notifications", e);
        }

        return notifications;
    }

    /**
     * Reposts each stored entry under its stored id, so a notification already showing with that
     * id is replaced rather than duplicated. Each entry has its own try, so a bad entry is skipped
     * and the rest are still posted.
     */
    public void restoreNotifications() {
        JSONArray allNotifications = getStoredNotifications();
        for (int i = 0; i < allNotifications.length(); i++) {
            try {
                String title = allNotifications.getJSONObject(i).getString("title");
                String description = allNotifications.getJSONObject(i).getString("description");
                String image = allNotifications.getJSONObject(i).getString("image");
                String intent = allNotifications.getJSONObject(i).getString("intent");

                String extra = null;
                if (allNotifications.getJSONObject(i).has("extra")) {
                    extra = allNotifications.getJSONObject(i).getString("extra");
                }

                int id = allNotifications.getJSONObject(i).getInt("id");
                Notification notification = buildNotification(id, title, description, image, intent, extra);
                NotificationManager manager = (NotificationManager)
                        this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(id, notification);
            } catch (Exception ignored) {}
        }
    }

    /**
     * The ContentRecommendation notification for one entry, as posted by restoreNotifications and
     * NotificationApiImplementation. The id is the click's request code, so each entry opens with its own extra.
     */
    Notification buildNotification(int id, String title, String description, String image, String intent, String extra) {
        // The stored intent string is used as the name of an activity class in this context's
        // package, launched with ACTION_MAIN.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN).setClassName(this.context,intent);

        if (extra != null) {
            launchIntent.putExtra("extra", extra);
        }

        ContentRecommendation.Builder builder = new ContentRecommendation.Builder()
                .setGroup("Trending")
                .setTitle(title)
                .setText(description)
                .setBadgeIcon(R.drawable.default_movies)
                .setContentIntentData(ContentRecommendation.INTENT_TYPE_ACTIVITY,launchIntent,
                        id,null);


        // The image is downloaded on the calling thread. A bad URL or a failed download is
        // swallowed, and the recommendation is built without a content image.
        try {
            URL url = new URL(image);
            try (InputStream stream = url.openStream()) {
                builder.setContentImage(
                        BitmapFactory.decodeStream(stream)
                );
            }
        } catch (Exception ignored){}

        ContentRecommendation recommend = builder.build();

        return recommend.getNotificationObject(this.context);
    }

    /**
     * Rebuilds the array without any entry whose id matches, so every duplicate of that id is
     * removed; an id that is not stored rewrites the array unchanged.
     */
    public synchronized void removeNotificationById(int id) {
        JSONArray notifications = getStoredNotifications();
        JSONArray updatedNotifications = new JSONArray();
        try {
            // Iterate through all notifications and remove the one that matches the given ID
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                int notificationId = notification.getInt("id");
                if (notificationId != id) {
                    updatedNotifications.put(notification);
                }
            }
            sharedPreferences.edit().putString(KEY_NOTIFICATIONS, updatedNotifications.toString()).apply();
        } catch (Exception e) {
            // If any entry cannot be read, the catch runs before the write, so nothing is removed.
            Log.d("ERROR", "Failed to remove notification with ID: " + id, e);
        }
    }

    /**
     * A missing key yields "[]" and so an empty array. Unparseable stored text also yields an
     * empty array, and the next save then overwrites that text.
     */
    private JSONArray getStoredNotifications() {
        try {
            String notificationsJson = sharedPreferences.getString(KEY_NOTIFICATIONS, "[]");
            return new JSONArray(notificationsJson);
        } catch (Exception e) {
            Log.d("ERROR", "Failed to get internally stored notifications", e);
            return new JSONArray();
        }
    }
}
