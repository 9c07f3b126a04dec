// Stand-in for the box's stbconfig content provider (a system app): tables stbconfig, summary, authentication of (name, value, attribute) rows, kept in memory.
package com.huawei.iptv.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class StbConfigProvider extends ContentProvider {

    public static final String AUTHORITY = "stbconfig";

    private static final String[] COLUMNS = { "name", "value", "attribute" };

    private final Map<String, Map<String, Object[]>> tables = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        tables.put("stbconfig", new LinkedHashMap<>());
        tables.put("summary", new LinkedHashMap<>());
        tables.put("authentication", new LinkedHashMap<>());
        return true;
    }

    // selection is null (all rows) or "name=?"
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<String, Object[]> row : table(uri).entrySet()) {
            if (selection == null || row.getKey().equals(selectionArgs[0])) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = "name".equals(columns[i]) ? row.getKey()
                            : "value".equals(columns[i]) ? row.getValue()[0] : row.getValue()[1];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString("name");
        Integer attribute = values.getAsInteger("attribute");
        table(uri).put(name, new Object[] { values.getAsString("value"), attribute != null ? attribute : 0 });
        return Uri.withAppendedPath(uri, name);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] row = table(uri).get(selectionArgs[0]);
        if (row == null) {
            return 0;
        }
        if (values.containsKey("value")) {
            row[0] = values.getAsString("value");
        }
        if (values.containsKey("attribute")) {
            row[1] = values.getAsInteger("attribute");
        }
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return table(uri).remove(selectionArgs[0]) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private Map<String, Object[]> table(Uri uri) {
        Map<String, Object[]> table = tables.get(uri.getLastPathSegment());
        if (table == null) {
            throw new IllegalArgumentException("unknown table " + uri);
        }
        return table;
    }
}
