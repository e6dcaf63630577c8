package rpl.android.smartcard.metadata.cscs;

import java.util.Date;

/**
 * Request body for GetCardRenderData; a null LastUpdated asks for every item.
 */
public class JSONRequest_GetRenderData {
    public Date LastUpdated;
    public String CardSchemeName;
    public String Platform;

    public JSONRequest_GetRenderData(Date lastUpdated, String cardSchemeName, String platform) {
        LastUpdated = lastUpdated;
        CardSchemeName = cardSchemeName;
        Platform = platform;
    }
}
