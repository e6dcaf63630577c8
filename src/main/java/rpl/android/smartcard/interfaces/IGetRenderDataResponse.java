/*
 * Returns render items and images as two arrays, mirroring RenderData's RenderItems and
 * RenderImages.
 */
package rpl.android.smartcard.interfaces;

import rpl.android.cardrendertransform.models.CardRenderImage;
import rpl.android.cardrendertransform.models.CardRenderItem;

public interface IGetRenderDataResponse {
	CardRenderItem[] GetRenderItems();
	CardRenderImage[] GetRenderImages();
}
