/*
 * Static helpers over the Android TV provider that let the React Native bridge create, read,
 * update and delete preview channels ("rails") and their preview programs ("tiles"). Each method
 * gets its ContentResolver from the context that RecommendationsModule stores when it is
 * constructed, so that module must exist before any call here. Row contents pass through Utils:
 * projections choose the columns, mapQueryResults turns cursor rows into bridge arrays, and
 * mapRailValues and mapTileValues turn bridge maps into ContentValues. Ids cross the bridge as
 * doubles and are cast to long before they go into provider URIs or selections.
 */
package com.alrono;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Objects;

public class ChannelApiImplementation {

    // Rails
    public static boolean supportsRails() {
        // True from API 26 (Android O), the level at which the TV provider offers preview
        // channels.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static WritableArray getAllRails() throws Exception {
        if (!supportsRails()) {
            throw new Error("Not supported in this API version");
        }

        ContentResolver contentResolver =
                RecommendationsModule.myContext.getContentResolver();
        Uri uri = TvContractCompat.Channels.CONTENT_URI;
        final String[] projection = Utils.getChannelProjection();
        // No selection or sort, so every channel row the provider returns is listed, with the
        // columns of the shared channel projection.
        Cursor cursor = contentResolver.query(uri, projection,
                null, null, null);

        // A null cursor means the query itself failed; an empty table still gives a cursor and so
        // yields an empty array.
        if (cursor == null) {
            throw new Exception("Failed to query channels.");
        }

        WritableArray array = Arguments.createArray();

        Utils.mapQueryResults(cursor,array,projection);

        cursor.close();
        return array;
    }

