/*
 * Decodes an image from a Uri into a Bitmap in two passes: a bounds-only read that learns its
 * size, then a pixel read at the smallest power-of-two subsampling that keeps both sides within
 * maxW and maxH.
 */
package com.melvodex.nface.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class DecodeUtils {

    /**
     * Reads the image at uri through the ContentResolver, subsampled by a power of two so that it
     * fits within maxW x maxH. Returns null when it can't be read.
     */
    public static Bitmap decode(Context context, Uri uri, int maxW, int maxH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            // Integer division; example: a 3200x200 image with maxW 800 tries 3200, 1600, then
            // 800, which no longer exceeds the limit, so inSampleSize ends at 4.
            while (options.outWidth / options.inSampleSize > maxW
                    || options.outHeight / options.inSampleSize > maxH) {
                options.inSampleSize *= 2;
            }
            // The first stream was consumed and closed, so a fresh one is opened for the pixel
            // pass.
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
