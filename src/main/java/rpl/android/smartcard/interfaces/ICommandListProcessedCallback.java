/*
 * Receives a command-list outcome as an IAsyncTaskResult wrapper.
 */
package rpl.android.smartcard.interfaces;

public interface ICommandListProcessedCallback {
	void onResponse(IAsyncTaskResult<ICommandListProcessedResponse> asyncTaskResult);
}