    /**
     * Walks the display names one row at a time and stops at the first exact, case-sensitive
     * match.
     */
    public static boolean railWithNameExists(String name) {
        Cursor cursor = null;
        ContentResolver resolver =
                RecommendationsModule.myContext.getContentResolver();
        // Any failure, including a null cursor from the query, lands in the catch, and the method
        // returns false instead of throwing.
        try {
            cursor = resolver.query(
                    TvContractCompat.Channels.CONTENT_URI,
                    new String[] {TvContractCompat.Channels.COLUMN_DISPLAY_NAME},
                    null, null, null
            );
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.
                        getColumnIndex(TvContractCompat.Channels.COLUMN_DISPLAY_NAME))
                        .equals(name)){
                    return true;
                }
            }
        } catch (Exception e) {
            // a failed query counts as no matching rail
        } finally {
            // The finally block closes the cursor on every path, including the early true return
            // inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Inserts one preview program and returns its new row id. The presence of channel_id is
     * checked before anything is written, so a map without it inserts nothing.
     */
    public static double addTileToRail(ReadableMap tile) throws Exception {
        if (!tile.hasKey("channel_id")) {
            throw new Exception("channel_id was not provided");
        }

        ContentValues previewprogramValues = new ContentValues();
        Utils.mapTileValues(tile, previewprogramValues);
        Uri programUri = RecommendationsModule.myContext.getContentResolver()
                .insert(TvContractCompat.PreviewPrograms.CONTENT_URI,
        previewprogramValues);

//        this is the channel id
        long channelId = (long) tile.getDouble("channel_id");

        // Asks the system to show the tile's channel once the tile has been added.
        TvContractCompat.requestChannelBrowsable(RecommendationsModule.
                myContext,channelId);

        // parseId reads the last path segment of the inserted row's URI, so a URI ending in /57
        // gives 57, which is widened to double for the bridge.
        return ContentUris.parseId(programUri);
    }

    public static double addRail(ReadableMap rail)
    {
        ContentValues values = new ContentValues();
        // Set before the mapping; ContentValues.put replaces, so if mapRailValues writes the same
        // key, its value wins.
        values.put(TvContractCompat.Channels.COLUMN_TYPE,
               TvContractCompat.Channels.TYPE_PREVIEW);

        Utils.mapRailValues(values,rail);

        Uri uri = RecommendationsModule.myContext.getContentResolver().
                insert(TvContractCompat.Channels.CONTENT_URI, values);


        // The new channel's id, needed for both the logo and the browsable request.
        long channelId = ContentUris.parseId(uri);

        String iconLogoUrl = Utils.safeGet(rail,"app_icon_uri",String.class);
        // When safeGet gives a URL string, it is handed to the provider as the logo source;
        // otherwise the app's own icon from the package manager is used.
        if (iconLogoUrl != null) {
//            this assumes this url is available on the Tv device
            ChannelLogoUtils.storeChannelLogo(RecommendationsModule.myContext,
                    channelId, Uri.parse(iconLogoUrl));
        }  else {
//            fall back to the app icon
            try {
                Drawable icon = RecommendationsModule.myContext.getPackageManager().
                        getApplicationIcon(RecommendationsModule.myContext.getPackageName());
                // A BitmapDrawable already holds pixels, so its bitmap is stored directly; a null
                // bitmap stores no logo.
                if (icon instanceof BitmapDrawable)
                {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                    if (bitmapDrawable.getBitmap() != null) {
//                        we can store the default app icon
                        ChannelLogoUtils.storeChannelLogo(RecommendationsModule.myContext,channelId,bitmapDrawable.getBitmap());
                    }

                } else {
//                    for vectors and other Drawable implementation...
                    Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                            icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    // The bitmap was sized from the icon's intrinsic width and height; setting the
                    // bounds to the full canvas makes draw fill it. A drawable without an
                    // intrinsic size reports -1, createBitmap then throws, and the catch below
                    // logs it.
                    Canvas canvas = new Canvas(bitmap);
                    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    icon.draw(canvas);
                    ChannelLogoUtils.storeChannelLogo(RecommendationsModule.myContext,channelId,bitmap);
                }
            } catch (Exception e) {
                // A logo failure is only logged; the channel is still made browsable and its id is
                // returned.
                Log.w("RECOMMENDATION_ICON","Failed to resolve rail image",e);
            }
        }

        TvContractCompat.requestChannelBrowsable(RecommendationsModule.myContext,channelId);
        // Returned as a double because bridge numbers are doubles.
        return (double) channelId;
    }

    /**
     * The cast drops any fraction, so 57.0 deletes preview program 57. The delete count is
     * ignored, so an unknown id does nothing and reports nothing.
     */
    public static void deleteTile(double programId) {
        RecommendationsModule.myContext
                .getContentResolver()
                .delete(TvContractCompat.buildPreviewProgramUri((long) programId), null, null);
    }


    /**
     * Same pattern as deleteTile, applied to the channel row URI; a missing id deletes nothing.
     */
    public static void deleteRail(double channelId) {
        RecommendationsModule.myContext
                .getContentResolver()
                .delete(TvContractCompat.buildChannelUri((long) channelId), null,null);
    }


    // programs in channel
    public static WritableArray getProgramsInRail(double channelId) {
        final String[] previewprogram_projection = Utils.getProgramProjection();

        WritableArray array = Arguments.createArray();

        Cursor cursor = null;
        try {
            // The bound argument is built from the long value, so 7.0 becomes "7" rather than
            // "7.0" and matches the stored integer channel id.
            cursor = RecommendationsModule.myContext
                    .getContentResolver()
                    .query(
                            TvContractCompat.PreviewPrograms.CONTENT_URI,
                            previewprogram_projection,
                            "channel_id=?",new String[] {String.valueOf((long) channelId)},null);

            Utils.mapQueryResults(cursor,array,previewprogram_projection);
        }
        finally {
            // Closed in finally so a mapping failure does not leave the cursor open; the exception
            // still reaches the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Loads every channel with the full projection, then searches the mapped rows in memory and
     * returns the first whose display name equals name, or null when none does.
     */
    public static ReadableMap getRailByName(String name) {
        final String[] projection = Utils.getChannelProjection();
        WritableArray result = Arguments.createArray();

        Cursor cursor = null;
        try {
            cursor = RecommendationsModule.myContext
                    .getContentResolver()
                    .query(
                            TvContractCompat.Channels.CONTENT_URI,
                            projection,
                            null,null,null);

            Utils.mapQueryResults(cursor,result, projection);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (int i = 0; i < result.size(); i++) {
            ReadableMap map = result.getMap(i);
            if (map.hasKey(TvContractCompat.Channels.COLUMN_DISPLAY_NAME)) {
                String channelName = map.getString(TvContractCompat.Channels.COLUMN_DISPLAY_NAME);
                if (Objects.equals(channelName, name)) {
                    // The match is copied into a new map, which is what the bridge receives.
                    WritableMap output = Arguments.createMap();
                    output.merge(map);
                    return output;
                }
            }
        }

        return null;
    }

    /**
     * Only the keys that mapRailValues puts into values change; the channel row's other columns
     * keep their stored values.
     */
    public static void updateRail(long channelId,ReadableMap data) {
        ContentValues values = new ContentValues();
        Utils.mapRailValues(values,data);
        RecommendationsModule.myContext.getContentResolver().update(
                TvContractCompat.buildChannelUri(channelId),
                values, null, null);
    }

    /**
     * The same partial update as updateRail, applied to one preview program row through the tile
     * mapping.
     */
    public static void updateTile(long tileId,ReadableMap data) {
        ContentValues values = new ContentValues();
        Utils.mapTileValues(data,values);
        RecommendationsModule.myContext.getContentResolver().update(
                TvContractCompat.buildPreviewProgramUri(tileId),
                values, null, null);
    }

    /**
     * Deletes every preview program the query returns, one row at a time, by appending its _id to
     * the content URI; a null cursor deletes nothing.
     */
    public static void deleteAllPrograms() {
        ContentResolver resolver = RecommendationsModule.myContext.getContentResolver();
        Cursor cursor = resolver.query(TvContractCompat.PreviewPrograms.CONTENT_URI,
                new String[]{"_id"}, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex("_id");
                // getColumnIndex returns -1 when the column is absent, and the row is skipped in
                // that case.
                if (idIndex >= 0) {
                    long rowId = cursor.getLong(idIndex);
                    Uri deleteUri = Uri.withAppendedPath(TvContractCompat.PreviewPrograms.CONTENT_URI,
                            String.valueOf(rowId));
                    resolver.delete(deleteUri, null, null);
                }
            }
            cursor.close();
        }
    }

    /**
     * The same row-by-row deletion as deleteAllPrograms, applied to channels.
     */
    public static void deleteAllChannels() {
        ContentResolver resolver = RecommendationsModule.myContext.getContentResolver();
        Cursor cursor = resolver.query(TvContractCompat.Channels.CONTENT_URI,
                new String[]{"_id"}, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex("_id");
                if (idIndex >= 0) {
                    long rowId = cursor.getLong(idIndex);
                    Uri deleteUri = Uri.withAppendedPath(TvContractCompat.Channels.CONTENT_URI,
                            String.valueOf(rowId));
                    resolver.delete(deleteUri, null, null);
                }
            }
            cursor.close();
        }
    }


}
