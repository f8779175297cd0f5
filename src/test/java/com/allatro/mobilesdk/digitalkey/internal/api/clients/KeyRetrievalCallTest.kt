/*
 * Tests KeyRetrievalCall against a local mock server that serves two queued replies in order. The
 * first call gets the body text, and the second gets the 404 reply itself as its response.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import java.net.InetAddress

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.Assert.assertEquals
import org.junit.Test

class KeyRetrievalCallTest {

    @Test
    fun getReturnsTheKeyMaterialAndA404ComesBackAsTheResponse() {
        MockWebServer().use { server ->
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            server.enqueue(MockResponse().setBody("key-material-1"))
            server.enqueue(MockResponse().setResponseCode(404))
            val downloader = KeyMaterialDownloaderImpl(OkHttpClient())

            KeyRetrievalCall(server.url("/keys/1").toString(), downloader)().use { assertEquals("key-material-1", it.body()!!.string()) }
            // takeRequest returns the first recorded request, so this checks the call made for
            // /keys/1.
            val request = server.takeRequest()
            assertEquals("GET", request.method)
            assertEquals("/keys/1", request.path)

            KeyRetrievalCall(server.url("/keys/2").toString(), downloader)().use { assertEquals(404, it.code()) }
        }
    }
}
