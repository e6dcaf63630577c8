/*
 * Failure hook taking the exception together with a response object.
 */
package rpl.android.smartcard.interfaces;

public interface ICardInsertedFailure {
	void onFailure(Exception ex, ICardInsertedResponse cardInsertedResponse);
}
