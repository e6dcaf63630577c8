/*
 * A continue-sync flag plus a list of smart card commands.
 */
package rpl.android.smartcard.interfaces;

import java.util.List;

import rpl.android.smartcard.communication.api.SmartCardCommand;

public interface ISyncResponse {
	boolean GetContinueSync();
	List<SmartCardCommand> GetCommands();
}
