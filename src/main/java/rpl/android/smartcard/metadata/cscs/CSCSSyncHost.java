package rpl.android.smartcard.metadata.cscs;

import org.apache.commons.lang3.StringUtils;

import rpl.android.smartcard.interfaces.ICardInsertedParams;
import rpl.android.smartcard.interfaces.IDoHeartbeatEvents;
import rpl.android.smartcard.interfaces.IDoHeartbeatParams;
import rpl.android.smartcard.interfaces.IGetRenderDataEvents;
import rpl.android.smartcard.interfaces.IGetRenderDataParams;
import rpl.android.smartcard.interfaces.IProcessCommandListParams;
import rpl.android.smartcard.interfaces.ISyncEvents;
import rpl.android.smartcard.interfaces.ISyncHost;
import rpl.android.util.HexHelpers;

/**
 * Builds the service endpoint URLs from one base URL. Each operation creates a new task, because
 * an AsyncTask instance can be executed only once.
 */
public class CSCSSyncHost implements ISyncHost {
    private String serviceBaseUrl;
    private String authToken;

    public CSCSSyncHost(String baseUrl, String authToken){
        this.serviceBaseUrl = baseUrl;
        this.authToken = authToken;
    }


     /**
      * The ATR bytes are hex-encoded and then decoded back as ASCII text. The card is accepted
      * only if that text contains "cscs" in any case. A null atr throws.
      */
     public boolean CanSyncCard(byte[] atr)
     {
         String atrHex = HexHelpers.getHexString(atr, atr.length);
         String atrStr = HexHelpers.ConvertHexStringToAscii(atrHex);
         return (!StringUtils.isEmpty(atrStr) && atrStr.toLowerCase().contains("cscs"));
     }

    public void CardInserted(ISyncEvents syncEvents, ICardInsertedParams params)
    {
        CSCSCardInsertedTask task = new CSCSCardInsertedTask(syncEvents, CardInsertedURL(), authToken);
        task.execute(params);
    }

    public String CardInsertedURL()
    {
        // The base URL is inserted verbatim, so a trailing slash in it gives a doubled slash
        // before "v2".
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/CardInserted", serviceBaseUrl);
    }

    public void DoHeartbeat(IDoHeartbeatEvents syncEvents, IDoHeartbeatParams params)
    {
        CSCSDoHeartbeatTask task = new CSCSDoHeartbeatTask(syncEvents, DoHeartbeatURL(), authToken);
        task.execute(params);
    }

    public String DoHeartbeatURL()
    {
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/DoHeartbeat", serviceBaseUrl);
    }

    /**
     * Only the URL is built here; no task in this class calls it.
     */
    public  String GetBrandingURL()
    {
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/GetBranding", serviceBaseUrl);
    }

    public void GetRenderData(IGetRenderDataEvents syncEvents, IGetRenderDataParams params)
    {
        CSCSGetRenderDataTask task = new CSCSGetRenderDataTask(syncEvents, GetRenderDataURL(), authToken);
        task.execute(params);
    }

    public String GetRenderDataURL()
    {
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/GetCardRenderData", serviceBaseUrl);
    }

    public void ProcessCommandList(ISyncEvents syncEvents, IProcessCommandListParams params)
    {
        // The request goes to the ProcessCommandListResponse endpoint, not to one named
        // ProcessCommandList.
        CSCSProcessCommandListTask task = new CSCSProcessCommandListTask(syncEvents, ProcessCommandListResponseURL(), authToken);
        task.execute(params);
    }

    public String ProcessCommandListResponseURL()
    {
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/ProcessCommandListResponse", serviceBaseUrl);
    }

    /**
     * The SOAP endpoint has no "_JSON" suffix and no operation name appended.
     */
    public String SOAPUrl()
    {
        return  String.format("%s/v2/RPL.SmartCard.Service.ManagementService.svc", serviceBaseUrl);
    }
}
