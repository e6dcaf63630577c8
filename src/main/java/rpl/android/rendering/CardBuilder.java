/*
 * Composes a card bitmap in fixed layers on one shared canvas: the scaled background clipped to
 * rounded corners, then image items in display order, then rectangle items, then text items, so
 * each later layer paints over the earlier ones. The image, rectangle and text stages each run in
 * their own try block. An exception in any of them ends drawing and returns the scaled background
 * without the layers, and a background that cannot be decoded or scaled makes the result null.
 * Text is split into lines, shrunk until it fits its box, then aligned within it.
 */
package rpl.android.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rpl.android.cardrendertransform.enumerations.EnumRenderItemHorizontalAlignment;
import rpl.android.cardrendertransform.enumerations.EnumRenderItemVerticalAlignment;
import rpl.android.cardrendertransform.models.CardRenderData;
import rpl.android.cardrendertransform.models.CardRenderImageItem;
import rpl.android.cardrendertransform.models.CardRenderRectangleItem;
import rpl.android.cardrendertransform.models.CardRenderTextItem;

public class CardBuilder {

    /**
     * One line of a text item, with its measured size and its drawing position; Y is the text
     * baseline, because drawText draws at the baseline.
     */
    private static class TextDisplayItem {

        String DisplayText;
        float X;
        float Y;

        float Width;
        float Height;
    }

    /**
     * Radius for rounded corners.
     */
    private static final int CORNER_RADIUS = 16;

