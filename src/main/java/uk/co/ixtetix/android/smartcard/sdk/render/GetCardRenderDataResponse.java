/*
 * Public fields for a render-data reply: timestamp, images, items, success flag.
 */
package uk.co.ixtetix.android.smartcard.sdk.render;

public class GetCardRenderDataResponse {
  public String LastUpdated;
  public RenderImage[] RenderImages;
  public RenderItem[] RenderItems;
  public boolean Success;
}
