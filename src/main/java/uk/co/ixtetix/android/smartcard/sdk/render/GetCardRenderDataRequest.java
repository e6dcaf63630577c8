/*
 * Carries the last-update time, card scheme name and platform, all set by the constructor into
 * public fields.
 */
package uk.co.ixtetix.android.smartcard.sdk.render;

import java.util.Date;

public class GetCardRenderDataRequest {
  public GetCardRenderDataRequest(Date lastUpdate, String cardSchemeName, String platform) {
    this.lastUpdated = lastUpdate;
    this.cardSchemeName = cardSchemeName;
    this.platform = platform;

  }

  public Date lastUpdated;
  public String cardSchemeName;
  public String platform;


}
