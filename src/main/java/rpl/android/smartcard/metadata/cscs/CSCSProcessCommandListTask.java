/*
 * Sends the current conversation's completed commands to the JSON service on a background thread
 * and turns the reply into the next list of smart-card commands. doInBackground builds a
 * JSONRequest_ProcessCommandList from the params' commands, station ID and reader ID, posts it
 * with the auth token through HttpsURLConnectionClient, and parses the reply as a JSON array of
 * command wrappers. Progress messages and the final result, success or failure, go to the
 * ISyncEvents given at construction, on the UI thread as AsyncTask delivers them.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;
import android.rpl.httpconnectionclient.HttpsURLConnectionClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.communication.api.SmartCardCommandType;
import rpl.android.smartcard.communication.api.SmartCardCommandWrapper;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.interfaces.IAsyncTaskResult;
import rpl.android.smartcard.interfaces.IProcessCommandListParams;
import rpl.android.smartcard.interfaces.ISyncEvents;
import rpl.android.smartcard.interfaces.ITaskProgress;

public class CSCSProcessCommandListTask extends AsyncTask<IProcessCommandListParams, ITaskProgress, IAsyncTaskResult> {
    private ISyncEvents syncEvents = null;
    private String responseUrl;
    private String authToken;

    public CSCSProcessCommandListTask(ISyncEvents events, String responseUrl, String authToken)
    {
        this.syncEvents = events;
        this.responseUrl = responseUrl;
        this.authToken = authToken;
    }

    @Override
    protected IAsyncTaskResult doInBackground(IProcessCommandListParams... params) {
        try
        {
            // Only the first params element is read; a call with no params throws here, and the
            // catch below turns that into a failure result.
            IProcessCommandListParams list = params[0];

            publishProgress(new TaskProgressMessage(this, "Generating request..."));
            JSONRequest_ProcessCommandList request = new JSONRequest_ProcessCommandList(list.GetCommands(), list.StationID(), list.CardReaderID());

            final HttpsURLConnectionClient client = new HttpsURLConnectionClient();

            publishProgress(new TaskProgressMessage(this, "Calling service..."));
            String response = (String) client.GetResponse(responseUrl, request, null, true, authToken);

            //analyse response...
            List<SmartCardCommand> responseList = new ArrayList<SmartCardCommand>();
            publishProgress(new TaskProgressMessage(this, "Analysing response..."));
            // A blank or null reply leaves responseList empty, so the task still succeeds, with no
            // commands and endOfConversation true.
            if (!StringUtils.isBlank(response))
            {
                JSONArray commandList = new JSONArray(response);

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                for(int i=0;i <commandList.length();i++){
                    // Each array element is read as a string, parsed by Gson into a wrapper, and
                    // PostJSON turns the wrapper into the command that is kept, in the reply's
                    // order.
                    String singleCommand = commandList.getString(i);
                    SmartCardCommandWrapper commandWrapper = gson.fromJson(singleCommand, SmartCardCommandWrapper.class);
                    responseList.add(commandWrapper.PostJSON());
                }
            }

            //check for EndConversation command
            boolean endOfConversation = true;
            // endOfConversation stays true unless some command is EndConversation or
            // ProductionJobOK, so an empty list also yields true.
            for(SmartCardCommand c : responseList)
            {
                if (c.CommandType == SmartCardCommandType.EndConversation || c.CommandType == SmartCardCommandType.ProductionJobOK)
                    endOfConversation = false;

                if (c.CommandType == SmartCardCommandType.Message_Error)
                {
                    // The first Message_Error command aborts the whole list: its message becomes a
                    // SmartCardException, which the catch returns as a failure result.
                    throw new SmartCardException(c.Message);
                }
            }

            return new TaskSuccessResult(this, responseList, endOfConversation);
        }
        catch (Exception e)
        {
            // Every exception, from HTTP, JSON parsing or the error check, is returned rather than
            // thrown, so onPostExecute always receives a result.
            return new TaskFailureResult(this, e);
        }
    }

    @Override
    protected void onPostExecute(IAsyncTaskResult result) {
        this.syncEvents.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(ITaskProgress... progress) {
        this.syncEvents.onProgressUpdate(progress);
    }
}
