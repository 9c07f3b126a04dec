package com.huawei.iptv.security.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;

public class AuthData {

    private static final String PATH_AUTHENTICATION = "/authentication";

    private static final String SCHEME = "content://";

    public static final String AUTHORITY = "stbconfig";

    private static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_AUTHENTICATION);

    /**
     * Lookup set behind isPassword, filled once from PASSWORD by the static block and only read
     * afterwards.
     */
    private static HashSet<String> mPasswordSet = new HashSet<String>(10);

    private final static String PASSWORD[] = { "IPTV_USER_PASSWORD", "HostingPassword" };
    static {
        for (int i = 0; i < PASSWORD.length; i++) {
            mPasswordSet.add(PASSWORD[i]);
        }
    }

    /**
     * Returns the value of the first matching row, or null when the provider gives no cursor, no
     * rows, or a null value; name is bound through the "?" placeholder rather than spliced into
     * the selection.
     */
    public static String getAuthData(ContentResolver contentResolver, String name) {
        String result = null;
        Cursor c = null;

        try {
            c = contentResolver.query(CONTENT_URI, null, "name=?", new String[] { name }, null);
            String tmpResult = null;

            if (c != null && c.moveToFirst()) {
                tmpResult = c.getString(c.getColumnIndex("value"));

                if (isPassword(name)) {
                    // need return a plain text.
                    if (tmpResult != null) {
                        tmpResult = SceretApi.decode(tmpResult);
                    }
                } // end of if (isPassword(name))

                if (tmpResult == null) {
                    result = null;
                } else {
                    result = tmpResult;
                }
            } // end of if
              // (c.moveToFirst())
        } finally {
            // Runs even when decoding throws, so the cursor is released on that path too.
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return result;
    }

    private static boolean isPassword(String name) {
        return mPasswordSet.contains(name);
    }

    public static void setAuthData(ContentResolver contentResolver, String name, String value) {
        ContentValues cv = new ContentValues();
        // Password names are encoded before storage so that getAuthData can decode them on the way
        // back.
        String tmpValue = isPassword(name) ? SceretApi.encode(value) : value;

        cv.put("value", tmpValue);
        contentResolver.update(CONTENT_URI, cv, "name=?", new String[] { name });

    }
}
