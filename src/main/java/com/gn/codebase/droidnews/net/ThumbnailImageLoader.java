/*
 * Extends Volley's ImageLoader with two listener factories that post-process a downloaded bitmap
 * before showing it. The crop listener scales the image to cover targetWidth×targetHeight, cuts
 * out the centred region of that size, stores it in a static LruCache under the view's tag, and
 * fades the view in. The blur listener copies the bitmap through a memory-mapped file and then
 * averages its pixels in place with stackBlur. The cache and the target size are static, so every
 * listener and loader shares them, and getBitmap and clearCache act on the cache that the latest
 * constructor created.
 */
package com.gn.codebase.droidnews.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.gn.codebase.util.ViewFader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Downloading and caching thumbnails
 */
public class ThumbnailImageLoader extends ImageLoader {
    /**
     * Crop size in pixels, read by every crop listener. It must be positive before a crop listener
     * receives a bitmap, because the scaling divides by it and the crop cuts to it.
     */
    public static int targetWidth;
    public static int targetHeight;
    private static LruCache<String, Bitmap> cache;

    public ThumbnailImageLoader(RequestQueue queue, ImageLoader.ImageCache imageCache) {
        super(queue, imageCache);
        // 2 MB, counted in kilobytes like the entries.
        cache = new LruCache(2 * 1024) {
            protected int bitmapSizeKb(String key, Bitmap value) {
                // Rounds down to whole kilobytes. A 200×150 ARGB_8888 bitmap is 120000 bytes, so
                // it counts as 117 of the 2048 allowed.
                return value.getByteCount() / 1024;
            }

            @Override
            protected int sizeOf(Object key, Object value) {
                return bitmapSizeKb((String) key, (Bitmap) value);
            }
        };
    }

