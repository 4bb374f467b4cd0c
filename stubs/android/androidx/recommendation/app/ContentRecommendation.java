package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stands in for androidx.recommendation's ContentRecommendation (not served by any registry here):
 * the Builder members this app calls and getNotificationObject, building an android.app.Notification.
 */
public final class ContentRecommendation {
    public static final int INTENT_TYPE_ACTIVITY = 1;

    private final Builder b;

    private ContentRecommendation(Builder builder) {
        b = builder;
    }

    /** A recommendation notification: title, text, badge as small icon, image as large icon, the content intent. */
    @SuppressWarnings("deprecation")
    public Notification getNotificationObject(Context context) {
        Notification.Builder n = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(b.title)
                .setContentText(b.text)
                .setSmallIcon(b.badgeIcon)
                .setGroup(b.group)
                .setLocalOnly(true)
                .setOngoing(true);
        if (b.contentImage != null) n.setLargeIcon(b.contentImage);
        // Only an activity intent becomes the content intent in this stub; the library's
        // ContentRecommendation also builds service and broadcast pending intents for its other
        // intent types.
        if (b.intent != null && b.intentType == INTENT_TYPE_ACTIVITY) {
            n.setContentIntent(PendingIntent.getActivity(context, b.requestCode, b.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, b.options));
        }
        return n.build();
    }

    public static final class Builder {
        private String group, title, text;
        private int badgeIcon, intentType, requestCode;
        private Intent intent;
        private Bundle options;
        private Bitmap contentImage;

        public Builder setGroup(String group) { this.group = group; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setText(String text) { this.text = text; return this; }
        public Builder setBadgeIcon(int iconResourceId) { this.badgeIcon = iconResourceId; return this; }
        public Builder setContentImage(Bitmap image) { this.contentImage = image; return this; }

        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            this.intentType = intentType;
            this.intent = intent;
            this.requestCode = requestCode;
            this.options = options;
            return this;
        }

        public ContentRecommendation build() { return new ContentRecommendation(this); }
    }
}
