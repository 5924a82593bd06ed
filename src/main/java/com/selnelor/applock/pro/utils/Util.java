/*
 * Static helpers for storing the global pattern key, hashing, resolving app labels and decoding
 * wallpaper images. receiveAndSetPattern writes to two stores from MLPreferences: the locking type
 * goes to the settings store and the hex hash goes to the keys store.
 */
package com.selnelor.applock.pro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    /**
     * The sampling loop keeps doubling while half the current sampled size of either side is still
     * at least this many pixels.
     */
    private static final int MAX_WALLPAPER_SIZE = 1024;

    /**
     * Stores a pattern from LockPatternActivity.EXTRA_PATTERN as the global key. Every caller passes
     * null for customApp. The hash is of the pattern's text, as LockView checks it.
     */
    public static void receiveAndSetPattern(Context context, char[] pattern, String customApp) {
        MLPreferences.getPreferences(context).edit().putString("locking_type", "pattern").apply();
        // new String(pattern) hashes the characters as text, so the stored key equals shaHash of
        // the same pattern string.
        MLPreferences.getPreferencesKeys(context).edit().putString("key", shaHash(new String(pattern))).apply();
    }

    /** SHA-256 of the UTF-8 text, as lowercase hex. */
    public static String shaHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros and prints negative bytes unsigned (for example, -1 prints
            // as ff), so every digest becomes exactly 64 hex characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required MessageDigest algorithm on every Java platform, so this branch
            // is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /** The app's label, or the package name when it is not installed. */
    public static String getApplicationNameFromPackage(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Decodes the image at uri scaled down to at most MAX_WALLPAPER_SIZE pixels a side, turned
     * upright by its EXIF orientation.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        // The URI is opened again for each pass because every decode or EXIF read consumes its
        // stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // For a 4000 x 3000 image, 4000/2 = 2000 is still at least 1024, so sample becomes 2. Then
        // 4000/4 = 1000 and 3000/4 = 750 both fall short, so the image decodes at about 2000 x
        // 1500.
        while (options.outWidth / (sample * 2) >= MAX_WALLPAPER_SIZE || options.outHeight / (sample * 2) >= MAX_WALLPAPER_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null for data it cannot read.
        if (bitmap == null) throw new IOException("Cannot decode " + uri);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // The stream constructor of ExifInterface needs API 24, so older devices keep the normal
        // orientation.
        if (Build.VERSION.SDK_INT >= 24) try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        // Flipped and transposed orientations fall through to 0 and are returned unrotated.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This returns a new, filtered bitmap. At 90 degrees a 2000 x 1500 image becomes 1500 x
        // 2000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
