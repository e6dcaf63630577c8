package rpl.android.smartcard.api.obj;

import java.io.Serializable;

import rpl.android.cardrendertransform.models.CardRenderImage;
import rpl.android.cardrendertransform.models.CardRenderItem;

/**
 * A render pack's contents, as the bundled JSON and the service give them.
 */
public class RenderData implements Serializable {
    public String LastUpdated;
    public CardRenderItem[] RenderItems;
    public CardRenderImage[] RenderImages;
    public boolean Success;
}
