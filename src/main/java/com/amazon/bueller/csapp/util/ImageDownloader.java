/*
 * Downloads images over HTTP, scales them and either writes them as PNG files or shows them in an
 * ImageView, all on AsyncTask background threads. Callers must call initialize once before
 * getInstance returns a usable object. A worker task follows redirects, decodes into a bitmap
 * taken from a small shared pool, resizes, compresses to the local path, then returns its bitmaps
 * to the pool and reports success to a callback on the UI thread. Both task types may first
 * rewrite the URL to request specific dimensions from two known image hosts.
 */
package com.amazon.bueller.csapp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

/**
 * Utility class for downloading images and resizing them.
 *
 */
@TargetApi(11)
public class ImageDownloader {

  /**
   * Fixed size requested in the rewritten URL by setImageViewFromUrl, which has no size arguments
   * of its own.
   */
  private static final int DEFAULT_MAX_IMAGE_WIDTH_FOR_URL_HACK = 600;
  private static final int DEFAULT_MAX_IMAGE_HEIGHT_FOR_URL_HACK = 600;
  /**
   * Set only by initialize; getInstance returns null until then.
   */
  private static ImageDownloader sInstance = null;
  private static final int MAX_BITMAP_POOL_SIZE = 4;
  /**
   * Recycled bitmaps shared by every worker task on every thread, so each access locks on the list
   * itself.
   */
  private static LinkedList<Bitmap> sBitmapPool = new LinkedList<Bitmap>();

  private final File mCacheDirectory;

  public interface ImageDownloadCallback {
    void downloadFinished(boolean succeeded);
  }

  /**
   * Only logs when uninitialized and still returns null, so callers must check the result.
   */
  public static ImageDownloader getInstance() {
    if (sInstance == null) {
      Logger.e(ImageDownloader.class, "Image Downloader not initalized! Returning null!");
    }
    return sInstance;
  }

  /**
   * A second call is ignored, so the first cache directory stays in use.
   */
  public static void initialize(Context context, String cacheDir) {
    if (sInstance == null) {
      sInstance = new ImageDownloader(context, new File(cacheDir));
    } else {
      Logger.e(ImageDownloader.class, "Image Downloader already initalized!");
    }
  }

  /**
   * The object is built even if the directory cannot be created; writes into it will then fail per
   * task.
   */
  private ImageDownloader(Context context, File cacheDir) {
    mCacheDirectory = cacheDir;

    if ((!mCacheDirectory.exists()) && (! mCacheDirectory.mkdirs())) {
      Logger.e(ImageDownloader.class, "Image Downloader cannot create cache directory!");
    }
  }

  /**
   * Deletes only the directory's direct entries; File.delete fails on non-empty subdirectories,
   * which are left in place. listFiles returns null when the directory is missing.
   */
  public void clearImageCache() {
    if (mCacheDirectory.listFiles() != null) {
      for (File f : mCacheDirectory.listFiles()) {
        f.delete();
      }
    }
  }

  public void downloadImage(String url, String localPath, int maxWidth, int targetHeight,
      ImageDownloadCallback callback, boolean immediate) {
    // The serial executor runs these tasks one at a time in submission order, while the other
    // overload shares the thread pool.
    if (immediate) {
      new ImageCacheWorkerTask(url, localPath, maxWidth, targetHeight, callback)
      .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    } else {
      downloadImage(url, localPath, maxWidth, targetHeight, callback);
    }
  }

