/*
 * Exposes one flag telling whether a sync should follow.
 */
package rpl.android.smartcard.interfaces;

public interface ICardInsertedResponse {
	boolean GetShouldSync();
}
