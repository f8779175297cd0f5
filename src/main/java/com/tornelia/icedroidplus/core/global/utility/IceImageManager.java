/*
 * Wraps one lazily built Picasso instance, backed by an OkHttp client with a size-bounded disk
 * cache, and offers calls that fetch, prefetch, show or save remote images. Each method that loads
 * through Picasso first calls init, which builds the client once and reuses any Picasso singleton
 * already set. Requests for image views are shaped by the view's scale type, and a transformation
 * downsamples them to the view's size with calculateInSampleSize; switchers get a Target that
 * downsamples the same way. Videos stream in the background into the app cache, tracked by URL in
 * a shared pending map, while saved pictures are written to external pictures storage.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tornelia.android.widget.PicassoImageSwitcher;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

public class IceImageManager {
    /**
     * Created by the synchronized getInstance on first use and never cleared.
     */
    private static IceImageManager mInstance;
    /**
     * Video downloads in flight, keyed by URL; getOrCacheMedia adds an entry before starting one,
     * and the request removes its own entry when it ends, whether or not the download worked.
     */
    private final Map<String, ImageCacheRequest> mPendingRequests = Collections.synchronizedMap(new HashMap<String, ImageCacheRequest>());
    /**
     * The targets of images being saved to external storage, by URL. Picasso calls them on the main
     * thread.
     */
    private final Map<String, Target> mSaveTargets = new HashMap<>();
    private static final String TAG = "IceImageManager";
    /**
     * Upper and lower bounds that calculateDiskCacheSize clamps the OkHttp disk cache to.
     */
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024; // 100MB
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB

    /**
     * Null until init runs; every loading call reads it only after calling init, or after checking
     * that it is already set.
     */
    private Picasso mPicasso;
    /**
     * Used only to read the image_bg theme colour for the default placeholder.
     */
    private IceThemeUtils mTheme = new IceThemeUtils();

    /**
     * Synchronized so that concurrent first calls still create a single manager.
     */
    public static synchronized IceImageManager getInstance() {
        if (mInstance == null) {
            mInstance = new IceImageManager();
        }
        return mInstance;
    }

    /**
     * Initializes Picasso if it hasn't already been. Configures the cache and threading.
     */
    private synchronized void init(Context context) {
        // The method is synchronized, so only one thread builds the client; later calls skip
        // straight past this block.
        if (mPicasso == null) {
            try {
                // configure the cache
                File cacheDir = createDefaultCacheDir(context);
                // The cache lives in a TAG-named folder under the app cache directory, sized from
                // that folder's file system.
                long diskCacheSize = calculateDiskCacheSize(cacheDir);
                // Connects time out after 10 seconds, reads and writes after 60 seconds each.
                final OkHttpClient client = new OkHttpClient.Builder()
                        .cache(new Cache(cacheDir, diskCacheSize))
                        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .addInterceptor(chain -> {
                            // On Android O and later the thread id, narrowed to int and made
                            // non-negative, is set as the TrafficStats tag for the thread doing
                            // the network call.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                int threadId = (int) Thread.currentThread().getId();
                                TrafficStats.setThreadStatsTag(threadId < 0 ? threadId * -1 : threadId);
                            }
                            Request request = chain.request();
                            Response response = chain.proceed(request);
                            // A response that is not successful is closed and the same request is
                            // sent once more; that second response is returned as is, whether it
                            // succeeds or not.
                            if (response.isSuccessful()) {
                                return response;
                            } else {
                                // retry the request once on failure
                                response.close();
                                return chain.proceed(request);
                            }
                        })
                        .build();

                // configure picasso
                final Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext())
                        .downloader(new OkHttp3Downloader(client));

                // setSingletonInstance throws IllegalStateException when a singleton is already
                // set; it is caught below, and this manager then uses that existing instance,
                // which does not have this client.
                Picasso.setSingletonInstance(builder.build());
            } catch (IllegalStateException e) {
                // the Picasso singleton instance has already been set
            }
            // Picasso.get returns whichever singleton is now in place.
            mPicasso = Picasso.get();
        }
    }

    /**
     * Creates the default cache directory.
     *
     * @param context a context
     * @return A File for the cache directory
     */
    private static File createDefaultCacheDir(Context context) {
        // mkdirs' result is ignored; if creation fails, the OkHttp Cache is still given this path.
        File cache = new File(context.getApplicationContext().getCacheDir(), TAG);
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Attempts to calculate the size for the disk cache as half of the total space, limited to a min of 5MB and
     * a max of 100MB.
     */
    private static long calculateDiskCacheSize(File dir) {
        // Fallback used when StatFs rejects the path.
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Half the total size of the file system; a 16 GB volume gives 8 GB, clamped down to
            // 100 MB, and an 8 MB volume gives 4 MB, raised to 5 MB.
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 2;
        } catch (IllegalArgumentException ignored) {
        }

        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * Ensures the {@link com.squareup.picasso.Picasso} instance is set up and returns it.
     *
     * @param context a valid app context
     * @return {@link com.squareup.picasso.Picasso} singleton instance
     */
    public Picasso picasso(Context context) {
        init(context);
        return mPicasso;
    }

    /**
     * Blocks until the image is downloaded and decoded, as Picasso's get does, so it belongs off
     * the main thread; returns null on bad input or an IOException.
     */
    public Bitmap getRemoteImage(Context context, String imageUrl) {
        // A null context is accepted once Picasso is built, because init then returns without
        // touching the context.
        if ((context == null && mPicasso == null) || Utility.isStringNullOrEmpty(imageUrl))
            return null;

        Bitmap bitmap = null;
        init(context);

        try {
            // NO_STORE keeps this bitmap out of Picasso's memory cache.
            bitmap = mPicasso.load(imageUrl).memoryPolicy(MemoryPolicy.NO_STORE).get();
        } catch (IOException e) {
            IceLogger.d(TAG, "unable to connect to: " + imageUrl);
        }

        return bitmap;
    }

    /**
     * Downloads the image into Picasso's caches without showing it, so a later load can be served
     * from there; bad input reports onError with a null exception.
     */
    public void cacheImage(Context context, String imageUrl, Callback cb) {
        if ((context == null && mPicasso == null) || Utility.isStringNullOrEmpty(imageUrl)) {
            if (cb != null)
                cb.onError(null);

            return;
        }

        init(context);
        mPicasso.load(imageUrl).priority(Picasso.Priority.NORMAL).fetch(cb);
    }

    public void loadImage(Context context, String imageUrl, ImageView imageView) {
        loadImage(context, imageUrl, imageView, false);
    }

    /**
     * Shows the image in an ImageSwitcher; an empty URL leaves the switcher as it is and reports
     * nothing.
     */
    public void loadImage(Context context, String imageUrl, final ImageSwitcher imageSwitcher) {
        if (context == null) {
            return;
        }
        init(context);
        if (!Utility.isStringNullOrEmpty(imageUrl)) {

            Target target;
            // A PicassoImageSwitcher is itself a Picasso Target and receives the bitmap directly.
            if (imageSwitcher instanceof PicassoImageSwitcher) {
                target = (PicassoImageSwitcher) imageSwitcher;
            } else {

                target = new Target() {
                    private Bitmap mBitmap;

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try{
                            if (bitmap != null) {
                                if (!bitmap.isRecycled()) {
                                    // The switcher's size at the moment the bitmap arrives is the
                                    // target size for downsampling.
                                    int width = imageSwitcher.getWidth();
                                    int height = imageSwitcher.getHeight();
                                    IceLogger.d(TAG, "Destination width: " + width + "Destination height: " + height);

                                    // The bitmap is re-encoded as lossless PNG and then decoded
                                    // again with a sample size; the bounds fields are filled from
                                    // the bitmap rather than by a bounds-only decode.
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] byteArray = stream.toByteArray();
                                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                                    bfo.inJustDecodeBounds = true;
                                    bfo.outHeight = bitmap.getHeight();
                                    bfo.outWidth = bitmap.getWidth();
                                    // For example, a 1600x1200 bitmap into a 200x200 switcher
                                    // gives a sample size of 4 and a 400x300 result.
                                    bfo.inSampleSize = calculateInSampleSize(bfo, width, height);
                                    bfo.inJustDecodeBounds = false;
                                    // Kept in a field so that recycle can free it if a later load
                                    // through this target fails.
                                    mBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, bfo);

                                    // Any exception while re-encoding or setting the drawable is
                                    // caught below and only logged.
                                    imageSwitcher.setImageDrawable(new BitmapDrawable(context.getResources(), mBitmap));
                                }
                            }
                        }catch(Exception e){
                            IceLogger.e(TAG, "Unable to show the image", e);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception ex, Drawable errorDrawable) {
                        // A failed load frees the last bitmap this target decoded.
                        recycle();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    private void recycle() {
                        if (mBitmap != null && !mBitmap.isRecycled()) {
                            mBitmap.recycle();
                            mBitmap = null;
                            System.gc();
                        }
                    }
                };
                // Picasso holds its target weakly, so the switcher keeps it.
                imageSwitcher.setTag(target);
            }

            // With no fade and no placeholder the switcher keeps its current image until the new
            // one arrives.
            mPicasso.load(imageUrl)
                    .noFade()
                    .noPlaceholder()
                    .into(target);
        }
    }

    /**
     * Uses the given colour as a flat placeholder, with no fade.
     */
    public void loadImage(Context context, String imageUrl, ImageView imageView, int backGroundColor) {
        loadImage(context, imageUrl, imageView, false, backGroundColor);
    }

    public void loadImage(Context context, String imageUrl, ImageView imageView, boolean fade) {
        if (context == null) {
            return;
        }
        // Without a colour, the placeholder is the theme's image_bg colour; a null context returns
        // before the theme is read.
        loadImage(context, imageUrl, imageView, fade, mTheme.getStyleColor(context, R.attr.image_bg));
    }

    public void loadImage(Context context, String imageUrl, ImageView imageView, boolean fade, int backGroundColor) {
        // The colour is wrapped in a ColorDrawable placeholder, with no callback.
        loadImage(context, imageUrl, imageView, fade, new ColorDrawable(backGroundColor), null);
    }

    public void loadImage(Context context, String imageUrl, ImageView imageView, boolean fade, Drawable placeholderDrawable) {
        loadImage(context, imageUrl, imageView, fade, placeholderDrawable, null);
    }

    /**
     * Asynchronously loads the image identified by imageUrl into the imageView using this manager's settings.
     *
     * @param context    the context
     * @param imageUrl   the url
     * @param imageView  image view to target
     * @param fade       set to true to fade the image, otherwise leave false for no fade
     * @param placeholder the background to show while loading or if the url is empty
     * @param callback   notified of success or failure, may be null
     */
    public void loadImage(Context context, String imageUrl, ImageView imageView, boolean fade, Drawable placeholder, final Callback callback) {
        // A missing context is reported through the callback rather than thrown.
        if (context == null) {
            if (callback != null)
                callback.onError(new IllegalArgumentException("Context is null"));
            return;
        }

        init(context);
        if (!Utility.isStringNullOrEmpty(imageUrl)) {

            // NO_STORE keeps the decoded result out of Picasso's memory cache, so each load
            // decodes again.
            final RequestCreator creator = mPicasso.load(imageUrl)
                    .placeholder(placeholder)
                    .memoryPolicy(MemoryPolicy.NO_STORE);

            if (!fade) {
                creator.noFade();
            }

            // fit() makes Picasso wait for the view's layout and resize to its bounds; any other
            // scale type loads the full image before the transformation.
            if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                creator.centerCrop().fit();
            } else if (imageView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
                creator.centerInside().fit();
            } else if (imageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
                creator.fit();
            }

            // 200 pixels stands in for each side the view has not been measured on yet.
            int height = 200;
            int width = 200;
            if(imageView.getHeight()>0)
                height = imageView.getHeight();
            if(imageView.getWidth()>0)
                width = imageView.getWidth();
            final int imgWidth = width;
            final int imgHeight = height;
            // The transformation downsamples the loaded bitmap by a power of two toward the view's
            // size, using the same PNG round trip as the switcher target.
            creator.transform(new Transformation() {

                @Override
                public Bitmap transform(Bitmap source) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    source.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                    bfo.inJustDecodeBounds = true;
                    bfo.outHeight = source.getHeight();
                    bfo.outWidth = source.getWidth();
                    bfo.inSampleSize = calculateInSampleSize(bfo, imgWidth, imgHeight);
                    bfo.inJustDecodeBounds = false;
                    // Picasso requires a transformation that returns a new bitmap to recycle its
                    // input. Recycling happens only after the PNG bytes are taken, so the decode
                    // below does not depend on source.
                    source.recycle();
                    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, bfo);
                }

                @Override
                public String key() {
                    // A fresh random key on each call means Picasso never matches this result to
                    // an earlier transformed one.
                    return UUID.randomUUID().toString();
                }
            });
            try {
                IceLogger.d(TAG, "Image being loaded: " + imageUrl);
                // An exception thrown by into itself is only logged; the callback is not told of
                // it.
                creator.into(imageView,callback);
            } catch (Exception e) {
                IceLogger.e(TAG, "Image has failed to load");
            }
        } else {
            // An empty URL shows the placeholder straight away and reports an error to the
            // callback.
            imageView.setImageDrawable(placeholder);
            if (callback != null)
                callback.onError(new IllegalArgumentException("URL is null"));
        }
    }

    /* --------------------- CACHE ---------------------- */

    public void loadVideo(Context context, String videoUrl, VideoView videoView) {
        // The first call for a URL starts a background download and streams from the network; once
        // the file exists, later calls play it from disk.
        final File videoFile = getOrCacheMedia(context, videoUrl);
        if (videoFile != null) {
            videoView.setVideoPath(videoFile.getAbsolutePath());
        } else {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
    }

    public Bitmap convertPictureToBitmap(Picture picture) {
        // Bitmap.createBitmap throws if the picture's width or height is not positive.
        Bitmap retBitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        canvas.drawPicture(picture);
        return retBitmap;
    }

    /**
     * Receives the file that a download or save wrote to.
     */
    public interface OnImageCachedListener {
        void imageCached(File cachedImage);
    }

    /**
     * Returns the cached file only if it already exists; otherwise it starts a download unless one
     * for the URL is pending, and returns null.
     */
    private File getOrCacheMedia(Context context, String requestUrl) {
        File cacheFile = null;

        if (!Utility.isStringNullOrEmpty(requestUrl)) {
            // The file is named by the URL's last path segment, so URLs ending in the same segment
            // map to the same file.
            cacheFile = new File(context.getCacheDir().getPath() + "/" + Uri.parse(requestUrl).getLastPathSegment());
            if (!cacheFile.exists()) {
                if (mPendingRequests.get(requestUrl) == null) {
                    final ImageCacheRequest request = new ImageCacheRequest(requestUrl, cacheFile, mPendingRequests);
                    mPendingRequests.put(requestUrl, request);
                    request.executeRequest();
                }
                // Null even after starting a download, so the caller uses the network this time.
                cacheFile = null;
            }
        }

        return cacheFile;
    }

    /**
     * Saves the image to the app's external pictures folder; an existing file is reported at once
     * on the calling thread, and a new one is reported from a pool thread after it is written.
     */
    public void writeMediaToExternalGlobalStorage(final Context context, final String requestUrl, final OnImageCachedListener listener) {
        if (!Utility.isStringNullOrEmpty(requestUrl)) {
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), Uri.parse(requestUrl).getLastPathSegment());
            if (!file.exists()) {
                // Drops any unfinished save started earlier for the same URL, since each load is
                // tagged with its URL.
                picasso(context).cancelTag(requestUrl);
                picasso(context).load(requestUrl).tag(requestUrl).noFade().noPlaceholder().into(new Target() {
                    {
                        // Picasso holds its target weakly, so the target is kept until its load
                        // ends; a later call for the URL replaces the one it cancels.
                        mSaveTargets.put(requestUrl, this);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        mSaveTargets.remove(requestUrl);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // Removed before writing, so the map holds only targets still waiting on
                        // Picasso.
                        mSaveTargets.remove(requestUrl);
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try (FileOutputStream out = new FileOutputStream(file)) {
                                    // Files named .png are written as PNG and all others as JPEG,
                                    // both at quality 90.
                                    if (file.getName().toLowerCase(Locale.US).endsWith(".png")) {
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    } else {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    }
                                    // Closed before the listener runs so the file is complete when
                                    // it is read; the second close from try-with-resources does no
                                    // harm.
                                    out.close();

                                    if (listener != null) {
                                        listener.imageCached(file);
                                    }
                                } catch (Throwable t) {
                                    IceLogger.e(TAG, "Unable to cache an image", t);
                                    // A failed write deletes the partial file, and the listener is
                                    // not called.
                                    file.delete();
                                }
                            }
                        });
                    }
                });
            } else {
                if (listener != null) {
                    listener.imageCached(file);
                }
            }
        }
    }

    /* --------------------- ASYNC TASKS ---------------------- */


    /**
     * Used to hold {@link android.os.AsyncTask} information for a cache request
     */
    private static class ImageCacheRequest {
        public String requestUrl;
        public File cacheFile;
        /**
         * The manager's pending map, from which this request removes its own URL when it finishes.
         */
        public Map<String, ImageCacheRequest> pendingRequests;
        /**
         * The start and end times are used only to log how long the download took.
         */
        public DateTime cacheStart;
        public DateTime cacheEnd;

        public ImageCacheRequest(String requestUrl, File cacheFile, Map<String, ImageCacheRequest> pendingRequests) {
            this.requestUrl = requestUrl;
            this.cacheFile = cacheFile;
            this.pendingRequests = pendingRequests;
        }

        public void executeRequest() {
            executeRequest(null);
        }

        /**
         * Downloads requestUrl into cacheFile on the shared AsyncTask pool; the listener, if any,
         * runs on the main thread and is handed cacheFile whether or not the download worked.
         */
        public void executeRequest(final OnImageCachedListener listener) {
            AsyncTask task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    IceLogger.d(TAG, "caching media: " + requestUrl);
                    cacheStart = DateTime.now();
                    // The response streams into a part file that takes cacheFile's name only once
                    // complete, so a partial download is never taken as cached.
                    File partFile = new File(cacheFile.getPath() + ".part");
                    try {
                        URL url = new URL(requestUrl);
                        try (InputStream urlStream = url.openConnection().getInputStream();
                             FileOutputStream fos = new FileOutputStream(partFile)) {
                            int byteRead;
                            byte[] data = new byte[1024];
                            // Copies the response in 1 KB chunks until read returns -1 at end of
                            // stream.
                            while ((byteRead = urlStream.read(data)) != -1) {
                                fos.write(data, 0, byteRead);
                            }
                        }
                        // Runs only after try-with-resources has closed both streams, so the whole
                        // body is on disk before the rename.
                        partFile.renameTo(cacheFile);
                    } catch (MalformedURLException mue) {
                        IceLogger.e(TAG, "invalid url: " + requestUrl);
                    } catch (IOException ioe) {
                        IceLogger.e(TAG, "failed caching: " + requestUrl);
                        partFile.delete();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    cacheEnd = DateTime.now();
                    // Elapsed time in seconds; for example, 2500 ms is logged as 2.5s.
                    IceLogger.d(TAG, Double.toString((double) ((cacheEnd.getMillis() - cacheStart.getMillis())) / 1000f) + "s to cache media: " + requestUrl);
                    // Removing the entry lets a later getOrCacheMedia call start a new download if
                    // the file is still missing.
                    pendingRequests.remove(requestUrl);
                    if (listener != null) {
                        listener.imageCached(cacheFile);
                    }
                }

            };

            // run on the shared thread pool
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Picks the largest power of two that keeps both halved dimensions, divided by it, at least
     * the requested size; an image already within both limits gets 1. For 1600x1200 into 200x200,
     * halves are 800 and 600, and the loop doubles through 2 and 4, then stops because 600 / 4 =
     * 150 is below 200, returning 4.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        IceLogger.d(TAG, "Calculating sample size with height: " + reqHeight + "and width:" + reqWidth + ". OPtions " +
                "height: " + height + "and options width: " + width);
        // Only an image larger than the request in either dimension is downsampled at all.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        IceLogger.d(TAG, "New sample size is " + inSampleSize);
        return inSampleSize;
    }
}
