/*
 * Builds the ProcessCommandList request body: each command is wrapped by PreJSON into
 * CompletedCommandList in the same order, next to the station and reader IDs.
 */
package rpl.android.smartcard.metadata.cscs;

import java.util.List;

import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.communication.api.SmartCardCommandWrapper;

public class JSONRequest_ProcessCommandList {

    public JSONRequest_ProcessCommandList(List<SmartCardCommand> commands, String stationId, String cardReaderId)
    {
        // An empty command list yields an empty array; a null list throws NullPointerException.
        CompletedCommandList = new SmartCardCommandWrapper[commands.size()];
        for(int i=0;i<commands.size();i++)
        {
            SmartCardCommand command = commands.get(i);
            SmartCardCommandWrapper commandWrapper = new SmartCardCommandWrapper();
            commandWrapper.PreJSON(command);
            CompletedCommandList[i] = commandWrapper;
        }
        this.StationID = stationId;
        this.CardReaderID = cardReaderId;
    }
    public SmartCardCommandWrapper[] CompletedCommandList;
    public String StationID;
    public String CardReaderID;
}
