package rpl.android.smartcard.interfaces;

/**
 * A task's outcome: the result, or the error that stopped it.
 */
public interface IAsyncTaskResult<T> {
	T getResult();
	Exception getError();
}
