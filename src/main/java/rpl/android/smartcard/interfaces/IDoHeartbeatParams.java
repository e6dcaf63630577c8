/*
 * Five string getters for station, service, reader and user data.
 */
package rpl.android.smartcard.interfaces;

public interface IDoHeartbeatParams {
	String GetStationID();
	String GetServiceDescription();
	String GetReaderID();
	String GetReaderDescription();
	String GetUserData();
}
