/*
 * Failure hook with the exception and the sync response object.
 */
package rpl.android.smartcard.interfaces;

public interface ISyncFailure {
	void onFailure(Exception ex, ISyncResponse syncResponse);
}
