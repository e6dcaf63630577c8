/*
 * Exposes NFC smart card operations to Android callers: synchronous applet analysis, task-based
 * init, read and render, and two callback flows, sync and render data. Sync runs SyncCard → host
 * heartbeat → onCardHeartbeat (connect, reset, CPLC, report insertion) → optional host sync →
 * onSyncResponse (run returned commands on the card) → readCardAfterSync, which reads the card and
 * reports to the listener. Render data runs RenderData → optional heartbeat → onRenderHeartbeat →
 * host render-data request → mergeRenderData, which rewrites the pack's serialized bytes. Outcomes
 * and errors reach the listener through onPostExecute instead of being thrown. The constructor
 * loads persistent reader and station ids, and both flows send them to the host before each
 * heartbeat.
 */
package rpl.android.smartcard.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

import rpl.android.cardrendertransform.models.CardRenderImage;
import rpl.android.cardrendertransform.models.CardRenderItem;
import rpl.android.smartcard.api.async.InitCardTask;
import rpl.android.smartcard.api.async.ReadCardTask;
import rpl.android.smartcard.api.async.RenderCardTask;
import rpl.android.smartcard.api.async.RenderDataTask;
import rpl.android.smartcard.api.obj.APIStatus;
import rpl.android.smartcard.api.obj.AnalyseCardTaskParams;
import rpl.android.smartcard.api.obj.AnalyseCardTaskResult;
import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.InitCardTaskParams;
import rpl.android.smartcard.api.obj.ReadCardTaskParams;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.RenderCardTaskParams;
import rpl.android.smartcard.api.obj.RenderData;
import rpl.android.smartcard.api.obj.RenderDataResult;
import rpl.android.smartcard.api.obj.RenderDataTaskParams;
import rpl.android.smartcard.api.obj.RenderPack;
import rpl.android.smartcard.api.obj.SyncCardResult;
import rpl.android.smartcard.communication.api.AppletMetadata;
import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.communication.commandhandler.SmartCardCommandProcessor;
import rpl.android.smartcard.communication.commandhandler.SmartCardHandler;
import rpl.android.smartcard.interfaces.IAsyncTaskResult;
import rpl.android.smartcard.interfaces.ICardInsertedCallback;
import rpl.android.smartcard.interfaces.ICardInsertedFailure;
import rpl.android.smartcard.interfaces.ICardInsertedResponse;
import rpl.android.smartcard.interfaces.ICommandListProcessedCallback;
import rpl.android.smartcard.interfaces.ICommandListProcessedFailure;
import rpl.android.smartcard.interfaces.ICommandListProcessedResponse;
import rpl.android.smartcard.interfaces.IDoHeartbeatCallback;
import rpl.android.smartcard.interfaces.IDoHeartbeatFailure;
import rpl.android.smartcard.interfaces.IDoHeartbeatResponse;
import rpl.android.smartcard.interfaces.IGetRenderDataCallback;
import rpl.android.smartcard.interfaces.IGetRenderDataFailure;
import rpl.android.smartcard.interfaces.IGetRenderDataResponse;
import rpl.android.smartcard.interfaces.IMetadata;
import rpl.android.smartcard.interfaces.ISyncCallback;
import rpl.android.smartcard.interfaces.ISyncFailure;
import rpl.android.smartcard.interfaces.ISyncHost;
import rpl.android.smartcard.interfaces.ISyncResponse;
import rpl.android.smartcard.interfaces.ITaskProgress;

public class SmartCardAPI {
    /**
     * Listener for SyncCard; onPostExecute carries the final SyncCardResult, and onProgressUpdate
     * receives progress forwarded from the card read task.
     */
    public interface ISyncCardEvents{
        void onPostExecute(AsyncTaskResult<SyncCardResult> asyncTaskResult);
        void onProgressUpdate(ITaskProgress... values);
    }

    /**
     * Listener for the callback-based RenderData overload; in this class only onPostExecute is
     * ever called on it.
     */
    public interface IRenderDataEvents{
        void onPostExecute(AsyncTaskResult<RenderDataResult> asyncTaskResult);
        void onProgressUpdate(ITaskProgress... values);
    }