  public void downloadImage(String url, String localPath, int maxWidth, int targetHeight,
      ImageDownloadCallback callback) {
    new ImageCacheWorkerTask(url, localPath, maxWidth, targetHeight, callback)
    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void setImageViewFromUrl(String imageUrl, ImageView iv) {
    new DownloadImageTask(iv)
    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
  }

  /* Helper classes and asynctasks below this line */

  private final static class URLHacks {
    /**
     * Example: with 600 and 600, a matching URL ending in "/img.jpg" becomes
     * ".../img_SX600_SY600_.jpg"; other hosts and unparsable authorities come back unchanged.
     */
    public static String insertDimensions(String imageUrl, int maxWidth, int maxHeight) {
      // For Amazon and IMDb hosts, insert the requested dimensions before the
      // file extension of the image URL.
      Uri uri = Uri.parse(imageUrl);
      if ((uri != null) && (uri.getAuthority() != null)) {
        String authority = uri.getAuthority().toLowerCase(Locale.US);
        if (authority.contains("amazon.com") || authority.contains("imdb.com")) {
          int dotIndex = imageUrl.lastIndexOf(".");
          String begin = imageUrl.substring(0, dotIndex);
          String end = imageUrl.substring(dotIndex);

          imageUrl = begin + "_SX" + maxWidth + "_SY" + maxHeight + "_" + end;
        }
      }
      return imageUrl;
    }
  }

  /**
   * Downloads one image to mLocalPath, resized to fit mMaxWidth by mTargetHeight, and reports the
   * result through mCallback.
   */
  private class ImageCacheWorkerTask extends AsyncTask<Void, Void, Boolean> {

    private final String mUrl;
    private final String mLocalPath;
    private final int mMaxWidth;
    private final int mTargetHeight;
    private final ImageDownloadCallback mCallback;

    public ImageCacheWorkerTask(String url, String localPath, int maxWidth, int targetHeight,
        ImageDownloadCallback callback) {
      mMaxWidth = maxWidth;
      mTargetHeight = targetHeight;
      // The dimension-rewritten URL is computed once here, on the calling thread, and used for
      // every request.
      mUrl = URLHacks.insertDimensions(url, mMaxWidth, mTargetHeight);
      mLocalPath = localPath;
      mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      File imageFile = new File(mLocalPath);
      boolean success = true;
      Bitmap bitmap = null;
      Bitmap scaledBitmap = null;

      OutputStream writer = null;
      InputStream reader = null;
      HttpURLConnection urlConnection = null;
      try {
        // Opening the file first truncates or creates it even if the download later fails.
        writer = new BufferedOutputStream(new FileOutputStream(imageFile, false));

        // Follow redirects manually
        urlConnection = (HttpURLConnection) (new URL(mUrl)).openConnection();
        // Each 301 or 302 response is drained and replaced by a new connection to its Location
        // header, until a non-redirect code arrives.
        while (urlConnection.getResponseCode() == HttpStatus.SC_MOVED_PERMANENTLY ||
            urlConnection.getResponseCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
          IOUtils.closeQuietly(urlConnection.getInputStream());
          urlConnection = (HttpURLConnection) (new URL(urlConnection.getHeaderField("Location"))).openConnection();
        }
        reader = new BufferedInputStream(urlConnection.getInputStream());

        // A non-null result means the stream was rewound after reading only the bounds, so the
        // full decode can start from the beginning.
        BitmapFactory.Options opts = readImageSize(reader);
        if (opts != null) {
          // The bitmap matches the image size exactly, so decoding into it with sample size 1 can
          // reuse its memory.
          bitmap = getBitmap(opts.outWidth, opts.outHeight);
          opts = new BitmapFactory.Options();
          opts.inBitmap = bitmap;
          opts.inSampleSize = 1;
          Bitmap returnedBitmap = BitmapFactory.decodeStream(reader, null, opts);
          // Thrown here so the RuntimeException handler below logs it as a decode failure.
          if (returnedBitmap != bitmap) {
            throw new RuntimeException("Error in bitmap recycling logic");
          }
        } else {
          // The stream could not be rewound; reopen the connection and decode directly
          IOUtils.closeQuietly(reader);
          IOUtils.close(urlConnection);
          // The connection is reopened on the final, post-redirect URL and decoded straight into a
          // new bitmap, without the pool.
          urlConnection = (HttpURLConnection) urlConnection.getURL().openConnection();
          reader = new BufferedInputStream(urlConnection.getInputStream());
          bitmap = BitmapFactory.decodeStream(reader);
        }

        if (bitmap != null) {
          scaledBitmap = getResizedBitmap(bitmap);
          scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, writer);
        } else {
          Logger.e(this, "Failed to download image from: " + mUrl);
        }
      } catch (FileNotFoundException fnfe) {
        Logger.e(this, "Unable to write image to disk!", fnfe);
      } catch (ClientProtocolException cpe) {
        Logger.e(this, "Error in HTTP protocol on client.", cpe);
      } catch (IllegalStateException ise) {
        Logger.e(this, "Illegal state in image URL: " + mUrl, ise);
      } catch (IOException ioe) {
        Logger.e(this, "IO exception in image caching. ", ioe);
      } catch (RuntimeException re) {
        Logger.e(this, "Unable to decode image from: " + mUrl, re);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
          if (writer != null) {
            writer.flush();
            writer.close();
          }
        } catch (IOException ie) {
          Logger.e(this, "Error when closing file streams.", ie);
        }

        if (urlConnection != null) {
          IOUtils.close(urlConnection);
        }
        // Both bitmaps go back to the pool once the PNG is written; when no resize happened they
        // are the same object, so it is added only once.
        if (bitmap != null) {
          addBitmapToPool(bitmap);
        }
        if ((scaledBitmap != null) && (scaledBitmap != bitmap)) {
          addBitmapToPool(scaledBitmap);
        }
      }

      // A null scaledBitmap covers every failure path above, because it is set only after a
      // successful decode.
      if (scaledBitmap == null || !imageFile.exists()) {
        Logger.e(this, "Downloading image failed: " + mUrl);
        success = false;
      }

      return success;
    }

