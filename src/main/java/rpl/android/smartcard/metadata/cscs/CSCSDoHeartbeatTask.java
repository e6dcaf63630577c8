/*
 * Sends a heartbeat for a station and reader off the UI thread and hands the typed reply to the
 * listener. doInBackground builds the request from the first params object and posts it to the
 * stored URL. It wraps the JSONResponse_DoHeartbeat in a DoHeartbeatResult, and any exception
 * becomes a TaskFailureResult. AsyncTask relays progress and the result to the listener on the UI
 * thread.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;
import android.rpl.httpconnectionclient.HttpsURLConnectionClient;

import rpl.android.smartcard.interfaces.IAsyncTaskResult;
import rpl.android.smartcard.interfaces.ISyncEvents;
import rpl.android.smartcard.interfaces.IDoHeartbeatParams;
import rpl.android.smartcard.interfaces.ITaskProgress;

public class CSCSDoHeartbeatTask extends AsyncTask <IDoHeartbeatParams, ITaskProgress, IAsyncTaskResult>  {

	private String serviceUrl;
	private ISyncEvents listener = null;
	private String apiKey;

	public CSCSDoHeartbeatTask(ISyncEvents listener, String serviceUrl, String apiKey) {
		this.listener = listener;
		this.serviceUrl = serviceUrl;
		this.apiKey = apiKey;
	}

	@Override
	protected IAsyncTaskResult doInBackground(IDoHeartbeatParams... objects) {
		try{
			IDoHeartbeatParams params = objects[0];

			publishProgress(new TaskProgressMessage(this, "Generating request..."));

			// The API key goes into the request body as well as to GetResponse.
			JSONRequest_DoHeartbeat request = new JSONRequest_DoHeartbeat(params.GetStationID(), params.GetServiceDescription(), params.GetReaderID(), params.GetReaderDescription(),params.GetUserData(), this.apiKey);
			HttpsURLConnectionClient client = new HttpsURLConnectionClient();
			publishProgress(new TaskProgressMessage(this, "Calling service..."));

			JSONResponse_DoHeartbeat response = (JSONResponse_DoHeartbeat) client.GetResponse(this.serviceUrl, request, JSONResponse_DoHeartbeat.class, true, this.apiKey);

			return new DoHeartbeatResult(this, response);
		}catch(Exception ex){
			return new TaskFailureResult(this,ex);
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
