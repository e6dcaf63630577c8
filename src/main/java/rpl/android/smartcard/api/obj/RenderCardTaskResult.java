/*
 * Holds two bitmaps, front and back; either may stay null.
 */
package rpl.android.smartcard.api.obj;

import android.graphics.Bitmap;

public class RenderCardTaskResult {
    public Bitmap CardFront;
    public Bitmap CardBack;
}
