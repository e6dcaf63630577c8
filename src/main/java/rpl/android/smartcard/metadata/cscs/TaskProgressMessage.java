package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;

import rpl.android.smartcard.interfaces.ITaskProgress;

/**
 * A progress message from one of the CSCS service tasks.
 */
public class TaskProgressMessage implements ITaskProgress {
    public AsyncTask Task;
    public String Message;

    public TaskProgressMessage(AsyncTask task, String message) {
        Task = task;
        Message = message;
    }

    @Override
    public String GetMessage() {
        return Message;
    }
}
