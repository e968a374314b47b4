/*
 * Singleton that loads the error code table from an app asset on first use and keeps it in memory.
 * init must be given a Context before getErrorCodes is called, or getErrorCodes throws. The JSON
 * is read line by line and parsed by Gson into a map from group name to a map from error key to
 * ErrorCode. That map is held through a soft reference, so the garbage collector may drop it, and
 * the next call then reads and parses the asset again.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.Map;

public enum ErrorCodesHelper {

    INSTANCE;

    private Context context;
    /**
     * Starts with no referent, so the first getErrorCodes call triggers a load.
     */
    private SoftReference<Map<String, Map<String, ErrorCode>>> errorCodesCache = new SoftReference<Map<String, Map<String, ErrorCode>>>(null);

    public void init(Context context) {
        // A null context is rejected here instead of failing later in ensureValidState.
        if (context == null) {
            throw new IllegalStateException("ErrorCodesHelper should not be initialised more than once");
        }
        this.context = context;
    }

    private void ensureValidState() {
        if (context == null) {
            throw new IllegalStateException("ErrorCodesHelper should be initialized prior use (at app start)");
        }
    }

    private String getJsonPath() {
        return "www/default/json/ErrorCodes.json";
    }

    public Map<String, Map<String, ErrorCode>> getErrorCodes() {
        ensureValidState();
        // Checked on every call because the referent can be cleared at any time under memory
        // pressure.
        if (errorCodesCache.get() == null) {
            errorCodesCache = new SoftReference<Map<String, Map<String, ErrorCode>>>(parseErrorCodesJson(getJsonPath()));
        }
        return errorCodesCache.get();
    }

    private Map<String, Map<String, ErrorCode>> parseErrorCodesJson(String jsonFilePath) {
        return parse(readErrorCodesFromFile(jsonFilePath));
    }

    private Map<String, Map<String, ErrorCode>> parse(String errorCodesJson) {
        Gson gson = new Gson();
        // The anonymous subclass captures the nested generic type, which a plain class literal
        // cannot express.
        TypeToken<Map<String, Map<String, ErrorCode>>> token = new TypeToken<Map<String, Map<String, ErrorCode>>>() {
        };
        Type type = token.getType();
        return gson.fromJson(errorCodesJson, type);
    }

    private String readErrorCodesFromFile(String jsonFilePath) {
        String json = null;
        try {

            InputStream inputStream = context.getAssets().open(jsonFilePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8));
            String ls = System.getProperty("line.separator");
            StringBuilder fb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    fb.append(line);
                    // A separator follows every line, including the last, so the text always ends
                    // with one.
                    fb.append(ls);
                }
            } finally {
                reader.close();
            }
            json = fb.toString();
        } catch (IOException e) {
            Log.d("Homebase", "error parsing file ErrorCodes", e);
        }
        return json;
    }
}
