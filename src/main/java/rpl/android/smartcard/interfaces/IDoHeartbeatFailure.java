/*
 * Failure hook for heartbeats, taking only the exception and no response.
 */
package rpl.android.smartcard.interfaces;

public interface IDoHeartbeatFailure {
	void onFailure(Exception ex);
}
