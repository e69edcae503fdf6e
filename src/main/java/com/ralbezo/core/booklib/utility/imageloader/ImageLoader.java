/*
 * Shows a downloaded image in an ImageView. When memorycache is on, the image goes through a
 * process-wide map from URL to bitmap that every loader with memorycache on shares.
 */
package com.ralbezo.core.booklib.utility.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the network into views in the background. With memorycache on, each image is
 * fetched once and kept for later views.
 */
public class ImageLoader {
    /**
     * Static, so all instances read and write one map; a bitmap is added only after a successful
     * decode.
     */
    private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private final boolean memorycache;

    public ImageLoader(Context ctx, boolean memorycache) {
        this.memorycache = memorycache;
    }

    public void loadImage(final String url, final ImageView view) {
        // A cache hit sets the bitmap at once and starts no task.
        Bitmap cached = memorycache ? cache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                // Any failure to open, read or decode the stream yields null.
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result leaves the view as it was and caches nothing, so the next call for
                // this URL tries the download again.
                if (bitmap != null) {
                    if (memorycache) {
                        cache.put(url, bitmap);
                    }
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
