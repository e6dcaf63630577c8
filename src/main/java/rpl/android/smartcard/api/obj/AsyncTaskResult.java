package rpl.android.smartcard.api.obj;

import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.interfaces.IAsyncTaskResult;

/**
 * A task's result, its error, or both (a sync that failed still returns the card it read).
 */
public class AsyncTaskResult<T> implements IAsyncTaskResult<T> {
    private T result;
    private SmartCardException error;

    public AsyncTaskResult(T result) {
        this.result = result;
    }

    public AsyncTaskResult(SmartCardException error) {
        this.error = error;
    }

    public AsyncTaskResult(T result, SmartCardException error) {
        this.result = result;
        this.error = error;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public SmartCardException getError() {
        return error;
    }
}
