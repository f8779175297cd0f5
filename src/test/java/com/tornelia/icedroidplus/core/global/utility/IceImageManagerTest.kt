/*
 * Tests IceImageManager's image, bitmap-saving and video loads against a MockWebServer on the
 * loopback address. The server is started when each test instance is built and shut down after
 * each test. Each test serves a generated 40x30 all-red PNG, so results can be checked by pixel
 * color. NATIVE graphics mode makes the PNG encoding, decoding and getPixel work on real pixel
 * data. Loads finish asynchronously, so each check polls with waitFor.
 */
package com.tornelia.icedroidplus.core.global.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.VideoView

import com.squareup.picasso.Callback
import com.tornelia.icedroidplus.core.waitFor

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IceImageManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port; server.url() builds URLs that carry it.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val images = IceImageManager.getInstance()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Turns Picasso's Callback into a return value by polling until one of the two callbacks has
     * set result. The result is "success", or "error: " plus the exception message.
     */
    private fun load(url: String, view: ImageView, placeholder: ColorDrawable): String {
        var result: String? = null
        images.loadImage(context, url, view, false, placeholder, object : Callback {
            override fun onSuccess() { result = "success" }
            override fun onError(e: Exception?) { result = "error: ${e?.message}" }
        })
        waitFor { result != null }
        return result!!
    }

    private fun servePng() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png.toByteArray())))
    }

    @Test
    fun loadImageShowsTheImageServedAfterOneFailedResponseAndAnEmptyUrlThePlaceholder() {
        // Responses are served in order: a 500 first, then the PNG. So success with a red pixel
        // shows the load asked again after the failure.
        server.enqueue(MockResponse().setResponseCode(500).setBody("busy"))
        servePng()
        val view = ImageView(context)
        val placeholder = ColorDrawable(Color.GRAY)

        assertEquals("success", load(server.url("/menu.png").toString(), view, placeholder))
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        assertEquals(Color.RED, bitmap.getPixel(0, 0))

        // An empty URL fails with "URL is null" and leaves the exact placeholder instance in the
        // view.
        assertEquals("error: URL is null", load("", view, placeholder))
        assertSame(placeholder, view.drawable)
    }

    @Test
    fun twoLoadsOfOneUrlIntoPlainImageSwitchersBothShowABitmapThatIsNotRecycled() {
        servePng()
        val url = server.url("/switcher.png").toString()
        // Each switcher makes plain ImageViews and is laid out at the PNG's 40x30 size.
        val switchers = List(2) { ImageSwitcher(context).apply { setFactory { ImageView(context) }; layout(0, 0, 40, 30) } }
        switchers.forEach { switcher ->
            images.loadImage(context, url, switcher)
            // A collection forced while the load is in flight checks that the pending load
            // survives it and still reaches the switcher.
            System.gc()
            waitFor { (switcher.currentView as ImageView).drawable != null }
        }
        // Both switchers load the same URL, so they may show a shared bitmap; neither shown bitmap
        // may be recycled.
        switchers.forEach { assertFalse(((it.currentView as ImageView).drawable as BitmapDrawable).bitmap.isRecycled) }
    }

    @Test
    fun anImageSavedToExternalStorageIsWrittenAlsoWhenGarbageIsCollectedDuringItsLoad() {
        servePng()
        var saved: File? = null
        images.writeMediaToExternalGlobalStorage(context, server.url("/saved.png").toString()) { saved = it }
        System.gc()
        waitFor { saved != null }
        val png = saved!!.readBytes()
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.size).getPixel(0, 0))
    }

    @Test
    fun loadVideoCachesTheFileAndThenPlaysItFromTheCacheButNotABrokenDownload() {
        // The first response sends its body in 4-byte chunks and drops the connection partway,
        // giving a broken download. The second sends the full 11 bytes.
        server.enqueue(MockResponse().setChunkedBody("video bytes", 4).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        server.enqueue(MockResponse().setBody("video bytes"))
        val url = server.url("/media/welcome.mp4").toString()
        val video = VideoView(context)

        images.loadVideo(context, url, video)
        // With nothing cached yet, the view plays straight from the URL.
        assertEquals(url, shadowOf(video).videoURIString)
        // Calls are repeated until the server sees a second request. This shows the broken
        // download was not kept as a finished file, and the view still streams meanwhile.
        waitFor { images.loadVideo(context, url, video); server.requestCount == 2 }
        assertEquals(url, shadowOf(video).videoURIString)

        val cached = File(context.cacheDir, "welcome.mp4")
        // The cache file is named after the URL's last path segment; "video bytes" is 11 bytes
        // long.
        waitFor { cached.length() == 11L }
        images.loadVideo(context, url, video)
        assertEquals(cached.absolutePath, shadowOf(video).videoPath)
        assertEquals("video bytes", cached.readText())
        // The count still at 2 shows that playing from the cache made no new request.
        assertEquals(2, server.requestCount)
    }
}
