/*
 * Turns a card's data fields and a list of render item definitions into the render data for one
 * side of the card. The scheme comes from the "scheme" field, and only definitions whose scheme
 * name matches it, ignoring case, and whose side matches isFront are kept. Each kept definition
 * goes to RenderItemFactory, and the returned object is sorted by type into the text, image and
 * rectangle lists, with the first background image held apart. Null is returned when there is no
 * scheme or no definition matches.
 */
package rpl.android.cardrendertransform.implementations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rpl.android.cardrendertransform.models.CardRenderData;
import rpl.android.cardrendertransform.models.CardRenderImage;
import rpl.android.cardrendertransform.models.CardRenderImageItem;
import rpl.android.cardrendertransform.models.CardRenderItem;
import rpl.android.cardrendertransform.models.CardRenderRectangleItem;
import rpl.android.cardrendertransform.models.CardRenderTextItem;

public class CardDataTransform
{
    public static CardRenderData GenerateRenderData(HashMap<String, String> cardDataFields, List<CardRenderItem> renderItems, List<CardRenderImage> renderImages, boolean isFront)
    {
        String scheme = getSchemeName(cardDataFields);

        if (scheme == null) return null;

        return buildRenderData(cardDataFields, renderItems, renderImages, scheme, isFront);
    }

    private static String getSchemeName(HashMap<String, String> data)
    {
        if (data.containsKey("scheme"))
        {
            // Spaces are stripped, so "Engineering Services SKILLcard" compares equal to a
            // definition named "EngineeringServicesSKILLcard".
            return data.get("scheme").replace(" ", "");
        }

        return null;
    }

    private static CardRenderData buildRenderData(HashMap<String, String> cardDataFields, List<CardRenderItem> renderItems, List<CardRenderImage> renderImages, String scheme, boolean isFront)
    {
        if (renderItems == null) return null;

        if (renderItems.size() ==0) return null;

        // A copy is filtered so the caller's list stays unchanged, and removals are collected
        // first because removing inside a for-each over the same list would throw
        // ConcurrentModificationException.
        List<CardRenderItem> filteredRenderItems = new ArrayList<>(renderItems);

        List<CardRenderItem> srcToRemove = new ArrayList<>();

        for(CardRenderItem item : filteredRenderItems)
        {
            if(!item.CardSchemeTypeName.equalsIgnoreCase(scheme) || item.IsFront != isFront) { srcToRemove.add(item);}
        }

        filteredRenderItems.removeAll(srcToRemove);

        if (filteredRenderItems.size() ==0) return null;

        CardRenderData cardRenderData = new CardRenderData();

        for(CardRenderItem filteredRenderItem : filteredRenderItems)
        {
            Object returnedItem = null;

            // A factory exception is treated like a null result: that item is skipped and the rest
            // still render.
            try { returnedItem = RenderItemFactory.Create(filteredRenderItem, cardDataFields, renderImages); }

            catch (Exception ex) { }

            if (returnedItem == null) continue;

            if(returnedItem instanceof CardRenderImageItem)
            {
                CardRenderImageItem imageItem = (CardRenderImageItem) returnedItem;

                // The first background image becomes the card background; any others are drawn as normal images
                if (cardRenderData.BackgroundImage == null && imageItem.IsBackground)
                {
                    cardRenderData.BackgroundImage = imageItem;
                }

                else
                {
                    cardRenderData.CardRenderImageItems.add((CardRenderImageItem) returnedItem);
                }
            }

            else if(returnedItem instanceof CardRenderTextItem)
            {
                cardRenderData.CardRenderTextItems.add((CardRenderTextItem) returnedItem);
            }

            else if(returnedItem instanceof CardRenderRectangleItem)
            {
                cardRenderData.CardRenderRectangleItems.add((CardRenderRectangleItem) returnedItem);
            }
        }

        // Every list may be empty here if each matched item was skipped, which differs from the
        // null returned when nothing matched.
        return cardRenderData;
    }
}
