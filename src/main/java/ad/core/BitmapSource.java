/*
 * Exposes a main bitmap and a default bitmap to image consumers.
 */
package ad.core;

import android.graphics.Bitmap;

/**
 * Bitmap Holder
 *
 */
public interface BitmapSource
{
    Bitmap getBitmap();
    Bitmap getDefaultBitmap();
}
