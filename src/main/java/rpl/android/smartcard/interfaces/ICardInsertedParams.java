/*
 * Four string getters: card serial, ATR, station ID and reader ID.
 */
package rpl.android.smartcard.interfaces;

public interface ICardInsertedParams {
	String GetCardSerialNo();
	String GetCardATR();
	String StationID();
	String CardReaderID();
}
