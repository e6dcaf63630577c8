/*
 * Makes the card-inserted service call off the UI thread and turns the reply into SmartCardCommand
 * objects plus an authorisation flag. doInBackground builds the request from the first params
 * object and posts it with the stored URL and API key, publishing progress text as it goes.
 * AsyncTask delivers progress and the final result to the listener on the UI thread. Any
 * exception, including an error command, ends as a TaskFailureResult rather than propagating.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;
import android.rpl.httpconnectionclient.HttpsURLConnectionClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.communication.api.SmartCardCommandType;
import rpl.android.smartcard.communication.api.SmartCardCommandWrapper;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.interfaces.IAsyncTaskResult;
import rpl.android.smartcard.interfaces.ICardInsertedParams;
import rpl.android.smartcard.interfaces.ISyncEvents;
import rpl.android.smartcard.interfaces.ITaskProgress;

public class CSCSCardInsertedTask extends AsyncTask <ICardInsertedParams, ITaskProgress, IAsyncTaskResult>  {

	private ISyncEvents listener = null;
	private String serviceUrl;
	private String apiKey;

	public CSCSCardInsertedTask(ISyncEvents listener, String soapUrl, String apiKey){
		this.listener = listener;
		this.serviceUrl = soapUrl;
		this.apiKey = apiKey;
	}

	@Override
	protected IAsyncTaskResult doInBackground(ICardInsertedParams... objects) {
		try{			
			ICardInsertedParams params = objects[0];

			publishProgress(new TaskProgressMessage(this, "Generating request..."));

			JSONRequest_CardInserted request = new JSONRequest_CardInserted(params.GetCardSerialNo(), params.GetCardATR(), params.StationID(), params.CardReaderID());

			HttpsURLConnectionClient client = new HttpsURLConnectionClient();

			publishProgress(new TaskProgressMessage(this, "Calling service..."));
			// The response body comes back as a String and is parsed below as a JSON array.
			String response = (String) client.GetResponse(this.serviceUrl, request, null, true, this.apiKey);

			List<SmartCardCommand> cmdList = new ArrayList<SmartCardCommand>();

			publishProgress(new TaskProgressMessage(this, "Analysing response..."));

			// A blank body yields an empty command list, which still succeeds with auth true.
			if(StringUtils.isBlank(response)==false){
				// The response is a JSON array of serialised command wrappers
				JSONArray jarray = new JSONArray(response);

				Gson gson = new GsonBuilder().create();

				for(int i =0;i<jarray.length();i++){
					// Each element is read as a string for Gson, and PostJSON then gives the
					// command itself.
					SmartCardCommandWrapper obj = gson.fromJson(jarray.getString(i), SmartCardCommandWrapper.class);
					SmartCardCommand cmd = obj.PostJSON();
					cmdList.add(cmd);
				}
			}

			// auth is cleared by any EndConversation or AbortProcessing command. A Message_Error
			// throws, but the messages of earlier commands and its own message have already been
			// published by then.
			boolean auth = true;
			Iterator<SmartCardCommand> iter = cmdList.iterator();

			while(iter.hasNext()){
				SmartCardCommand msg = iter.next();

				if(msg.Message != null){
					publishProgress(new TaskProgressMessage(this, msg.Message));
				}

				if(msg.CommandType == SmartCardCommandType.EndConversation){
					auth = false;
				}else if(msg.CommandType == SmartCardCommandType.AbortProcessing){
					auth = false;
				}else if(msg.CommandType == SmartCardCommandType.Message_Error){
					throw new SmartCardException(msg.Message);
				}
			}

			return new TaskSuccessResult(this, cmdList, auth);
		}catch(Exception ex){
			return new TaskFailureResult(this, ex);
		}
	}

	@Override
	protected void onPostExecute(IAsyncTaskResult result) {
		listener.onPostExecute(result); 
	}

	@Override
	protected void onProgressUpdate (ITaskProgress... taskProgress) {
		listener.onProgressUpdate(taskProgress);
	}
}
