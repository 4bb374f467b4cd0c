package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stands in for androidx.tvprovider's ChannelLogoUtils (not served by any registry here): stores a
 * channel's logo through the TV provider at TvContract.buildChannelLogoUri.
 */
public final class ChannelLogoUtils {
    private ChannelLogoUtils() {}

    /** Loads the image (content, file, android.resource or URL) and stores it; false when that fails. */
    public static boolean storeChannelLogo(Context context, long channelId, Uri logoUri) {
        String scheme = logoUri.normalizeScheme().getScheme();
        Bitmap bitmap;
        try (InputStream in = "content".equals(scheme) || "file".equals(scheme) || "android.resource".equals(scheme)
                ? context.getContentResolver().openInputStream(logoUri)
                : new URL(logoUri.toString()).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return false;
        }
        return bitmap != null && storeChannelLogo(context, channelId, bitmap);
    }

    /** Writes the logo as PNG; false when the provider refuses it. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
