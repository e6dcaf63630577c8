/*
 * Pairs a service task with the exception it ended on. getResult always returns null, and getError
 * returns whatever exception the constructor was given.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;

import rpl.android.smartcard.interfaces.IAsyncTaskResult;

/**
 * The error that ended a CSCS service task.
 */
public class TaskFailureResult implements IAsyncTaskResult {
    public AsyncTask Task;
    private Exception error;

    public TaskFailureResult(AsyncTask task, Exception error) {
        Task = task;
        this.error = error;
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public Exception getError() {
        return error;
    }
}