    private Context context;
    private APIStatus status = APIStatus.PENDING;
    /**
     * Filled once by initIds and sent to the host through SetStation before every heartbeat in
     * both flows.
     */
    String readerId;
    String stationId;

    public SmartCardAPI(Context context){
        this.context = context;

        //Retrieve/initialize our readerId and stationId
        initIds();
    }

    /**
     * Gives this device stable ids: each missing key gets a random UUID, so later instances reuse
     * the same values. These live in a different preferences file from SmartCardAPIConfig, so the
     * two sets of ids are independent.
     */
    private void initIds(){
        //Generate any missing ids and store them
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("RPLAndroidSmartCardAPIPrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();

        if (!sharedPreferences.contains("ReaderID")){
            edit.putString("ReaderID", UUID.randomUUID().toString());
        }

        if (!sharedPreferences.contains("StationID")) {
            edit.putString("StationID", UUID.randomUUID().toString());
        }

        // Commit runs before the reads below so that freshly generated ids are what get loaded;
        // the empty-string defaults are only reached if a key is still absent.
        edit.commit();

        readerId = sharedPreferences.getString("ReaderID", "");
        stationId = sharedPreferences.getString("StationID", "");
    }

    /**
     * Applies the host's changes to the pack's local render data and reports the merged result. It
     * deserializes the current bytes, or starts from an empty RenderData when they are null or
     * unreadable. It applies item and image changes, serializes the result back into the same
     * renderPack object, and then calls the listener. A null response merges nothing but still
     * re-serializes and reports the success form of the result.
     */
    private void mergeRenderData(final IRenderDataEvents listener, final RenderPack renderPack,
                                 IGetRenderDataResponse renderDataResponse){
        try{
            //Get our local/internal copy of render data
            RenderData renderData = new RenderData();

            if (renderPack.RenderData != null) {
                try {
                    // An unreadable byte payload is discarded, so the merge then builds only from
                    // the incoming changes.
                    renderData = (RenderData) SerializationUtils.deserialize(renderPack.RenderData);
                }
                catch (Exception serializationError)
                {
                    renderData = new RenderData();
                }
            }

            //Convert our current Render Items and Images
            List<CardRenderItem> renderItems = renderData.RenderItems != null ? new ArrayList<CardRenderItem>(Arrays.asList(renderData.RenderItems)) : new ArrayList<CardRenderItem>();
            // Both lists are copied into ArrayLists because Arrays.asList is fixed-size, and the
            // remove and add calls below would throw UnsupportedOperationException on it.
            List<CardRenderImage> renderImages = renderData.RenderImages != null ? new ArrayList<CardRenderImage>(Arrays.asList(renderData.RenderImages)) : new ArrayList<CardRenderImage>();

            //Merge the change (add/modify/delete) items
            if (renderDataResponse != null){
                // Each incoming item replaces the first equal local item (matching uses equals)
                // and is re-added unless its Action is 'd'. For example, local [A, B] with changes
                // [B' modify, A delete, C new] becomes [B', C]; changed items move to the end of
                // the list.
                if (renderDataResponse.GetRenderItems().length > 0){
                    for (CardRenderItem renderItem : renderDataResponse.GetRenderItems()) {
                        if (renderItems.contains(renderItem)) {
                            renderItems.remove(renderItem);
                        }

                        if (renderItem.Action != 'd') {
                            renderItems.add(renderItem);
                        }
                    }
                }

                //image updates
                if (renderDataResponse.GetRenderImages().length > 0){
                    // Images follow the same replace, delete or append rule as render items.
                    for (CardRenderImage renderImage : renderDataResponse.GetRenderImages()) {
                        if (renderImages.contains(renderImage)) {
                            renderImages.remove(renderImage);
                        }

                        if (renderImage.Action != 'd') {
                            renderImages.add(renderImage);
                        }
                    }
                }
            }

            //Set our Render Items from our newly merged List
            RenderData tmpRenderData = new RenderData();
            // Only the two arrays change; LastUpdated and Success are carried over from the local
            // copy as they were.
            tmpRenderData.LastUpdated = renderData.LastUpdated;
            tmpRenderData.RenderItems = renderItems.toArray(new CardRenderItem[renderItems.size()]);
            tmpRenderData.RenderImages = renderImages.toArray(new CardRenderImage[renderImages.size()]);
            tmpRenderData.Success = renderData.Success;
            renderData = tmpRenderData;

            //Serialize the RenderData into the RenderPack Instance
            //Will be byte[] currently
            renderPack.RenderData = SerializationUtils.serialize(renderData);

            // Success form: the pack now holds the merged bytes.
            RenderDataResult result = new RenderDataResult(renderPack, true,
                    true, null);

            listener.onPostExecute(new AsyncTaskResult<>(result));
        } catch (Exception ex){
            // Failure form: the pack keeps whatever bytes it had before the failing step, and the
            // exception is attached to the result.
            RenderDataResult result = new RenderDataResult(renderPack, true,
                    false, new SmartCardException(ex));

            listener.onPostExecute(new AsyncTaskResult<>(result));
        }
    }

    /**
     * Registers this station and reader with the host, then heartbeats. A heartbeat response
     * continues in onRenderHeartbeat, and a heartbeat failure is reported straight to the listener
     * with the pack unchanged.
     */
    private void renderDataWithHeartbeat(final IRenderDataEvents listener, final RenderPack renderPack,
                                         final ISyncHost syncHost){
        try{
            syncHost.SetStation(stationId, readerId);
            syncHost.DoHeartbeat(new IDoHeartbeatCallback() {
                @Override
                public void onResponse(IAsyncTaskResult<IDoHeartbeatResponse> asyncTaskResult) {
                    onRenderHeartbeat(listener, renderPack, syncHost, asyncTaskResult);
                }
            }, new IDoHeartbeatFailure() {
                @Override
                public void onFailure(Exception ex) {
                    listener.onPostExecute(new AsyncTaskResult<>(new RenderDataResult(renderPack, true, false,
                            new SmartCardException(ex))));
                }
            });
        } catch (Exception ex){
            // Covers exceptions thrown synchronously by SetStation or DoHeartbeat, for example a
            // null syncHost.
            RenderDataResult result =
                    new RenderDataResult(renderPack,
                            true,
                            false,
                            new SmartCardException(ex));

            listener.onPostExecute(new AsyncTaskResult<>(result));
        }
    }

    /**
     * Second step of the render-data flow. It rejects a failed heartbeat or a service that is
     * down, keeps a snapshot of the local render data, and asks the host for render data updates.
     * Both outcomes of that request end with exactly one listener call: a response goes to
     * mergeRenderData, and a failure restores the snapshot and reports an error.
     */
    final void onRenderHeartbeat(final IRenderDataEvents listener, final RenderPack renderPack,
                                 ISyncHost syncHost, IAsyncTaskResult<IDoHeartbeatResponse> asyncTaskResult){
        try{
            if (asyncTaskResult.getError() != null){
                // Rethrowing sends heartbeat errors into the catch below, so every failure
                // produces the same error result.
                throw asyncTaskResult.getError();
            }

            IDoHeartbeatResponse heartbeatResponse = asyncTaskResult.getResult();

            if (!heartbeatResponse.GetServiceIsUp()){
                throw new Exception("Service is currently unavailable");
            }

            heartbeatResponse.GetIsValidApiKey();

            RenderData renderData = new RenderData();

            if (renderPack.RenderData != null) {
                try {
                    renderData = (RenderData) SerializationUtils.deserialize(renderPack.RenderData);
                }
                catch (Exception serializationError)
                {
                    renderData = new RenderData();
                }
            }

            // Final copy captured by the failure callback, so the pack can be rewritten with the
            // pre-request data. If the bytes were unreadable, this is an empty RenderData.
            final RenderData localRenderData = renderData;

            //Do request for render item updates since last update
            syncHost.GetRenderData(new IGetRenderDataCallback() {
                @Override
                public void onResponse(IAsyncTaskResult<IGetRenderDataResponse> asyncTaskResult) {
                    // Stays null when the response carries an error; mergeRenderData then keeps
                    // the local data and still reports success.
                    IGetRenderDataResponse renderDataResponse = null;

                    try{
                        if (asyncTaskResult.getError() != null){
                            throw new Exception("Error updating render data", asyncTaskResult.getError());
                        }

                        renderDataResponse = asyncTaskResult.getResult();
                    } catch (Exception ex){
                        //Merge with whatever we have
                    }

                    //Merge the Render Data, doesn't matter if it fails
                    mergeRenderData(listener, renderPack, renderDataResponse);
                }
            }, new IGetRenderDataFailure(){
                @Override
                public void onFailure(Exception ex, IGetRenderDataResponse renderDataResponse) {
                    //Keep the local render data in the pack
                    renderPack.RenderData = SerializationUtils.serialize(localRenderData);
                    // Reports failure with the pack holding the local snapshot re-serialized
                    // above.
                    listener.onPostExecute(new AsyncTaskResult<>(new RenderDataResult(renderPack, true, false,
                            new SmartCardException(ex))));
                }
            });
        } catch (Exception ex){
            RenderDataResult result =
                    new RenderDataResult(renderPack,
                            true,
                            false,
                            new SmartCardException(ex));

            listener.onPostExecute(new AsyncTaskResult<>(result));
        }
    }

    /**
     * Final step of every sync path except a card-inserted failure. It reads the card with the
     * given intent, metadata and handler, then builds the SyncCardResult from the read data plus
     * the sync outcome passed in. smartCardHandler is null when the heartbeat itself failed.
     */
    private void readCardAfterSync(final ISyncCardEvents listener, final Intent intent,
                                   final ISyncHost syncHost,
                                   final IMetadata metadata,
                                   final SmartCardHandler smartCardHandler,
                                   final boolean isSuccess,
                                   final SmartCardException error){
        //return SyncCard result after reading card file
        //Read Card
        ReadCardTaskParams readCardTaskParams = new ReadCardTaskParams(intent, metadata, smartCardHandler);

        ReadCard(new ReadCardTask.IReadCardTaskEvents() {
            @Override
            public void onPostExecute(AsyncTaskResult<ReadCardTaskResult> asyncTaskResult) {
                SyncCardResult syncCardResult = new SyncCardResult();
                // A failed read leaves Metadata and CardData null; the read task's own error is
                // not copied into the result.
                if (asyncTaskResult.getResult() != null) {
                    syncCardResult.Metadata = asyncTaskResult.getResult().Metadata;
                    syncCardResult.CardData = asyncTaskResult.getResult().CardData;
                }

                syncCardResult.SyncSuccess = isSuccess;
                syncCardResult.SyncException = error;
                // The error reported to the listener is the sync error, so a clean sync with a
                // failed read arrives with no error and empty card data.
                listener.onPostExecute(new AsyncTaskResult<SyncCardResult>(syncCardResult, error));
            }

            @Override
            public void onProgressUpdate(ITaskProgress... values) {
                // Read-task progress is passed straight through to the sync listener.
                listener.onProgressUpdate(values);
            }
        }, readCardTaskParams);
    }

    /**
     * Second step of the sync flow, run when the heartbeat answers. The intent must carry the NFC
     * tag in EXTRA_TAG. The card is connected if needed, reset and its CPLC read, and then the
     * serial number and ATR are given to the host before CardInserted is called. The host's
     * ShouldSync answer chooses between a full sync and a plain read.
     */
    final void onCardHeartbeat(final ISyncCardEvents listener, final Intent intent,
                               final ISyncHost syncHost,
                               final IMetadata metadata,
                               IAsyncTaskResult<IDoHeartbeatResponse> asyncTaskResult){
        //Note: Card must be inserted in order to work properly with this callback
        final IsoDep iso = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));

