/*
 * Receives a heartbeat outcome as an IAsyncTaskResult wrapper.
 */
package rpl.android.smartcard.interfaces;

public interface IDoHeartbeatCallback {
	void onResponse(IAsyncTaskResult<IDoHeartbeatResponse> asyncTaskResult);
}
