/*
 * Holds the app's display texts as one JSON object that load fills from an asset and get reads by
 * section, then key. Until a load succeeds every lookup gives the empty string, as descriptions
 * starts as an empty object.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's display texts by section and key, from assets/ice_descriptions.json.
 */
public class IceDescriptions {
    private static final String TAG = "IceDescriptions";
    private static final String FILE = "ice_descriptions.json";
    private static JSONObject descriptions = new JSONObject();

    public static synchronized void load(Context context) {
        try (InputStream in = context.getApplicationContext().getAssets().open(FILE)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int read;
            // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
            while ((read = in.read(data)) != -1) {
                buffer.write(data, 0, read);
            }
            // Replaced only after the whole file parses, so a bad or missing file leaves the
            // earlier texts in place.
            descriptions = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            IceLogger.e(TAG, "Unable to load " + FILE, e);
        }
    }

    public static String get(String section, String key) {
        JSONObject texts = descriptions.optJSONObject(section);
        // A missing section or key gives the empty string; a number or boolean comes back as its
        // text.
        return texts != null ? texts.optString(key, "") : "";
    }
}
