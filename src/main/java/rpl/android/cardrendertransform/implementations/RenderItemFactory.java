/*
 * Builds one drawable item from a render item definition and the card's data: a text item, an
 * image item or a rectangle item, or null when nothing should be drawn. Create parses the render
 * type and checks the definition's data conditions against the card fields. It then takes text or
 * image content either from a named card field or from the definition itself. Text items get
 * defaults for colour, font and size, plus case changes from the font styles. Image bytes come
 * from hex text in a card field or from a Base64 image in the supplied image list.
 */
package rpl.android.cardrendertransform.implementations;

import android.util.Base64;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import rpl.android.cardrendertransform.enumerations.EnumCardRenderItemType;
import rpl.android.cardrendertransform.enumerations.EnumRenderItemHorizontalAlignment;
import rpl.android.cardrendertransform.enumerations.EnumRenderItemVerticalAlignment;
import rpl.android.cardrendertransform.models.CardRenderImage;
import rpl.android.cardrendertransform.models.CardRenderImageItem;
import rpl.android.cardrendertransform.models.CardRenderItem;
import rpl.android.cardrendertransform.models.CardRenderRectangleItem;
import rpl.android.cardrendertransform.models.CardRenderTextItem;

public class RenderItemFactory
{
    /**
     * Each pair of hex digits becomes one byte, so "0A-1B" becomes "0A1B" and then bytes 0x0A and
     * 0x1B; dashes are removed only when the third character is a dash.
     */
    public static byte[] ConvertHexStringToByteArray(String hexByteText)
    {
        if (StringUtils.isEmpty(hexByteText)) return null;

        // Accept dash separated hex such as "0A-1B-2C"
        if (hexByteText.length() > 2 && hexByteText.charAt(2) == '-') { hexByteText = hexByteText.replace("-", ""); }

        int len = hexByteText.length();

        // This check runs after dash removal, so "0A-1B" (five characters) passes as four.
        if (len % 2 != 0) return null;

        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2)
        {
            // The high digit is shifted left four bits and the low digit added: "1B" gives 1*16+11
            // = 27.
            data[i / 2] = (byte) ((Character.digit(hexByteText.charAt(i), 16) << 4) + Character.digit(hexByteText.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * Returns null when an input is missing, the render type is unknown, the conditions fail, or
     * the needed text or image data is absent.
     */
    public static Object Create(CardRenderItem cardRenderItem, HashMap<String, String> cardDataFields, List<CardRenderImage> cardRenderImages)
    {
        if (cardRenderItem == null || cardDataFields == null) return null;

        EnumCardRenderItemType renderType = parseRenderType(cardRenderItem.RenderType);

        if (renderType == null) return null;

        // Conditions are checked before any content lookup, so a failing item never reads its data
        // field or images.
        if (!CardDataConditions.Meets(cardRenderItem.DataConditions, cardDataFields)) return null;

        switch (renderType)
        {
            case TEXT:
            case MULTI_TEXT:
            {
                String displayValue = getDataValue(cardRenderItem, cardDataFields, renderType);

                // Null means the named card field is absent; a definition with no data field
                // yields its static text or an empty string instead.
                if (displayValue == null) return null;

                displayValue = normalizeText(displayValue);

                return createTextItem(cardRenderItem, displayValue);
            }

            case IMAGE:
            {
                byte[] imageData = getImageBytes(cardRenderItem, cardRenderImages, cardDataFields);

                if (imageData == null) return null;

                return createImageItem(cardRenderItem, imageData);
            }

            case RECTANGLE:
            {
                return createRectangleItem(cardRenderItem);
            }
        }

        // Reached for any parsed type that has no case in the switch.
        return null;
    }

    private static CardRenderTextItem createTextItem(CardRenderItem definition, String displayValue)
    {
        EnumRenderItemHorizontalAlignment horizontalAlignment = parseHorizontalAlignment(definition.HAlign);

        EnumRenderItemVerticalAlignment verticalAlignment = parseVerticalAlignment(definition.VAlign);

        // This ignores case, as parseRenderType does.
        if (definition.RenderType.equalsIgnoreCase(EnumCardRenderItemType.MULTI_TEXT.toString()))
        {
            displayValue = extractMultiTextContent(displayValue);
        }

        // Style flags are found by substring in the lowercased style text, so "Bold,Italics" sets
        // both, and missing styles count as none.
        String styles = definition.FontStyles == null ? "" : definition.FontStyles;

        styles = styles.toLowerCase();

        CardRenderTextItem textItem = new CardRenderTextItem();

        textItem.FriendlyName = definition.Name;

        textItem.X = definition.X;

        textItem.Y = definition.Y;

        textItem.Width = definition.Width;

        textItem.Height = definition.Height;

        textItem.Text = displayValue == null ? "" : displayValue;

        textItem.Color = definition.Colour == null ? "000000" : definition.Colour;

        textItem.Font = definition.Font == null ? "Arial" : definition.Font;

        textItem.FontSize = definition.FontSize == null ? 16 : definition.FontSize;

        textItem.Bold = styles.contains("bold");

        textItem.Italics = styles.contains("italics");

        textItem.Underlined = styles.contains("underlined");

        textItem.HAlign = horizontalAlignment;

        textItem.VAlign = verticalAlignment;

        textItem.DisplayOrder = definition.DisplayOrder;

        // If both "toupper" and "tolower" appear, toupper wins, and the change applies after any
        // multi-text extraction.
        if (styles.contains("toupper"))
        {
            textItem.Text = textItem.Text.toUpperCase();
        }

        else if (styles.contains("tolower"))
        {
            textItem.Text = textItem.Text.toLowerCase();
        }

        return textItem;
    }

    private static String normalizeText(String displayValue)
    {
        if (displayValue == null) return null;

        return displayValue;
    }

    /**
     * A blank data field means static text from Data, or empty if that is null; otherwise the
     * field name is lowercased before lookup, so only lowercase card field keys can match.
     */
    private static String getDataValue(CardRenderItem definition, HashMap<String, String> cardDataFields, EnumCardRenderItemType renderType)
    {
        String dataSource = definition.DataField;

        String staticData = definition.Data;

        if (StringUtils.isBlank(dataSource))
        {
            return staticData == null ? "" : staticData;
        }

        String key = dataSource.toLowerCase();

        if (!cardDataFields.containsKey(key)) return null;

        return cardDataFields.get(key);
    }

    private static CardRenderImageItem createImageItem(CardRenderItem cardRenderItem, byte[] imageData)
    {
        if (imageData == null) return null;

        CardRenderImageItem imageItem = new CardRenderImageItem();

        imageItem.FriendlyName = cardRenderItem.Name;

        imageItem.X = cardRenderItem.X;

        imageItem.Y = cardRenderItem.Y;

        imageItem.Width = cardRenderItem.Width;

        imageItem.Height = cardRenderItem.Height;

        imageItem.ImageData = imageData;

        imageItem.DisplayOrder = cardRenderItem.DisplayOrder;

        imageItem.IsBackground = cardRenderItem.IsBackground;

        imageItem.Transparency = cardRenderItem.Transparency;

        return imageItem;
    }

    /**
     * Unlike text items, no defaults are applied: colour, fill colour and thickness are copied as
     * given.
     */
    private static CardRenderRectangleItem createRectangleItem(CardRenderItem definition)
    {
        if (definition == null) return null;

        CardRenderRectangleItem rectangleItem = new CardRenderRectangleItem();

        rectangleItem.FriendlyName = definition.Name;

        rectangleItem.X = definition.X;

        rectangleItem.Y = definition.Y;

        rectangleItem.Width = definition.Width;

        rectangleItem.Height = definition.Height;

        rectangleItem.DisplayOrder = definition.DisplayOrder;

        rectangleItem.Color = definition.Colour;

        rectangleItem.FillColour = definition.FillColour;

        rectangleItem.Thickness = definition.Thickness;

        return rectangleItem;
    }

    /**
     * Returns the first image whose ID equals the given one, decoded from Base64 with flags 0;
     * null when there is no ID, no list or no match.
     */
    private static byte[] findImageData(UUID imageId, List<CardRenderImage> cardRenderImages)
    {
        if (cardRenderImages == null || imageId == null) return null;

        for (CardRenderImage image : cardRenderImages)
        {
            if (image.CardRenderImageID.equals(imageId))
            {
                return Base64.decode(image.Data, 0);
            }
        }

        return null;
    }

    /**
     * With no data field, the image comes from the supplied image list by the definition's image
     * ID; otherwise the lowercased card field holds the image as hex text.
     */
    private static byte[] getImageBytes(CardRenderItem definition, List<CardRenderImage> cardRenderImages, HashMap<String, String> cardDataFields)
    {
        String dataSource = definition.DataField;

        if (StringUtils.isBlank(dataSource))
        {
            return findImageData(definition.CardRenderImageID, cardRenderImages);
        }

        String key = dataSource.toLowerCase();

        if (!cardDataFields.containsKey(key)) return null;

        return ConvertHexStringToByteArray(cardDataFields.get(key));
    }

    // Joins "}{" separated entries with "~" and takes the content between "[{" and "}]"
    private static String extractMultiTextContent(String displayValue)
    {
        if (StringUtils.isEmpty(displayValue)) return displayValue;

        displayValue = displayValue.replace("}{", "~");

        int start = displayValue.indexOf("[{");

        int stop = displayValue.indexOf("}]");

        // For example, "[{a}{b}]" becomes "[{a~b}]", start is 0 and stop is 5, giving "a~b";
        // without both markers in order, the joined text is returned whole.
        if (stop >= start && start >= 0 && stop > 0)
        {
            int startPos = start + 2;

            displayValue = displayValue.substring(startPos, stop);
        }

        return displayValue;
    }

    /**
     * Matches the constants' text ignoring case; null or unmatched input gives null, which makes
     * Create skip the item.
     */
    private static EnumCardRenderItemType parseRenderType(String renderType)
    {
        if (renderType == null) return null;

        EnumCardRenderItemType[] values = EnumCardRenderItemType.values();

        for (EnumCardRenderItemType value : values)
        {
            if (renderType.equalsIgnoreCase(value.toString()))
            {
                return value;
            }
        }

        return null;
    }

    /**
     * Unlike the render type, an unknown or null alignment falls back to NotSet instead of
     * dropping the item.
     */
    private static EnumRenderItemHorizontalAlignment parseHorizontalAlignment(String value)
    {
        if (value == null) return EnumRenderItemHorizontalAlignment.NotSet;

        EnumRenderItemHorizontalAlignment[] values = EnumRenderItemHorizontalAlignment.values();

        for (EnumRenderItemHorizontalAlignment align : values)
        {
            if (value.equalsIgnoreCase(align.toString()))
            {
                return align;
            }
        }

        return EnumRenderItemHorizontalAlignment.NotSet;
    }

    /**
     * Uses the same case-insensitive matching as the horizontal parser, with NotSet as the
     * fallback.
     */
    private static EnumRenderItemVerticalAlignment parseVerticalAlignment(String value)
    {
        if (value == null) return EnumRenderItemVerticalAlignment.NotSet;

        EnumRenderItemVerticalAlignment[] values = EnumRenderItemVerticalAlignment.values();

        for (EnumRenderItemVerticalAlignment align : values)
        {
            if (value.equalsIgnoreCase(align.toString()))
            {
                return align;
            }
        }

        return EnumRenderItemVerticalAlignment.NotSet;
    }
}
