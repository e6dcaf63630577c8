/*
 * Receives a card-inserted outcome, wrapped as a result or an error.
 */
package rpl.android.smartcard.interfaces;

public interface ICardInsertedCallback {
	void onResponse(IAsyncTaskResult<ICardInsertedResponse> asyncTaskResult);
}
