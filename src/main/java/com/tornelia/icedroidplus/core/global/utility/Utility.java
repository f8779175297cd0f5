/*
 * Shared helpers: a null-or-empty string test, a tablet check from the screen layout size, and a
 * blocking JSON POST over one shared OkHttp client. post turns a reply into a ServiceResponse of
 * HTTP code and body text, and an I/O failure into code 0 with a null body.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.content.res.Configuration;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Utility {
    private static final String TAG = "Utility";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every post, so its connection pool is reused; a connect gives up after 10
     * seconds and a read after 60.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static boolean isStringNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isTabletDevice(Context context) {
        // Masking keeps only the size bits of screenLayout, so LARGE and XLARGE screens both count
        // as tablets.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Posts the JSON body to the ICS service and blocks until the reply is read.
     */
    public static ServiceResponse post(String url, String json) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // try-with-resources closes the response after the body has been read into a string, which
        // releases the connection.
        try (Response response = client.newCall(request).execute()) {
            return new ServiceResponse(response.code(), response.body() != null ? response.body().string() : null);
        } catch (IOException | IllegalArgumentException e) {
            IceLogger.e(TAG, "Post failed: " + url, e);
            // 0 is never an HTTP status, so it marks that no reply was read at all.
            return new ServiceResponse(0, null);
        }
    }
}
