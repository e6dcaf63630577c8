/*
 * Plain holder of one image item's position, size, bytes, draw order and flags, all public fields.
 */
package rpl.android.cardrendertransform.models;

public class CardRenderImageItem {
    public String FriendlyName;
    public int X;
    public int Y;
    public int Width;
    public int Height;
    public byte[] ImageData;
    public int DisplayOrder;
    public boolean IsBackground;
    public String Transparency;
}
