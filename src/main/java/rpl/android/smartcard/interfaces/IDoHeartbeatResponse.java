/*
 * Two flags: whether the service is up and whether the key is valid.
 */
package rpl.android.smartcard.interfaces;

public interface IDoHeartbeatResponse {
	boolean GetServiceIsUp();
	boolean GetIsValidApiKey();
}
