/*
 * Queues analytics tags in SQLite and sends them in order on one background thread.
 * createCMDatabase must be called before any other method, because db stays null until then. Each
 * fire call runs under the instance lock: it refreshes the session id, builds the query, inserts a
 * row, then hands sendPending to the single-thread sender. sendPending reads rows oldest first,
 * deletes each one the host answered, and stops at the first failure. The visitor and session ids
 * are kept both in fields and in the ids table, so they survive a restart.
 */
package uk.co.galravo.homebaseapp.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tagging client. Each tag is a GET http://host/tag?tid=<type>&ci=<client id>&an=<app name>
 * &uid=<visitor id>&sid=<session id>&ts=<ms>&<tag fields>, empty fields left out. Tags are stored
 * in a local database first and deleted once the host has answered them, so unsent tags go with
 * the next one. The visitor id is kept for good; the session id is reused while tags keep coming
 * within SESSION_TIMEOUT.
 */
public class TaggingRequest {

    private static final String TAG = "TaggingRequest";
    private static final String DB_NAME = "tagging.db";
    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;
    /**
     * Applied separately to connecting and to reading, 10 s each.
     */
    private static final int TIMEOUT = 10000;

    private final Context context;
    private final String clientId;
    private final String appName;
    private final String host;
    /**
     * A single thread means two drains never run at once. A run queued behind another just finds
     * an empty or shorter table.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private SQLiteDatabase db;
    private String cjuid;
    private String cjsid;

    private final Runnable sendPending = new Runnable() {
        @Override
        public void run() {
            Cursor c = db.query("tags", new String[]{"_id", "query"}, null, null, null, null, "_id");
            try {
                // moveToNext is tested before send, so an exhausted cursor sends nothing. A false
                // from send ends the loop with that row still stored, so it and every later row
                // wait for the next fire.
                while (c.moveToNext() && send(c.getString(1))) {
                    db.delete("tags", "_id = ?", new String[]{c.getString(0)});
                }
            } finally {
                c.close();
            }
        }
    };

    public TaggingRequest(Context context, String clientId, String appName, String host) {
        this.context = context;
        this.clientId = clientId;
        this.appName = appName;
        this.host = host;
    }

    /**
     * Both tables are created only if absent, so calling this again keeps the stored ids and any
     * unsent tags. The primary key on ids.name keeps one row per id name.
     */
    public synchronized void createCMDatabase() {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS ids (name TEXT PRIMARY KEY, value TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT)");
    }

    /**
     * The maximum age is Long.MAX_VALUE, so the cutoff (now minus that) lies before any stored
     * time and a saved visitor id never expires. A new id is stored only when none is found.
     */
    public synchronized String CM_getCjuid() {
        if (cjuid == null) {
            cjuid = storedId("cjuid", Long.MAX_VALUE);
            if (cjuid == null) {
                cjuid = newId();
                storeId("cjuid", cjuid);
            }
        }
        return cjuid;
    }

    /**
     * The id is looked up only while the field is null. A stored id counts only if its time is
     * within SESSION_TIMEOUT; otherwise a new one is made. Either way the row is re-stored, which
     * refreshes its time.
     */
    public synchronized String CM_getCjsid() {
        if (cjsid == null) {
            cjsid = storedId("cjsid", SESSION_TIMEOUT);
            if (cjsid == null) {
                cjsid = newId();
            }
            storeId("cjsid", cjsid);
        }
        return cjsid;
    }

    public void firePageview(String pageId, String categoryId, String searchTerm, String searchResults, String attributes, String extraFields) {
        fire("pageview", "pi", pageId, "cg", categoryId, "se", searchTerm, "sr", searchResults, "at", attributes, "ex", extraFields);
    }

    public void fireProductview(String pageId, String productId, String productName, String categoryId, String attributes) {
        fire("productview", "pi", pageId, "pr", productId, "pm", productName, "cg", categoryId, "at", attributes);
    }

    public void fireShopAction5(String productId, String productName, String quantity, String basePrice, String categoryId, String currencyCode, String attributes) {
        fire("shopaction5", "pr", productId, "pm", productName, "qt", quantity, "bp", basePrice, "cg", categoryId, "cc", currencyCode, "at", attributes);
    }

    public void fireElement(String elementId, String elementCategory, String attributes) {
        fire("element", "eid", elementId, "ecat", elementCategory, "at", attributes);
    }

    public void fireRegistration(String customerId, String email, String city, String state, String zipcode, String attributes) {
        fire("registration", "cd", customerId, "em", email, "ct", city, "sa", state, "zp", zipcode, "at", attributes);
    }

    /**
     * Stores the tag with the common fields and the given name/value pairs, then sends what is
     * pending on the sender thread.
     */
    private synchronized void fire(String tagType, String... fields) {
        String session = CM_getCjsid();
        // Re-storing the id on every tag makes the stored time mark the last tag, so the 30-minute
        // window counts from the latest activity.
        storeId("cjsid", session);
        StringBuilder query = new StringBuilder();
        append(query, "tid", tagType);
        append(query, "ci", clientId);
        append(query, "an", appName);
        append(query, "uid", CM_getCjuid());
        append(query, "sid", session);
        append(query, "ts", String.valueOf(System.currentTimeMillis()));
        // Fields are read as name/value pairs, and a trailing odd name is ignored. For example,
        // fireElement("e1", null, "x") adds "&eid=e1&at=x", because the null category is dropped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            append(query, fields[i], fields[i + 1]);
        }
        ContentValues values = new ContentValues();
        values.put("query", query.toString());
        // The row is inserted before sendPending is queued, so the drain always finds this tag.
        db.insert("tags", null, values);
        sender.execute(sendPending);
    }

    private static void append(StringBuilder query, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        try {
            // Only the value is URL-encoded, with "a b" becoming "a+b". The "&" is left out before
            // the first pair.
            query.append(query.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return true once the host has answered the tag (any answer but a server error)
     */
    private boolean send(String query) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + host + "/tag?" + query).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status below 500, including 404, counts as answered and the row is deleted. Only
            // 5xx answers, or an IOException such as a timeout, keep the tag.
            return conn.getResponseCode() < HttpURLConnection.HTTP_INTERNAL_ERROR;
        } catch (IOException e) {
            Log.d(TAG, "Tag not sent, kept for later: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String storedId(String name, long maxAge) {
        // A row passes only if its time is later than now minus maxAge. With SESSION_TIMEOUT, a
        // session stored 29 minutes ago is found and one stored 31 minutes ago is not.
        Cursor c = db.rawQuery("SELECT value FROM ids WHERE name = ? AND time > ?",
                new String[]{name, String.valueOf(System.currentTimeMillis() - maxAge)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private void storeId(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE overwrites the existing row with the same name, so each id has exactly
        // one current value and time.
        db.insertWithOnConflict("ids", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String newId() {
        // A random UUID with its dashes removed: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
