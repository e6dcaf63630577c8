/*
 * Fetches render data for a card scheme and platform off the UI thread and hands the typed reply
 * to the listener. doInBackground builds the request from the first params object and posts it
 * with the stored URL and API key. It wraps the JSONResponse_GetRenderData in a
 * GetRenderDataResult, and any exception becomes a TaskFailureResult. AsyncTask relays progress
 * and the result on the UI thread.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;
import android.rpl.httpconnectionclient.HttpsURLConnectionClient;

import rpl.android.smartcard.interfaces.IAsyncTaskResult;
import rpl.android.smartcard.interfaces.ISyncEvents;
import rpl.android.smartcard.interfaces.IGetRenderDataParams;
import rpl.android.smartcard.interfaces.ITaskProgress;

public class CSCSGetRenderDataTask extends AsyncTask <IGetRenderDataParams, ITaskProgress, IAsyncTaskResult>  {

	private ISyncEvents listener = null;
	private String serviceUrl;
	private String apiKey;

	public CSCSGetRenderDataTask(ISyncEvents listener, String serviceUrl, String apiKey){
		this.listener = listener;
		this.serviceUrl = serviceUrl;
		this.apiKey = apiKey;
	}

	@Override
	protected IAsyncTaskResult doInBackground(IGetRenderDataParams... objects) {
		try{
			IGetRenderDataParams params = objects[0];

			publishProgress(new TaskProgressMessage(this, "Generating request..."));

			// Unlike the heartbeat request, this request carries no API key; the key reaches the
			// service only through GetResponse.
			JSONRequest_GetRenderData request = new JSONRequest_GetRenderData(params.GetLastUpdated(), params.GetCardSchemeName(), params.GetPlatform());

			HttpsURLConnectionClient client = new HttpsURLConnectionClient();

			publishProgress(new TaskProgressMessage(this, "Calling service..."));

			JSONResponse_GetRenderData response = (JSONResponse_GetRenderData) client.GetResponse(this.serviceUrl, request, JSONResponse_GetRenderData.class, true, this.apiKey);
			
			return new GetRenderDataResult(this, response);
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