    /**
     * Builds a card bitmap from a given card render object.
     */
    public static Bitmap DrawCard(Context context, CardRenderData cardRenderData) {

        Bitmap background = null;

        try {
            Bitmap decoded = ImageFromByteArray(cardRenderData.BackgroundImage.ImageData);
            background = Bitmap.createScaledBitmap(decoded, cardRenderData.BackgroundImage.Width, cardRenderData.BackgroundImage.Height, false);
        } catch (Exception ex) {
            // background is assigned only after both decode and scale succeed, so this returns
            // null; undecodable data makes decodeByteArray return null, and scaling it then
            // throws.
            return background;
        }

        Bitmap resizedBitmap = null;
        Canvas canvas;

        try {
            resizedBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(resizedBitmap);

            Paint paint = new Paint();

            Rect rect = new Rect(0, 0, background.getWidth(), background.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Starts from a fully transparent canvas, so pixels outside the rounded rectangle stay
            // transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);

            // The grey rounded rectangle is only a mask: with SRC_IN, the background is kept only
            // where this shape was drawn, which cuts its corners away.
            canvas.drawRoundRect(rectF, 12.0f, 12.0f, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(background, rect, rect, paint);

            // sort by display order
            Collections.sort(cardRenderData.CardRenderImageItems, new Comparator<CardRenderImageItem>() {
                @Override
                public int compare(CardRenderImageItem cardRenderImageItem, CardRenderImageItem otherItem) {

                    // Orders items by ascending DisplayOrder, so higher orders are drawn later and
                    // on top; Collections.sort is stable, so equal orders keep their list order.
                    // The caller's list is reordered in place.
                    if (cardRenderImageItem.DisplayOrder == otherItem.DisplayOrder) { return 0; }
                    return cardRenderImageItem.DisplayOrder < otherItem.DisplayOrder ? -1 : 1;

                }
            });

            // image items
            for (CardRenderImageItem item : cardRenderData.CardRenderImageItems) {

                Bitmap bitmap = ImageFromByteArray(item.ImageData);
                // The source rectangle passed to drawBitmap is null, so the whole image is
                // stretched to fill this box.
                Rect dstRect = new Rect(item.X, item.Y, item.X + item.Width, item.Y + item.Height);

                if (!StringUtils.isBlank(item.Transparency)) {

                    // pixels matching the "R,G,B" transparency colour become transparent
                    try {
                        // "255,0,255" becomes [255, 0, 255]. Bad numbers, or fewer than three
                        // values, throw before setPixels runs; that exception is swallowed and the
                        // image is drawn unchanged.
                        List<String> transparentColourList = Arrays.asList(item.Transparency.split(","));
                        List<Integer> transparentColourIntensityList = new ArrayList<>();
                        for (String intensityValue : transparentColourList) {
                            transparentColourIntensityList.add(Integer.valueOf(intensityValue));
                        }

                        int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
                        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        for (int i = 0; i < pixels.length; ++i) {
                            // Only fully opaque pixels of exactly that colour match; a pixel with
                            // any other alpha is kept.
                            if (pixels[i] == Color.argb(255, transparentColourIntensityList.get(0), transparentColourIntensityList.get(1), transparentColourIntensityList.get(2))) {
                                pixels[i] = Color.TRANSPARENT;
                            }
                        }
                        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                    } catch (Exception ex) {
                    }
                }

                try {
                    canvas.drawBitmap(bitmap, null, dstRect, null);
                } catch (Exception ex) {
                    return background;
                }
            }

        } catch (Exception ex) {
            return background;
        }

        // rectangle items
        try {

            for (CardRenderRectangleItem rectItem : cardRenderData.CardRenderRectangleItems) {

                int x = rectItem.X;
                int y = rectItem.Y;
                int width = rectItem.Width;
                int height = rectItem.Height;

                // A stroke is centred on its edge, so at the left edge the rectangle is moved in
                // by half the thickness and narrowed by the full thickness. With thickness 4 and
                // width 100, x becomes 2 and width 96, and the stroke then covers 0 to 100. Only
                // an edge at 0 gets this inset.
                if (x == 0) { if (rectItem.Thickness != null) {

                    x = rectItem.Thickness / 2;
                    width = rectItem.Width - rectItem.Thickness;
                }}

                if (y == 0) { if (rectItem.Thickness != null) {

                    y = rectItem.Thickness / 2;
                    height = rectItem.Height - rectItem.Thickness;
                }}

                Paint paint = new Paint();
                // A filled rectangle takes its fill colour, an outline its outline colour.
                paint.setColor(Color.parseColor("#" + (rectItem.FillColour == null ? rectItem.Color : rectItem.FillColour).replace("#", "")));
                if (rectItem.Thickness != null) { paint.setStrokeWidth(rectItem.Thickness); }
                paint.setStyle(rectItem.FillColour == null ? Paint.Style.STROKE : Paint.Style.FILL);

                canvas.drawRect(new Rect(x, y, x + width, y + height), paint);
            }

        } catch (Exception ex) {
            return background;
        }

        // text items
        try {

            for (CardRenderTextItem cardRenderTextItem : cardRenderData.CardRenderTextItems) {

                List<TextDisplayItem> textDisplayItems = new ArrayList<>();

                // "~" separates lines, so "A~B" draws two lines.
                String[] displayText = cardRenderTextItem.Text.split("~");

                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#" + cardRenderTextItem.Color.replace("#","")));
                paint.setTypeface(GetFontStyle(cardRenderTextItem));
                paint.setTextSize(Point2Pixel(context, cardRenderTextItem.FontSize));

                float pos = 0.0f;
                float maxLabelWidth = 0.0f;
                float totalDisplayHeight = 0.0f;

                Rect bounds = new Rect();
                // Every line advances by the same height: the height of "8" times 1.3, whatever
                // glyphs the line holds. An "8" 20 px high gives 26 px lines, so three lines total
                // 78.
                paint.getTextBounds("8", 0, 1, bounds );
                float lineHeight = bounds.height() * 1.3f;

                for (String text : displayText) {

                    TextDisplayItem textDisplayItem = new TextDisplayItem();
                    textDisplayItem.DisplayText = text;

                    Rect textBounds = new Rect();
                    paint.getTextBounds(textDisplayItem.DisplayText, 0, textDisplayItem.DisplayText.length(), textBounds);

                    textDisplayItem.Width = paint.measureText(textDisplayItem.DisplayText);
                    textDisplayItem.Height = textBounds.height();

                    if (textDisplayItem.Width > maxLabelWidth) {
                        maxLabelWidth = textDisplayItem.Width;
                    }

                    totalDisplayHeight += lineHeight;

                    textDisplayItem.X = cardRenderTextItem.X;
                    // The first baseline sits one line height below Y, so the first line's glyphs
                    // fall inside the box.
                    textDisplayItem.Y = cardRenderTextItem.Y + totalDisplayHeight;

                    textDisplayItems.add(textDisplayItem);
                }

                // decrease text size if exceeding width or height
                if (cardRenderTextItem.Width > 0 && cardRenderTextItem.Height > 0) {

                    // Takes one pixel off the text size each pass and re-measures every line,
                    // until the widest line and the summed line heights both fit; the paint keeps
                    // the final size for drawing.
                    while (maxLabelWidth > cardRenderTextItem.Width || totalDisplayHeight > cardRenderTextItem.Height) {

                        paint.setTextSize(paint.getTextSize() - 1);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds("8", 0, 1, bounds2);
                        lineHeight = bounds2.height() * 1.3f;

                        maxLabelWidth = 0.0f;
                        totalDisplayHeight = 0.0f;

                        for (TextDisplayItem textDisplayItem : textDisplayItems) {

                            Rect textBounds = new Rect();
                            paint.getTextBounds(textDisplayItem.DisplayText, 0, textDisplayItem.DisplayText.length(), textBounds);

                            textDisplayItem.Width = paint.measureText(textDisplayItem.DisplayText);
                            textDisplayItem.Height = textBounds.height();

                            if (textDisplayItem.Width > maxLabelWidth) {
                                maxLabelWidth = textDisplayItem.Width;
                            }

                            totalDisplayHeight += lineHeight;

                            textDisplayItem.X = cardRenderTextItem.X;
                            textDisplayItem.Y = cardRenderTextItem.Y + totalDisplayHeight;
                        }
                    }

                    for (TextDisplayItem textDisplayItem : textDisplayItems) {

                        if (cardRenderTextItem.HAlign.equals(EnumRenderItemHorizontalAlignment.Middle)) {

                            // Centres the line: a 150 px line in a 200 px box starts 25 px in.
                            textDisplayItem.X = cardRenderTextItem.X + (cardRenderTextItem.Width - textDisplayItem.Width) / 2.0f;

                        } else if (cardRenderTextItem.HAlign.equals(EnumRenderItemHorizontalAlignment.Right)) {

                            textDisplayItem.X = cardRenderTextItem.X + (cardRenderTextItem.Width - textDisplayItem.Width);

                        } else {

                            textDisplayItem.X = cardRenderTextItem.X;
                        }

                        // pos counts line heights, so the nth line's baseline lies n line heights
                        // below the top of the text block.
                        pos += lineHeight;

                        if (cardRenderTextItem.VAlign.equals(EnumRenderItemVerticalAlignment.Middle)) {

                            // Adds half the spare height above the block: a 100 px box holding 78
                            // px of lines starts the block 11 px down, so the first baseline is at
                            // Y + 11 + 26.
                            textDisplayItem.Y = (cardRenderTextItem.Y + (cardRenderTextItem.Height - totalDisplayHeight) / 2.0f) + pos;

                        } else if (cardRenderTextItem.VAlign.equals(EnumRenderItemVerticalAlignment.Bottom)) {

                            textDisplayItem.Y = (cardRenderTextItem.Y + (cardRenderTextItem.Height - totalDisplayHeight)) + pos;

                        } else {

                            textDisplayItem.Y = cardRenderTextItem.Y + pos;
                        }
                    }
                }

                for (TextDisplayItem textDisplayItem : textDisplayItems) {

                    canvas.drawText(textDisplayItem.DisplayText, 0, textDisplayItem.DisplayText.length(), textDisplayItem.X, textDisplayItem.Y, paint);
                }
            }

        } catch (Exception ex) {
            return background;
        }

        // The composed bitmap is returned only when all three layers were drawn without an
        // exception.
        return resizedBitmap;
    }

    /**
     * Returns a typeface based on the style flags of the CardRenderTextItem.
     */
    private static Typeface GetFontStyle(CardRenderTextItem cardRenderTextItem) {

        // Bold is checked first, so an item flagged both bold and italic gets only the bold style.
        if (cardRenderTextItem.Bold) {

            return Typeface.create(cardRenderTextItem.Font, Typeface.BOLD);
        }

        if (cardRenderTextItem.Italics) {

            return Typeface.create(cardRenderTextItem.Font, Typeface.ITALIC);
        }

        if (cardRenderTextItem.Underlined) {

            // not implemented
        }

        return Typeface.create(cardRenderTextItem.Font, Typeface.NORMAL);
    }

    /**
     * Returns a mutable bitmap image from a given array of bytes.
     */
    private static Bitmap ImageFromByteArray(byte[] ImageData) {

        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        // The bitmap must be mutable, because the transparency step rewrites its pixels in place
        // with setPixels.
        myOptions.inMutable = true;
        return BitmapFactory.decodeByteArray(ImageData, 0, ImageData.length, myOptions);
    }

    /**
     * Converts point size to pixels.
     */
    private static float Point2Pixel(Context context, int size) {

        context.getResources().getDisplayMetrics();
        // Converts at 96 pixels per 72 points in integer arithmetic: 12 pt gives 16 px, and 10 pt
        // gives 960 / 72, truncated to 13.
        return size * 96 / 72;
    }
}
