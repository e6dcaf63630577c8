/*
 * Mutable holder of one text item: its box, text, font settings, style flags, alignments and draw
 * order, all as public fields with no checks.
 */
package rpl.android.cardrendertransform.models;

import rpl.android.cardrendertransform.enumerations.EnumRenderItemHorizontalAlignment;
import rpl.android.cardrendertransform.enumerations.EnumRenderItemVerticalAlignment;

public class CardRenderTextItem {
    public String FriendlyName;
    public int X;
    public int Y;
    public int Width;
    public int Height;
    public String Text;
    public String Color;
    public String Font;
    public int FontSize;
    public boolean Bold;
    public boolean Italics;
    public boolean Underlined;
    /**
     * HAlign and VAlign start as null, not NotSet, until assigned.
     */
    public EnumRenderItemHorizontalAlignment HAlign;
    public EnumRenderItemVerticalAlignment VAlign;
    public int DisplayOrder;
}