    /**
     * Creates an image listener which scales and center-crops the loaded image to the target size
     * and caches the result under the view's tag.
     *
     * @param imageView       target view
     * @param defaultImageRef image to show during loading
     * @param errorImageRef   image to show if there are errors
     * @return image listener
     */
    public static ImageLoader.ImageListener createCropListener(final ImageView imageView, final int defaultImageRef, final int errorImageRef) {
        return new ImageLoader.ImageListener() {
            String tag;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageRef != 0) {
                    imageView.setImageResource(errorImageRef);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Bitmap bitmap = response.getBitmap();
                    int oldHeight = bitmap.getHeight();
                    int oldWidth = bitmap.getWidth();

                    int newHeight = 0;
                    int newWidth = 0;

                    // Larger than the target: scale down so the image still covers it
                    if (oldWidth >= targetWidth && oldHeight >= targetHeight) {
                        float ratioWidth = (float) oldWidth / targetWidth;
                        float ratioHeight = (float) oldHeight / targetHeight;

                        if (ratioWidth > ratioHeight) {
                            newHeight = targetHeight;
                            newWidth = (oldWidth * targetHeight) / oldHeight;
                        } else {
                            newWidth = targetWidth;
                            newHeight = (oldHeight * targetWidth) / oldWidth;
                        }
                    }  else { // Scale to the bigger ratio
                        // Reached when either side is below the target; the larger enlargement
                        // factor is applied to both sides. A 150×80 image gives 0.67 and 1.25, so
                        // it becomes 187×100, with 187.5 truncated.
                        float ratioW = (float)targetWidth / oldWidth;
                        float ratioH = (float)targetHeight / oldHeight;

                        if (ratioW > ratioH) {
                            newWidth = targetWidth;
                            newHeight = (int)(oldHeight * ratioW);
                        } else {
                            newWidth = (int)(oldWidth * ratioH);
                            newHeight = targetHeight;
                        }
                    }



                    Bitmap croppedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    int x = 0;
                    int y = 0;
                    // The side fitted to the target is kept whole and the other side is centred.
                    // In the two examples, x = (200-100)/2 = 50 and x = (187-100)/2 = 43.
                    if (croppedBitmap.getHeight() == targetHeight) {
                        x = (croppedBitmap.getWidth() - targetWidth) / 2;
                    } else {
                        y = (croppedBitmap.getHeight() - targetHeight) / 2;
                    }

                    croppedBitmap = Bitmap.createBitmap(croppedBitmap, x, y, targetWidth, targetHeight, null, true);

                    // Only tagged views are cached. The tag is cast to String and becomes the key
                    // that getBitmap looks up.
                    if (imageView.getTag() != null) {
                        cache.put((String) imageView.getTag(), croppedBitmap);
                    }

                    imageView.setImageBitmap(croppedBitmap);
                    ViewFader.fadeIn(imageView);
                } else if (defaultImageRef != 0) {
                    tag = (String) imageView.getTag();
                    imageView.setImageResource(defaultImageRef);
                }
            }
        };
    }


    /**
     * Runs passes at distances radius, radius/2 and so on down to 1. Each pass sets every pixel at
     * least i from the border to the mean of its eight neighbours at distance i, leaving out the
     * pixel itself. Because rgb is updated in place, neighbours above and to the left already hold
     * this pass's values. The bitmap must be mutable for setPixels, and the same object is
     * returned.
     */
    private static Bitmap stackBlur(int radius, Bitmap image) {
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        int[] rgb = new int[originalWidth * originalHeight];

        image.getPixels(rgb, 0, originalWidth, 0, 0, originalWidth, originalHeight);

        for (int i = radius; i >= 1; i /= 2) {
            for (int y = i; y < originalHeight - i; y++) {
                for (int x = i; x < originalWidth - i; x++) {
                    int topLeft = rgb[(y - i) * originalWidth + (x - i)]; // Subtract radius, subtract radius rows
                    int topRight = rgb[(y - i) * originalWidth + (x + i)]; // Add radius, subtract radius rows
                    int top = rgb[(y - i) * originalWidth + x];

                    int bottomLeft = rgb[(y + i) * originalWidth + (x - i)]; // Subtract radius, add radius rows
                    int bottomRight = rgb[(y + i) * originalWidth + (x + i)]; // Add radius, add radius rows
                    int bottom = rgb[(y + i) * originalWidth + x];

                    int left = rgb[y * originalWidth + (x - i)]; // Subtract radius
                    int right = rgb[y * originalWidth + (x + i)];
                    // Each channel is masked, summed over eight neighbours and shifted right by 3
                    // to divide by 8. Eight values of at most 0x00ff0000 sum to 0x07f80000, which
                    // fits in an int. The outer masks drop bits the shift pushed below each
                    // channel, and alpha is forced opaque.
                    rgb[y * originalWidth + x] = ((((topLeft & 0x00ff0000) + (topRight & 0x00ff0000) + (top & 0x00ff0000) + (bottomLeft & 0x00ff0000) + (bottomRight & 0x00ff0000) + (bottom & 0x00ff0000) + (left & 0x00ff0000) + (right & 0x00ff0000)) >> 3) & 0x00ff0000) |
                            ((((topLeft & 0x000000ff) + (topRight & 0x000000ff) + (top & 0x000000ff) + (bottomLeft & 0x000000ff) + (bottomRight & 0x000000ff) + (bottom & 0x000000ff) + (left & 0x000000ff) + (right & 0x000000ff)) >> 3) & 0x000000ff) |
                            0xff000000 |
                            ((((topLeft & 0x0000ff00) + (topRight & 0x0000ff00) + (top & 0x0000ff00) + (bottomLeft & 0x0000ff00) + (bottomRight & 0x0000ff00) + (bottom & 0x0000ff00) + (left & 0x0000ff00) + (right & 0x0000ff00)) >> 3) & 0x0000ff00);
                }
            }
        }
        image.setPixels(rgb, 0, originalWidth, 0, 0, originalWidth, originalHeight);
        return image;
    }

    /**
     * Copies the pixels, unchanged, into a temp file mapped read-write and sized at four bytes per
     * pixel. It then reads them into a new mutable bitmap of the same size and config, which
     * stackBlur can write to, and deletes the file.
     */
    private static Bitmap blurViaFile(Context mContext, Bitmap image) {
        File temp = new File(mContext.getFilesDir(), "temp.text");
        temp.getParentFile().mkdirs();
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(temp, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        int width = image.getWidth();
        int height = image.getHeight();
        FileChannel channel = randomAccessFile.getChannel();
        MappedByteBuffer map = null;
        try {
            map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.copyPixelsToBuffer(map);
        image = Bitmap.createBitmap(width, height, image.getConfig());
        ((Buffer) map).position(0);
        image.copyPixelsFromBuffer(map);
        try {
            channel.close();
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        temp.delete();

        return image;
    }

    /**
     * Creates an image listener which shows a blurred copy of the loaded image.
     *
     * @param imageView       target view
     * @param defaultImageRef image to show during loading
     * @param errorImageRef   image to show if there are errors
     * @return image listener
     */
    public static ImageLoader.ImageListener createBlurListener(final ImageView imageView, final int defaultImageRef, final int errorImageRef) {
        return new ImageLoader.ImageListener() {
            String tag;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageRef != 0) {
                    imageView.setImageResource(errorImageRef);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Bitmap viewable = blurViaFile(imageView.getContext(), response.getBitmap());
                    // Radius 2 runs passes at distances 2 and 1; the result is shown but not
                    // cached.
                    viewable = stackBlur(2, viewable);

                    imageView.setImageBitmap(viewable);
                    ViewFader.fadeIn(imageView);
                } else if (defaultImageRef != 0) {
                    tag = (String) imageView.getTag();
                    imageView.setImageResource(defaultImageRef);
                }
            }
        };
    }

    /**
     * Returns the cropped bitmap stored under that view-tag key, or null if it is absent or was
     * evicted.
     */
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    public void clearCache() {
        cache.evictAll();
    }
}
