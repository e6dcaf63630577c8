/*
 * Receives a render data outcome wrapped in IAsyncTaskResult.
 */
package rpl.android.smartcard.interfaces;

public interface IGetRenderDataCallback {
	void onResponse(IAsyncTaskResult<IGetRenderDataResponse> asyncTaskResult);
}
