package com.alrono;

import android.content.ContentValues;
import android.database.Cursor;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;

/**
 * Maps between JS maps and the TV provider's channel (rail) and preview program (tile) columns.
 * Keys on both sides are the provider's column names.
 */
public class Utils {
    private static final String[] CHANNEL_COLUMNS = {"_id", "type", "display_name", "description",
            "app_link_intent_uri", "internal_provider_id"};
    private static final String[] PROGRAM_COLUMNS = {"_id", "channel_id", "type", "title",
            "short_description", "poster_art_uri", "intent_uri", "internal_provider_id"};

    public static String[] getChannelProjection() {
        return CHANNEL_COLUMNS.clone();
    }

    public static String[] getProgramProjection() {
        return PROGRAM_COLUMNS.clone();
    }

    /**
     * Pushes one map per remaining cursor row, each projected column put by its cursor type.
     * Whole numbers are put as doubles, since JS numbers are doubles.
     */
    public static void mapQueryResults(Cursor cursor, WritableArray array, String[] projection) {
        while (cursor.moveToNext()) {
            WritableMap map = Arguments.createMap();
            for (String column : projection) {
                int i = cursor.getColumnIndex(column);
                if (i < 0) continue;
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: map.putDouble(column, cursor.getLong(i)); break;
                    case Cursor.FIELD_TYPE_FLOAT: map.putDouble(column, cursor.getDouble(i)); break;
                    case Cursor.FIELD_TYPE_STRING: map.putString(column, cursor.getString(i)); break;
                    default: map.putNull(column);
                }
            }
            array.pushMap(map);
        }
    }

    public static void mapRailValues(ContentValues values, ReadableMap map) {
        copyColumns(map, values, CHANNEL_COLUMNS);
    }

    public static void mapTileValues(ReadableMap map, ContentValues values) {
        copyColumns(map, values, PROGRAM_COLUMNS);
    }

    /** The value at key when it holds a T, else null. */
    public static <T> T safeGet(ReadableMap map, String key, Class<T> type) {
        Object value = map.hasKey(key) ? map.toHashMap().get(key) : null;
        return type.isInstance(value) ? type.cast(value) : null;
    }

    // Copies the columns (but _id) the map holds; JS numbers go in as whole numbers.
    private static void copyColumns(ReadableMap map, ContentValues values, String[] columns) {
        for (String column : columns) {
            if (column.equals("_id") || !map.hasKey(column)) continue;
            switch (map.getType(column)) {
                case String: values.put(column, map.getString(column)); break;
                case Number: values.put(column, (long) map.getDouble(column)); break;
                case Boolean: values.put(column, map.getBoolean(column) ? 1 : 0); break;
                case Null: values.putNull(column); break;
                default: break;
            }
        }
    }
}
