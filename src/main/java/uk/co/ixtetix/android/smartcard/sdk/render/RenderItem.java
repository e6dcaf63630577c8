/*
 * A public-field holder for one render item, keyed by CardRenderItemID, with its type string,
 * placement, size, draw order and optional image, font, colour, alignment and data settings.
 */
package uk.co.ixtetix.android.smartcard.sdk.render;

import java.util.UUID;

public class RenderItem
{
    public UUID CardRenderItemID;
    public String RenderType;
    public String CardSchemeTypeName;
    public char Action;
    // Position
    public int X;
    public int Y;
    // Size
    public int Width;
    public int Height;
    public int DisplayOrder;
    public boolean IsBackground;
    public String Transparency;

    public UUID CardRenderImageID;

    public String Name;
    public boolean IsFront;
    public boolean IsPrintable;
    public String Font;
    public String FontStyles;
    /**
     * Integer rather than int lets FontSize and Thickness be null when unset.
     */
    public Integer FontSize;
    public String Colour;
    public String HAlign;
    public String VAlign;
    public String DataField;
    public String DataConditions;
    public String FillColour;
    public Integer Thickness;
    public String Data;
}
