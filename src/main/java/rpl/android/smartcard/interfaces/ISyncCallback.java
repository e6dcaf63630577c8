/*
 * Receives a sync outcome wrapped as an IAsyncTaskResult.
 */
package rpl.android.smartcard.interfaces;

public interface ISyncCallback {
	void onResponse(IAsyncTaskResult<ISyncResponse> asyncTaskResult);
}
