/*
 * Supplies a list of smart card commands with the station and reader IDs.
 */
package rpl.android.smartcard.interfaces;

import java.util.List;

import rpl.android.smartcard.communication.api.SmartCardCommand;

public interface IProcessCommandListParams {
	List<SmartCardCommand> GetCommands();
	String StationID();
	String CardReaderID();
}
