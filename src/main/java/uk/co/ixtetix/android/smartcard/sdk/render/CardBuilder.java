/*
 * Renders a card bitmap from CardRenderData. The background is decoded and scaled to its declared
 * size, then image items, rectangle items and text items are layered on in that fixed order, so
 * each kind draws over the kinds before it. Within images and within rectangles, DisplayOrder sets
 * the order. Each text item is split into lines, measured with one Paint, shrunk a pixel at a time
 * to fit its box, aligned and drawn. The separate public applyRounding path takes a finished
 * bitmap, rounds its corners, optionally adds a border, and fills the transparent corners with a
 * colour; each step returns a new bitmap and recycles its input.
 */
package uk.co.ixtetix.android.smartcard.sdk.render;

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
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.ixtetix.android.smartcard.sdk.render.transform.enumerations.EnumRenderItemHorizontalAlignment;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.enumerations.EnumRenderItemVerticalAlignment;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderData;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderImageItem;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderRectangleItem;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderTextItem;

public class CardBuilder
{
    /**
     * One measured line of a text item: its text, measured width, bounds height, and a position
     * where X is the left edge and Y is the baseline passed to drawText.
     */
    private static class TextDisplayItem
    {
        String DisplayText;
        float X;
        float Y;
        float Width;
        float Height;
    }

