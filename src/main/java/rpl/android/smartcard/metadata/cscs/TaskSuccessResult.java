/*
 * Carries the command list a service call returned and a continue flag, and serves as the success
 * result for several response interfaces at once. getResult returns this object itself and
 * getError is always null. GetShouldSync and GetContinueSync both read the same
 * ContinueConversation flag, so they always agree.
 */
package rpl.android.smartcard.metadata.cscs;

import android.os.AsyncTask;

import java.util.List;

import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.interfaces.IAsyncTaskResult;
import rpl.android.smartcard.interfaces.ICardInsertedResponse;
import rpl.android.smartcard.interfaces.ICommandListProcessedResponse;
import rpl.android.smartcard.interfaces.ISyncResponse;

/**
 * The commands the service sent back, and whether the conversation goes on after them.
 */
public class TaskSuccessResult implements IAsyncTaskResult, ICardInsertedResponse, ISyncResponse, ICommandListProcessedResponse {
    public AsyncTask Task;
    public List<SmartCardCommand> Commands;
    public boolean ContinueConversation;

    public TaskSuccessResult(AsyncTask task, List<SmartCardCommand> commands, boolean continueConversation) {
        Task = task;
        Commands = commands;
        ContinueConversation = continueConversation;
    }

    @Override
    public Object getResult() {
        return this;
    }

    @Override
    public Exception getError() {
        return null;
    }

    @Override
    public boolean GetShouldSync() {
        return ContinueConversation;
    }

    @Override
    public boolean GetContinueSync() {
        return ContinueConversation;
    }

    @Override
    public List<SmartCardCommand> GetCommands() {
        // Returns the stored list itself rather than a copy, so a caller that changes it changes
        // this result too.
        return Commands;
    }
}
