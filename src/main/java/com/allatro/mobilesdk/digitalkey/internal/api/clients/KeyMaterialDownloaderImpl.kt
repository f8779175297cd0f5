package com.allatro.mobilesdk.digitalkey.internal.api.clients

import okhttp3.OkHttpClient

/**
 * Downloads the key material; its calls run on this client.
 */
internal class KeyMaterialDownloaderImpl(val okHttpClient: OkHttpClient)
