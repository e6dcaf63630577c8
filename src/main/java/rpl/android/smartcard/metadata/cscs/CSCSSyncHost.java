/*
 * Links a card-reader session to the CSCS JSON management service, and also serves as the
 * parameter object for every request it starts. Each ISyncEvents entry point builds its operation
 * URL from the base URL, starts the matching AsyncTask with the auth token, and passes the params
 * through. The callback overloads pass this host itself as the params, so the tasks read station,
 * reader, card and commands from its getters. CardInserted's result fills commands, which Sync
 * hands back and ProcessCommandList sends; SetStation and SetCard therefore come first and
 * CardInserted must finish before Sync.
 */
package rpl.android.smartcard.metadata.cscs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.interfaces.IAsyncTaskResult;
import rpl.android.smartcard.interfaces.ICardInsertedCallback;
import rpl.android.smartcard.interfaces.ICardInsertedFailure;
import rpl.android.smartcard.interfaces.ICardInsertedParams;
import rpl.android.smartcard.interfaces.ICommandListProcessedCallback;
import rpl.android.smartcard.interfaces.ICommandListProcessedFailure;
import rpl.android.smartcard.interfaces.IDoHeartbeatCallback;
import rpl.android.smartcard.interfaces.IDoHeartbeatFailure;
import rpl.android.smartcard.interfaces.IDoHeartbeatParams;
import rpl.android.smartcard.interfaces.IGetRenderDataCallback;
import rpl.android.smartcard.interfaces.IGetRenderDataFailure;
import rpl.android.smartcard.interfaces.IGetRenderDataParams;
import rpl.android.smartcard.interfaces.IProcessCommandListParams;
import rpl.android.smartcard.interfaces.ISyncCallback;
import rpl.android.smartcard.interfaces.ISyncEvents;
import rpl.android.smartcard.interfaces.ISyncFailure;
import rpl.android.smartcard.interfaces.ISyncHost;
import rpl.android.smartcard.interfaces.ITaskProgress;
import rpl.android.util.HexHelpers;

public class CSCSSyncHost implements ISyncHost, IDoHeartbeatParams, ICardInsertedParams, IGetRenderDataParams, IProcessCommandListParams {
    private String serviceBaseUrl;
    private String authToken;
    private String stationId;
    private String readerId;
    private String cardSerialNo;
    private byte[] cardAtr;
    // The commands of the current card conversation, as CardInserted sent them; the card's
    // answers are written into them before ProcessCommandList returns them.
    private List<SmartCardCommand> commands = new ArrayList<SmartCardCommand>();

    public CSCSSyncHost(String baseUrl, String authToken){
        this.serviceBaseUrl = baseUrl;
        this.authToken = authToken;
    }


     /**
      * The ATR bytes are hex-encoded, that hex is turned back into ASCII text, and the card is
      * accepted when the text contains "cscs" in any letter case; a null atr throws at atr.length.
      */
     public boolean CanSyncCard(byte[] atr)
     {
         String atrHex = HexHelpers.getHexString(atr, atr.length);
         String atrStr = HexHelpers.ConvertHexStringToAscii(atrHex);
         return (!StringUtils.isEmpty(atrStr) && atrStr.toLowerCase().contains("cscs"));
     }

    public void CardInserted(ISyncEvents syncEvents, ICardInsertedParams params)
    {
        // A new task is made on every call because an AsyncTask instance can be executed only
        // once; the task reports through syncEvents.
        CSCSCardInsertedTask task = new CSCSCardInsertedTask(syncEvents, CardInsertedURL(), authToken);
        task.execute(params);
    }

    public String CardInsertedURL()
    {
        // Each operation URL is the base URL followed by a fixed path, so a base URL ending in a
        // slash yields a doubled slash.
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/CardInserted", serviceBaseUrl);
    }

    public void DoHeartbeat(ISyncEvents syncEvents, IDoHeartbeatParams params)
    {
        CSCSDoHeartbeatTask task = new CSCSDoHeartbeatTask(syncEvents, DoHeartbeatURL(), authToken);
        task.execute(params);
    }

    public String DoHeartbeatURL()
    {
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/DoHeartbeat", serviceBaseUrl);
    }

    public  String GetBrandingURL()
    {
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/GetBranding", serviceBaseUrl);
    }