        // Created before the try block so the catch and every callback below can pass this same
        // handler to the card read.
        final SmartCardHandler smartCardHandler = new SmartCardHandler(iso);

        try{
            if (asyncTaskResult.getError() != null){
                throw asyncTaskResult.getError();
            }

            IDoHeartbeatResponse heartbeatResponse = asyncTaskResult.getResult();

            if (!heartbeatResponse.GetServiceIsUp()){
                throw new Exception("Service is currently unavailable.");
            }

            heartbeatResponse.GetIsValidApiKey();

            if (!smartCardHandler.IsConnected()){
                smartCardHandler.Connect();
            }

            // Reset and CPLC read run before SetCard, which takes the serial number and ATR from
            // this handler.
            smartCardHandler.ResetCard();

            smartCardHandler.ReadCPLC();

            syncHost.SetCard(smartCardHandler.GetSerialNo(), smartCardHandler.GetATR());
            syncHost.CardInserted(new ICardInsertedCallback() {
                @Override
                public void onResponse(IAsyncTaskResult<ICardInsertedResponse> asyncTaskResult) {
                    try{
                        if (asyncTaskResult.getError() != null){
                            throw asyncTaskResult.getError();
                        }

                        ICardInsertedResponse cardInsertedResponse = asyncTaskResult.getResult();

                        // When the host declines a sync, the card is only read; the result has
                        // SyncSuccess false and no error.
                        if (cardInsertedResponse.GetShouldSync()){
                            //Do sync
                            syncHost.Sync(new ISyncCallback() {
                                              // A sync response continues in onSyncResponse with
                                              // the already connected handler.
                                              @Override
                                              public void onResponse(IAsyncTaskResult<ISyncResponse> asyncTaskResult) {
                                                  onSyncResponse(listener, intent,
                                                          syncHost, metadata,
                                                          asyncTaskResult,
                                                          smartCardHandler);
                                              }
                                          }, new ISyncFailure() {
                                              // A sync failure skips command processing and reads
                                              // the card, tagging the result with "Sync Failure.".
                                              @Override
                                              public void onFailure(Exception ex, ISyncResponse syncResponse) {
                                                  //Do not process commands

                                                  //Read Card file only
                                                  readCardAfterSync(listener, intent, syncHost,
                                                          metadata,
                                                          smartCardHandler,
                                                          false,
                                                          new SmartCardException("Sync Failure.", ex));
                                              }
                                          });
                        }
                        else{
                            readCardAfterSync(listener, intent, syncHost,
                                    metadata,
                                    smartCardHandler,
                                    false,
                                    null);
                        }
                    }
                    catch (Exception ex){
                        // Errors from the card-inserted response, or its null result, still lead
                        // to a card read with SyncSuccess false.
                        readCardAfterSync(listener, intent, syncHost,
                                metadata,
                                smartCardHandler,
                                false,
                                new SmartCardException(ex));
                    }
                }
            }, new ICardInsertedFailure() {
                // The only sync path that ends without reading the card: pending operations are
                // cancelled, disconnect errors are ignored, and the listener gets an error with no
                // result.
                @Override
                public void onFailure(Exception ex, ICardInsertedResponse cardInsertedResponse) {
                    smartCardHandler.CancelOperations();

                    try {
                        if (smartCardHandler.IsConnected()) {
                            smartCardHandler.Disconnect();
                        }
                    }
                    catch (Exception ex2){
                        //Do nothing
                    }
                    listener.onPostExecute(new AsyncTaskResult<SyncCardResult>(new SmartCardException("Card Inserted Failure.", ex)));
                }
            });

        } catch (Exception ex){
            // Any heartbeat, service-down, connect, reset or CPLC error still attempts a card read
            // and reports the error with it.
            readCardAfterSync(listener, intent, syncHost,
                    metadata,
                    smartCardHandler,
                    false,
                    new SmartCardException(ex));
        }
    }

    /**
     * Last host step of the sync flow. If GetContinueSync is true, the host's commands run on the
     * card first, then the host's ProcessCommandList is called, and either outcome goes on to the
     * card read. If it is false, the card is read and the sync is still reported as successful.
     */
    final void onSyncResponse(final ISyncCardEvents listener, final Intent intent,
                              final ISyncHost syncHost, final IMetadata metadata,
                              IAsyncTaskResult<ISyncResponse> asyncTaskResult,
                              final SmartCardHandler smartCardHandler) {
        try{
            if (asyncTaskResult.getError() != null){
                throw asyncTaskResult.getError();
            }

            //Process sync commands, then report success
            ISyncResponse syncResponse = asyncTaskResult.getResult();


            boolean success = syncResponse.GetContinueSync();

            final List<SmartCardCommand> smartCardCommandList =
                    syncResponse.GetCommands();

            if (success){
                // Commands run synchronously on this thread before the host is notified; if
                // ProcessCommands throws, the catch below reads the card and ProcessCommandList is
                // never called.
                SmartCardCommandProcessor.ProcessCommands(smartCardCommandList, smartCardHandler);

                syncHost.ProcessCommandList(new ICommandListProcessedCallback() {
                    @Override
                    public void onResponse(IAsyncTaskResult<ICommandListProcessedResponse> asyncTaskResult) {
                        // Any callback response counts as a completed sync; its contents are not
                        // examined.
                        readCardAfterSync(listener, intent, syncHost,
                                metadata,
                                smartCardHandler,
                                true,
                                null);
                    }
                }, new ICommandListProcessedFailure() {
                    @Override
                    public void onFailure(Exception ex, ICommandListProcessedResponse commandListProcessedResponse) {
                        // A command-list failure is reported as an unsuccessful sync, but the card
                        // is still read.
                        readCardAfterSync(listener, intent, syncHost,
                                metadata,
                                smartCardHandler,
                                false,
                                new SmartCardException("Command List Failure.", ex));
                    }
                });
            }
            else{
                //Read Card file only
                readCardAfterSync(listener, intent, syncHost,
                        metadata,
                        smartCardHandler,
                        true,
                        null);
            }
        }
        catch (Exception ex){
            //Read Card file only
            readCardAfterSync(listener, intent, syncHost,
                    metadata,
                    smartCardHandler,
                    false,
                    new SmartCardException(ex));
        }
    }

    /**
     * Runs synchronously on the calling thread. It connects, resets, then tries each non-null
     * applet in params.Applets and keeps those SelectApplet accepts. For example, [A, null, B]
     * where only A selects gives [A]. A false ResetCard tries no applets. Any exception stops the
     * scan, keeping the applets found so far. The handler goes back to the caller inside the
     * result.
     */
    public AnalyseCardTaskResult AnalyseCard(AnalyseCardTaskParams params){
        final IsoDep iso = IsoDep.get((Tag)params.Intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));

        final SmartCardHandler smartCardHandler = new SmartCardHandler(iso);

        List<AppletMetadata> selectedApplets = new ArrayList<>();

        try {
            if (!smartCardHandler.IsConnected()) {
                smartCardHandler.Connect();
            }

            if (smartCardHandler.ResetCard()) {
                for (AppletMetadata applet : params.Applets) {
                    if (applet != null) {
                        if (smartCardHandler.SelectApplet(applet)) {
                            selectedApplets.add(applet);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            //do nothing, we just didn't find the applet..
        }

        return new AnalyseCardTaskResult(smartCardHandler, selectedApplets);
    }

    /**
     * A new task object is created per call because an Android AsyncTask instance can be executed
     * only once.
     */
    public void InitCard(final InitCardTask.IInitCardTaskEvents listener,
                         final InitCardTaskParams params){
        new InitCardTask(listener).execute(params);
    }

    public void ReadCard(final ReadCardTask.IReadCardTaskEvents listener,
                         final ReadCardTaskParams params) { //final merely denotes that the reference cannot change, each individual instances properties are allowed to be changed!
        // Runs the read on a new task; readCardAfterSync uses this same method for the sync flow.
        new ReadCardTask(listener).execute(params);
    }

    /**
     * The context is handed to the task along with the listener.
     */
    public void RenderCard(final RenderCardTask.IRenderCardTaskEvents listener,
                          final RenderCardTaskParams params){
        new RenderCardTask(listener, context).execute(params);
    }

    /**
     * Prepares a render pack and optionally refreshes it from the host. A null pack or blank
     * schema name falls back to "CSCS". When the pack has no bytes, the raw resource "raw/" +
     * lowercased schema + "renderpack" is loaded; "CSCS" gives "raw/cscsrenderpack". That resource
     * is parsed as RenderData JSON and serialized into the pack. A non-null renderPack is modified
     * in place.
     */
    public void RenderData(final IRenderDataEvents listener, final RenderPack renderPack,
                           final Boolean doHeartbeat, ISyncHost syncHost){
        try{
            RenderPack pack = renderPack;
            if (pack == null){
                pack = new RenderPack("CSCS", null);
            }

            if (StringUtils.isBlank(pack.SchemaName)){
                pack.SchemaName = "CSCS";
            }

            if (pack.RenderData == null) {
                try {
                    int resourceId = 0;
                    // getIdentifier returns 0 when no such resource exists, and openRawResource(0)
                    // then throws Resources.NotFoundException, which is handled by the catch
                    // below.
                    resourceId = context.getResources().getIdentifier("raw/" + pack.SchemaName.toLowerCase() + "renderpack", null,
                            context.getPackageName());

                    InputStream inputStream = context.getResources().openRawResource(resourceId);

                    RenderData rd = new GsonBuilder().create().fromJson(new JsonReader(new InputStreamReader(inputStream, "UTF-8")),
                            RenderData.class);

                    //Serialize the RenderData into the RenderPack Instance
                    //Will be byte[] currently
                    pack.RenderData = SerializationUtils.serialize(rd);
                } catch (Exception ex) {
                    // Without a heartbeat, a load failure becomes an error result. With one, the
                    // flow continues with null bytes, so the host's changes are merged into an
                    // empty RenderData.
                    if (!doHeartbeat){
                        throw ex;
                    }
                }
            }

            // doHeartbeat is a Boolean and is unboxed here, so a null value ends in the outer
            // catch as an error result.
            if (doHeartbeat){
                renderDataWithHeartbeat(listener, pack, syncHost);
            } else{
                // Local-only result: the pack, both flags false and no error.
                listener.onPostExecute(new AsyncTaskResult<>(new RenderDataResult(pack,
                        false, false, null)));
            }
        }catch (Exception ex){
            // Error form carries only the exception, with no RenderDataResult.
            listener.onPostExecute(new AsyncTaskResult<>(new SmartCardException(ex)));
        }

    }

    /**
     * Task-based overload that leaves the render-data work to RenderDataTask.
     */
    public void RenderData(final RenderDataTask.IRenderDataTaskEvents listener,
                           final RenderDataTaskParams params){
        new RenderDataTask(listener, context).execute(params);
    }

    /**
     * Entry point of the sync flow: registers station and reader ids, then heartbeats. A heartbeat
     * response continues in onCardHeartbeat.
     */
    public void SyncCard(final ISyncCardEvents listener, final Intent intent,
                         final ISyncHost syncHost,
                         final IMetadata metadata){ //final merely denotes that the reference cannot change, each individual instances properties are allowed to be changed!
        try{
            syncHost.SetStation(stationId, readerId);
            syncHost.DoHeartbeat(new IDoHeartbeatCallback() {
                @Override
                public void onResponse(IAsyncTaskResult<IDoHeartbeatResponse> asyncTaskResult) {
                    onCardHeartbeat(listener, intent,
                            syncHost,
                            metadata,
                            asyncTaskResult);
                }
            }, new IDoHeartbeatFailure() {
                @Override
                public void onFailure(Exception ex) {
                    // No handler exists yet at this point, so the card read is started with a null
                    // handler and an unsuccessful sync.
                    readCardAfterSync(listener, intent, syncHost,
                            metadata,
                            null,
                            false,
                            new SmartCardException(ex));
                }
            });

        }catch (Exception ex){
            readCardAfterSync(listener, intent, syncHost,
                    metadata,
                    null,
                    false,
                    new SmartCardException(ex));
        }
    }
}