    /**
     * Decodes image bytes into a mutable ARGB_8888 bitmap; BitmapFactory returns null for data it
     * cannot decode, and both callers check for that.
     */
    private static Bitmap ImageFromByteArray(byte[] img)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(img,0,img.length, options);
    }

    /**
     * Returns a new bitmap sized to the declared background Width and Height; as a side effect,
     * the image and rectangle lists in renderData are sorted in place.
     */
    public static Bitmap DrawCard(Context context, CardRenderData renderData)
    {
        Bitmap backgroundBitmap = ImageFromByteArray(renderData.BackgroundImage.ImageData);
        // Undecodable data gives null, and the card is drawn on a blank background.
        if (backgroundBitmap == null)
        {
            backgroundBitmap = Bitmap.createBitmap(renderData.BackgroundImage.Width, renderData.BackgroundImage.Height, Bitmap.Config.ARGB_8888);
        }
        // Unfiltered scaling forces the background, decoded or blank, to exactly the declared
        // size, and that size then sets the size of the whole card.
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, renderData.BackgroundImage.Width, renderData.BackgroundImage.Height, false);

        Bitmap workImage = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workImage);

        Rect destRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        // Using the same rect for source and destination copies the scaled background one to one.
        canvas.drawBitmap(backgroundBitmap, destRect, destRect, null);

        //Render Images
        Collections.sort(renderData.CardRenderImageItems, (o1, o2) ->
                (o1.DisplayOrder == o2.DisplayOrder
                        ? 0
                        : (o1.DisplayOrder < o2.DisplayOrder ? -1 : 1)));

        // The sort above puts images in ascending DisplayOrder, so lower orders draw first and
        // higher ones cover them; Collections.sort is stable, so equal orders keep their list
        // order.
        for (CardRenderImageItem item : renderData.CardRenderImageItems)
        {
            Bitmap image = ImageFromByteArray(item.ImageData);
            if (image != null)
            {
                // With a null source rect, drawBitmap stretches the whole image into this box at
                // X, Y with Width and Height.
                Rect imageRect = new Rect(item.X, item.Y, item.X + item.Width, item.Y + item.Height);

                // Transparency holds a hex colour; isBlank is true for null, empty or whitespace,
                // and then the image is left as decoded.
                if (!(StringUtils.isBlank(item.Transparency)))
                {
                    image = MakeTransparent(image, item.Transparency);
                }
                canvas.drawBitmap(image, null, imageRect, null);
                image.recycle();
            }
        }

        //Render Rectangles
        Collections.sort(renderData.CardRenderRectangleItems, (o1, o2) ->
                (o1.DisplayOrder == o2.DisplayOrder
                        ? 0
                        : (o1.DisplayOrder < o2.DisplayOrder ? -1 : 1)));

        // Rectangles draw after every image, in ascending DisplayOrder, so they sit above all
        // images whatever their order values.
        for (CardRenderRectangleItem item : renderData.CardRenderRectangleItems)
        {
            Integer X = item.X;
            Integer Y = item.Y;
            Integer Width = item.Width;
            Integer Height = item.Height;
            // A stroke is centred on the rect edge, so at 0 half of it would fall off the canvas;
            // with Thickness 4 and Width 100, X becomes 2, Width becomes 96, and the stroke spans
            // 0 to 100.
            if (X == 0)
            {
                if (item.Thickness != null)
                {
                    X = item.Thickness / 2;
                    Width = item.Width - item.Thickness;
                }
            }
            if (Y == 0)
            {
                if (item.Thickness != null)
                {
                    Y = item.Thickness / 2;
                    Height = item.Height - item.Thickness;
                }
            }
            Paint paint = new Paint();
            // Stripping any '#' and then adding one accepts colours written with or without the
            // leading hash.
            paint.setColor(Color.parseColor("#" + item.Color.replace("#", "")));
            if (item.Thickness != null)
            {
                paint.setStrokeWidth(item.Thickness);
            }
            // FillColour switches to fill style, drawn in the fill colour.
            if (item.FillColour != null)
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#" + item.FillColour.replace("#", "")));
            }
            else
            {
                paint.setStyle(Paint.Style.STROKE);
            }

            Rect r = new Rect(X, Y, X + Width, Y + Height);
            canvas.drawRect(r, paint);
        }

        //Render Text
        for (CardRenderTextItem item : renderData.CardRenderTextItems)
        {
            List<TextDisplayItem> textItems = new ArrayList<>();
            // A tilde marks a line break, and each part becomes its own drawn line.
            String[] lines = item.Text.split("~");

            // text size in pixels
            Paint textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#" + item.Color.replace("#", "")));
            textPaint.setTypeface(GetFontStyle(item));
            // At 96 px per 72 pt, 12 pt sets a 16 px text size.
            textPaint.setTextSize(Point2Pixel(context, item.FontSize));

            Rect eightHeight = new Rect();
            textPaint.getTextBounds("8", 0, 1, eightHeight);
            // The line pitch is 1.3 times the height of the digit 8; if that height is 20 px, each
            // line adds 26 px.
            float lineSpacing = eightHeight.height() * 1.3f;
            float maxLineWidth = 0f;
            float totalHeight = 0;

            for (String line : lines)
            {
                TextDisplayItem di = new TextDisplayItem();
                di.DisplayText = line;
                Rect descentRect = new Rect();
                textPaint.getTextBounds(di.DisplayText, 0, di.DisplayText.length(), descentRect);
                di.Width = textPaint.measureText(di.DisplayText);
                di.Height = descentRect.height();

                if (di.Width > maxLineWidth)
                {
                    maxLineWidth = di.Width;
                }
                totalHeight += lineSpacing;
                di.X = item.X;
                // Each Y is a baseline, so the first line sits one pitch below item.Y; three lines
                // at 26 px give baselines at Y+26, Y+52 and Y+78, and a totalHeight of 78.
                di.Y = item.Y + totalHeight ;
                textItems.add(di);
            }

            // Without a positive Width and Height, the text is neither shrunk nor aligned and
            // keeps the left-edge positions set above.
            if (item.Width > 0 && item.Height > 0)
            {
                // shrink the text until it fits the item bounds
                while (maxLineWidth > item.Width ||  totalHeight > item.Height)
                {
                    float textSize = textPaint.getTextSize();
                    // Each pass lowers the size by one pixel and remeasures every line, so the fit
                    // is found by stepping down.
                    textPaint.setTextSize(textSize - 1.0f);
                    textPaint.getTextBounds("8", 0, 1, eightHeight);
                    lineSpacing = eightHeight.height() * 1.3f;
                    maxLineWidth = 0f;
                    totalHeight = 0;

                    for (TextDisplayItem di : textItems)
                    {
                        Rect descentRect = new Rect();
                        textPaint.getTextBounds(di.DisplayText, 0, di.DisplayText.length(), descentRect);
                        di.Width = textPaint.measureText(di.DisplayText);
                        di.Height = descentRect.height();

                        if (di.Width > maxLineWidth)
                        {
                            maxLineWidth = di.Width;
                        }
                        totalHeight += lineSpacing;
                        di.X = item.X;
                        di.Y = item.Y + totalHeight;
                    }
                }

                float extraHeight = 0f;
                for (TextDisplayItem di : textItems)
                {
                    if (item.HAlign.equals(EnumRenderItemHorizontalAlignment.Middle))
                    {
                        // Centring splits the slack evenly: with Width 200 and a 120 px line, X
                        // becomes item.X + 40.
                        di.X = item.X + ((item.Width - di.Width) / 2);
                    }
                    else if (item.HAlign.equals(EnumRenderItemHorizontalAlignment.Right))
                    {
                        di.X = item.X + (item.Width - di.Width);
                    }
                    else
                    {
                        di.X = item.X;
                    }

                    // baseline offset of this line within the block
                    extraHeight += lineSpacing;

                    if (item.VAlign.equals(EnumRenderItemVerticalAlignment.Middle))
                    {
                        // With Height 100 and totalHeight 78, the block is offset by 11, so the
                        // first baseline lands at Y + 11 + 26.
                        di.Y = item.Y + ((item.Height - totalHeight) / 2) + extraHeight;
                    }
                    else if (item.VAlign.equals(EnumRenderItemVerticalAlignment.Bottom))
                    {
                        // The whole block moves down by the unused height, so the last baseline
                        // lands at item.Y + Height.
                        di.Y = item.Y + (item.Height - totalHeight) + extraHeight;
                    }
                    else
                    {
                        di.Y = item.Y + extraHeight;
                    }
                }
            }

            for (TextDisplayItem di : textItems)
            {
                // All lines share one Paint, so they draw at the final size the shrink loop
                // reached.
                canvas.drawText(di.DisplayText, 0, di.DisplayText.length(), di.X, di.Y, textPaint);
            }
        }

        return workImage;
    }

    /**
     * Returns a copy in which pixels exactly equal to the colour in the first six hex characters
     * become transparent; near matches stay. If the substring or hex parse throws, the original
     * bitmap is returned unchanged.
     */
    private static Bitmap MakeTransparent(Bitmap orig, String colorHex)
    {
        try
        {
            Bitmap workImage = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);

            List<String> split = new ArrayList<>();
            split.add(String.valueOf(Integer.parseInt(colorHex.substring(0,2), 16)));
            split.add(String.valueOf(Integer.parseInt(colorHex.substring(2,4), 16)));
            split.add(String.valueOf(Integer.parseInt(colorHex.substring(4,6), 16)));

            List<Integer> rgbs = new ArrayList<>();

            for (String s : split)
            {
                rgbs.add(Integer.valueOf(s));
            }
            // Color.rgb sets alpha to 255, so only fully opaque pixels can match the key.
            int TransparentColor = Color.rgb(rgbs.get(0), rgbs.get(1), rgbs.get(2));
            int[] allpixels = new int[orig.getHeight() * orig.getWidth()];
            orig.getPixels(allpixels, 0, orig.getWidth(), 0, 0, orig.getWidth(), orig.getHeight());

            for (int i = 0; i < allpixels.length; i++)
            {
                if (allpixels[i] == TransparentColor)
                {
                    allpixels[i] = Color.TRANSPARENT;
                }
            }
            // The new bitmap is the same size as orig, so the edited array fills it exactly.
            workImage.setPixels(allpixels, 0, workImage.getWidth(), 0, 0, workImage.getWidth(), workImage.getHeight());
            return workImage;
        }
        catch (Exception ex) {}
        return orig;
    }

    private static float Point2Pixel(Context context, int pt)
    {
        context.getResources().getDisplayMetrics();
        // The multiply and divide are integer arithmetic before the float return: 10 pt gives 960
        // / 72 = 13, not 13.33.
        return (pt * 96) / 72;
    }

    /**
     * Bold wins over italics when both are set, and every other combination gives the NORMAL style
     * of the named font.
     */
    private static Typeface GetFontStyle(CardRenderTextItem item)
    {
        return item.Bold ? Typeface.create(item.Font, Typeface.BOLD) :
                item.Italics ? Typeface.create(item.Font, Typeface.ITALIC) :
                        item.Underlined ? Typeface.create(item.Font, Typeface.NORMAL) :
                                Typeface.create(item.Font, Typeface.NORMAL);
    }

    /**
     * Order matters: the corners are cut first, then the border grows each side by borderWidth
     * around the rounded result, then the background fills the transparent corners. Each step
     * recycles the bitmap it receives, so the caller must not use the passed bitmap afterwards.
     */
    public static Bitmap applyRounding(Bitmap bitmap, int radius, int backgroundColor, CardRenderRoundingBorder roundingBorder)
    {
        bitmap = getRoundedBitmap(bitmap, radius);
        if (roundingBorder != null)
        {
            bitmap = addBorderToRoundedBitmap(bitmap, radius, roundingBorder.borderWidth, roundingBorder.borderColour);
        }
        return applyBackgroundColour(bitmap, backgroundColor);
    }

    private static Bitmap getRoundedBitmap(Bitmap bitmap, int radius)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        // This opaque rounded rect acts as the mask for the next draw.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the mask was drawn, which leaves the corners
        // outside the rounded rect transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();

        return output;
    }

    /**
     * A solid fill goes down first and the bitmap is drawn over it, so only transparent or partly
     * transparent pixels show the colour.
     */
    private static Bitmap applyBackgroundColour(Bitmap bitmap, int background)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint bkgPaint = new Paint();
        bkgPaint.setStyle(Paint.Style.FILL);
        bkgPaint.setColor(background);

        canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bkgPaint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        return output;
    }

    private static Bitmap addBorderToRoundedBitmap(Bitmap bitmap, int radius, int width, int colour)
    {
        final Bitmap borderedBitmap = Bitmap.createBitmap(
                bitmap.getWidth() + width * 2,
                bitmap.getHeight() + width * 2,
                Bitmap.Config.ARGB_8888
        );
        final Canvas canvas = new Canvas(borderedBitmap);
        final Paint paint = new Paint();

        paint.setColor(colour);
        paint.setStyle(Paint.Style.STROKE);
        // A double-width stroke centred on a rect inset by width covers from the outer edge to
        // 2×width inward; for width 3 that is 0 to 6 px, and the bitmap drawn at offset 3 then
        // hides the inner half, except where its own corners are transparent.
        paint.setStrokeWidth(width * 2);
        paint.setAntiAlias(true);

        final Rect rect = new Rect(
                width,
                width,
                borderedBitmap.getWidth() - width,
                borderedBitmap.getHeight() - width);

        final RectF rectF = new RectF(rect);

        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.drawBitmap(bitmap, width, width, null);
        bitmap.recycle();

        return borderedBitmap;
    }
}