    public void GetRenderData(ISyncEvents syncEvents, IGetRenderDataParams params)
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
        CSCSProcessCommandListTask task = new CSCSProcessCommandListTask(syncEvents, ProcessCommandListResponseURL(), authToken);
        task.execute(params);
    }

    public String ProcessCommandListResponseURL()
    {
        return String.format("%s/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/ProcessCommandListResponse", serviceBaseUrl);
    }

    /**
     * Unlike the other URL builders, this one points at the service root rather than at one
     * operation.
     */
    public String SOAPUrl()
    {
        return  String.format("%s/v2/RPL.SmartCard.Service.ManagementService.svc", serviceBaseUrl);
    }

    /**
     * These values are what GetStationID and StationID, and GetReaderID and CardReaderID, return
     * to the tasks.
     */
    public void SetStation(String stationId, String readerId) {
        this.stationId = stationId;
        this.readerId = readerId;
    }

    public void SetCard(String serialNo, byte[] atr) {
        this.cardSerialNo = serialNo;
        // The array reference is kept, not copied, so later changes by the caller show up in
        // GetCardATR.
        this.cardAtr = atr;
    }

    /** Hands each task result, error included, to the caller's callback. */
    private interface ResultHandler {
        void handle(IAsyncTaskResult result);
    }

    /**
     * Adapts a ResultHandler to ISyncEvents; progress updates are dropped, so callers of the
     * callback overloads see only the final result.
     */
    private static ISyncEvents forward(final ResultHandler handler) {
        return new ISyncEvents() {
            @Override
            public void onPostExecute(IAsyncTaskResult result) {
                handler.handle(result);
            }

            @Override
            public void onProgressUpdate(ITaskProgress... progress) {
            }
        };
    }

    public void DoHeartbeat(final IDoHeartbeatCallback callback, IDoHeartbeatFailure failure) {
        // The try covers only starting the task; failures inside the task arrive through callback
        // as a result with an error, never through failure.
        try {
            DoHeartbeat(forward(result -> callback.onResponse(result)), this);
        } catch (Exception ex) {
            failure.onFailure(ex);
        }
    }

    public void GetRenderData(final IGetRenderDataCallback callback, IGetRenderDataFailure failure) {
        try {
            GetRenderData(forward(result -> callback.onResponse(result)), this);
        } catch (Exception ex) {
            failure.onFailure(ex, null);
        }
    }

    public void CardInserted(final ICardInsertedCallback callback, ICardInsertedFailure failure) {
        try {
            CardInserted(forward(result -> {
                // On success commands becomes the task's command list; on any error it is reset to
                // empty, so a later Sync reports nothing to run. A result without an error is
                // taken to be a TaskSuccessResult.
                commands = result.getError() == null ? ((TaskSuccessResult) result).Commands : new ArrayList<SmartCardCommand>();
                callback.onResponse(result);
            }), this);
        } catch (Exception ex) {
            failure.onFailure(ex, null);
        }
    }

    /**
     * Hands back the commands CardInserted received for this card; the conversation goes on
     * only when there are any to run.
     */
    public void Sync(ISyncCallback callback, ISyncFailure failure) {
        try {
            // No request is made here and no task is passed; the flag is true only when commands
            // is non-empty, for example three commands give true and none gives false.
            callback.onResponse(new TaskSuccessResult(null, commands, !commands.isEmpty()));
        } catch (Exception ex) {
            failure.onFailure(ex, null);
        }
    }

    public void ProcessCommandList(final ICommandListProcessedCallback callback, ICommandListProcessedFailure failure) {
        try {
            // The task reads GetCommands, StationID and CardReaderID from this host; its reply
            // goes only to the callback and does not replace commands, which only CardInserted's
            // result sets.
            ProcessCommandList(forward(result -> callback.onResponse(result)), this);
        } catch (Exception ex) {
            failure.onFailure(ex, null);
        }
    }

    public String GetStationID() {
        return stationId;
    }

    public String GetServiceDescription() {
        return "CSCS card service";
    }

    public String GetReaderID() {
        return readerId;
    }

    public String GetReaderDescription() {
        return "NFC";
    }

    public String GetUserData() {
        return "";
    }

    public String GetCardSerialNo() {
        return cardSerialNo;
    }

    public String GetCardATR() {
        // Null until SetCard supplies a non-null ATR; otherwise the ATR is hex-encoded on each
        // call.
        return cardAtr == null ? null : HexHelpers.getHexString(cardAtr, cardAtr.length);
    }

    public String StationID() {
        return stationId;
    }

    public String CardReaderID() {
        return readerId;
    }

    public Date GetLastUpdated() {
        return null;
    }

    public String GetCardSchemeName() {
        return "CSCS";
    }

    public String GetPlatform() {
        return "Android";
    }

    public List<SmartCardCommand> GetCommands() {
        // The same list object the field holds is returned, so the task serialises whatever it
        // contains when the request is built.
        return commands;
    }
}
