package velrira.photo.effect.PhotoWrapEffect;

import android.graphics.Bitmap;

/**
 * Hands pictures between screens: sourceBitmap is the picture the next screen opens on,
 * currentBitmap the one being warped, resultBitmap the last one saved.
 */
public class EffectBitmapHolder {
    public static Bitmap sourceBitmap;
    public static Bitmap currentBitmap;
    public static Bitmap resultBitmap;
}
