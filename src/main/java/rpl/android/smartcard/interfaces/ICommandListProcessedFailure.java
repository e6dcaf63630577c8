/*
 * Failure hook with the exception and the command-list response object.
 */
package rpl.android.smartcard.interfaces;

public interface ICommandListProcessedFailure {
	void onFailure(Exception ex, ICommandListProcessedResponse commandListProcessedResponse);
}
