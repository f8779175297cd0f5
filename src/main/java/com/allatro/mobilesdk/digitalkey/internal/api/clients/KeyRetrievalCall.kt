package com.allatro.mobilesdk.digitalkey.internal.api.clients

import okhttp3.Request
import okhttp3.Response

/**
 * A call responsible for retrieving the key material by downloading it
 * from its url.
 */
internal class KeyRetrievalCall(
    private val keyRetrievalUrl: String,
    private val downloader: KeyMaterialDownloaderImpl,
) : () -> Response {
    override operator fun invoke(): Response {
        val request = Request.Builder().url(keyRetrievalUrl).get().build()
        // Runs synchronously and blocks the caller, who must close the Response; non-2xx statuses
        // are returned, not thrown.
        return downloader.okHttpClient.newCall(request).execute()
    }
}
