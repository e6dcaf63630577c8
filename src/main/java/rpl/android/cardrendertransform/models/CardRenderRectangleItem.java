/*
 * Mutable holder for a rectangle's box, order and colours; Thickness is boxed, so it may be null.
 */
package rpl.android.cardrendertransform.models;

public class CardRenderRectangleItem {
    public String FriendlyName;
    public int X;
    public int Y;
    public int Width;
    public int Height;
    public int DisplayOrder;
    public String Color;
    public String FillColour;
    public Integer Thickness;
}
