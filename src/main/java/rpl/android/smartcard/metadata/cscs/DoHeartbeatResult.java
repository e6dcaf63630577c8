/*
 * Wraps a heartbeat task's response as an async task result, along with the task that produced it.
 * getError gives a new exception exactly when the response, and so getResult, is null.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;

import rpl.android.smartcard.interfaces.IAsyncTaskResult;

public class DoHeartbeatResult implements IAsyncTaskResult {
    public AsyncTask Task;
    private JSONResponse_DoHeartbeat response;

    public DoHeartbeatResult(AsyncTask task, JSONResponse_DoHeartbeat response) {
        Task = task;
        this.response = response;
    }

    @Override
    public Object getResult() {
        return response;
    }

    @Override
    public Exception getError() {
        return response == null ? new Exception("No heartbeat response") : null;
    }
}