    /**
     * If decoding the header reads past the 1024-byte mark, reset throws and null tells the caller
     * to reopen the connection.
     */
    private BitmapFactory.Options readImageSize(InputStream reader) {
      reader.mark(1024);
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(reader, null, opts);
      try {
        reader.reset();
      } catch (IOException ioe) {
        opts = null;
      }
      return opts;
    }

    private Bitmap getBitmap(int width, int height) {
      Bitmap bitmap = bitmapPoolLookup(width, height);
      if (bitmap == null) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }
      return bitmap;
    }

    /**
     * Only an exact width and height match is taken, and it is removed so no other task can hand
     * out the same bitmap concurrently.
     */
    private Bitmap bitmapPoolLookup(int width, int height) {
      Bitmap bitmap = null;
      synchronized (sBitmapPool) {
        ListIterator<Bitmap> iter = sBitmapPool.listIterator();
        while(iter.hasNext()) {
          Bitmap reusableBitmap = iter.next();
          if ((reusableBitmap.getWidth() == width) && (reusableBitmap.getHeight() == height)) {
            bitmap = reusableBitmap;
            iter.remove();
            break;
          }
        }
      }
      return bitmap;
    }

    /**
     * Newest bitmaps go to the front, and past four entries the oldest at the back is dropped.
     */
    private void addBitmapToPool(Bitmap bitmap) {
      synchronized (sBitmapPool) {
        sBitmapPool.addFirst(bitmap);
        if (sBitmapPool.size() > MAX_BITMAP_POOL_SIZE) {
          sBitmapPool.removeLast();
        }
      }
    }

    /**
     * Scales by the smaller of the two ratios, keeping aspect ratio. Example: 1200x800 with limits
     * 600 and 300 gives min(0.5, 0.375), so 450x300; 200x100 gives 3, scaling up to 600x300. An
     * image already at the target height and no wider than the limit is returned as is.
     */
    private Bitmap getResizedBitmap(Bitmap decodedBitmap) {
      Bitmap bitmap = decodedBitmap;
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      if (width > mMaxWidth || height != mTargetHeight) {
        float scale = Math.min(((float) mMaxWidth) / width, ((float) mTargetHeight) / height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        Bitmap scaledBitmap = getBitmap(scaledWidth, scaledHeight);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, width, height);
        Rect dest = new Rect(0, 0, scaledWidth, scaledHeight);
        Canvas canvas = new Canvas();
        canvas.setBitmap(scaledBitmap);
        canvas.drawBitmap(decodedBitmap, src, dest, paint);
        // Detaching the canvas leaves the scaled bitmap free to be pooled later.
        canvas.setBitmap(null);
        bitmap = scaledBitmap;
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // Runs on the UI thread; the callback must not be null.
      mCallback.downloadFinished(result);
    }
  }

  /**
   * Downloads one image at the fixed default size and hands it to an ImageView, an ObjectCallback,
   * or both when set.
   */
  private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView mImageView;
    private ObjectCallback<Bitmap> mCallback;

    public DownloadImageTask(ImageView imageView) {
      mImageView = imageView;
    }

    public DownloadImageTask(ObjectCallback<Bitmap> callback) {
      mCallback = callback;
    }

    protected Bitmap doInBackground(String... imageUrl) {
      String url = URLHacks.insertDimensions(imageUrl[0], DEFAULT_MAX_IMAGE_WIDTH_FOR_URL_HACK,
          DEFAULT_MAX_IMAGE_HEIGHT_FOR_URL_HACK);
      Bitmap bitmap = null;
      try {
        // The stream is closed only on success; an exception from decoding skips the close.
        InputStream in = new java.net.URL(url).openStream();
        bitmap = BitmapFactory.decodeStream(in);
        IOUtils.closeQuietly(in);
      } catch (MalformedURLException m) {
        Logger.e(this, "MalformedURLException when downloading image for image view.", m);
      } catch (IOException e) {
        Logger.e(this, "IOException when downloading image for image view.", e);
      }
      return bitmap;
    }

    /**
     * The view is updated only on success, while the callback also receives null on failure.
     */
    protected void onPostExecute(Bitmap result) {
      if (result != null && mImageView != null) {
        mImageView.setImageBitmap(result);
      }
      if (mCallback != null) {
        mCallback.onCallback(result);
      }
    }
  }

}
