/*
 * Carries a render data response together with the task that fetched it. When that response is
 * null, each getError call builds a fresh exception; otherwise getError returns null.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;

import rpl.android.smartcard.interfaces.IAsyncTaskResult;

public class GetRenderDataResult implements IAsyncTaskResult {
    public AsyncTask Task;
    private JSONResponse_GetRenderData response;

    public GetRenderDataResult(AsyncTask task, JSONResponse_GetRenderData response) {
        Task = task;
        this.response = response;
    }

    @Override
    public Object getResult() {
        return response;
    }

    @Override
    public Exception getError() {
        return response == null ? new Exception("No render data response") : null;
    }
}
