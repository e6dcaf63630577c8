/*
 * Holds a render data reply: its items, its images, a last-updated string and a success flag. Only
 * the items and images have interface getters.
 */
package rpl.android.smartcard.metadata.cscs;

import rpl.android.cardrendertransform.models.CardRenderImage;
import rpl.android.cardrendertransform.models.CardRenderItem;
import rpl.android.smartcard.interfaces.IGetRenderDataResponse;

public class JSONResponse_GetRenderData implements IGetRenderDataResponse {
    public String LastUpdated;
    /**
     * Both arrays start empty rather than null, so the getters return zero-length arrays until
     * something assigns the fields.
     */
    public CardRenderItem[] RenderItems = new CardRenderItem[0];
    public CardRenderImage[] RenderImages = new CardRenderImage[0];
    public boolean Success;

    @Override
    public CardRenderItem[] GetRenderItems() {
        return RenderItems;
    }

    @Override
    public CardRenderImage[] GetRenderImages() {
        return RenderImages;
    }
}
