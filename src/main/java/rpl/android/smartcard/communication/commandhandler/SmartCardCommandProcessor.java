/*
 * Runs a list of card commands against a SmartCardHandler and reports whether processing should be
 * interrupted. ProcessCommands walks the list once, in order, and acts on each command's type.
 * Only CardAccess commands touch the card: their APDU bytes go to SmartCardHandler.ProcessAPDU and
 * the reply is stored back on the command. The interrupt and fatalError flags are local to one
 * call and shared by all the cases in the loop, so a later command can clear what an earlier one
 * set.
 */
package rpl.android.smartcard.communication.commandhandler;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.communication.api.SmartCardCommandType;
import rpl.android.smartcard.communication.api.SmartCardException;

public class SmartCardCommandProcessor {

	/**
	 * Runs the commands in list order and marks each handled one Done. The loop ends early only
	 * after a command sets fatalError. Returns true if a completed card access or a MOVE_ON token
	 * set interrupt and no later EndConversation or AbortProcessing cleared it.
	 */
	public static boolean ProcessCommands(List<SmartCardCommand> commands, SmartCardHandler smartCardHandler) throws SmartCardException
	{
		boolean interrupt = false;
		boolean fatalError = false;
		// fatalError is tested before each index, so the command that sets it still finishes and
		// the commands after it are not touched.
		for (int index = 0; index < commands.size() && !fatalError; index++)
		{
			boolean rewindPoint = false;
			SmartCardCommand command = commands.get(index);

			rewindPoint = command.RewindPoint;
			
			switch (command.CommandType)
            {
                case ProductionJobOK:
                    command.Done = true;
                    break;
                case Message_Info:
                    String info = command.Message;
                    command.Done = true;
                    break;
                case Message_Error:
                	String error = command.Message;
	                if (error.contains("NOT OP_SECURED"))
	                {
	
	                }	
	                else if (error.contains("non fatal"))
	                {
	
	                }
                    command.Done = true;
                    break;
                case Command_LaunchURL:
                    command.Done = true;
                    fatalError = false;
                    break;
                case EndConversation:
                    if (!command.Message.equals(""))
                    {
                        String endConv = command.Message;
                    }
                    command.Done = true;
                    interrupt = false;
                    break;
                case AbortProcessing:
                    command.Done = true;
                    interrupt = false;
                    break;
                case CardAccess:
                    boolean processedOK = false;
                    // a single attempt; the status word check does not decide the outcome
                    while (!processedOK)
                    {
                        // The reply, status word included, is written back onto the command's APDU
                        // for the caller. If the card is not connected or the exchange fails,
                        // ProcessAPDU throws, and the exception leaves ProcessCommands with the
                        // later commands unprocessed.
                        command.APDU.RXData = smartCardHandler.ProcessAPDU(command.getAPDU());
                        isSuccess(command.APDU.RXData);
                        command.Done = true;
                        processedOK = true;
                    }
                    if (processedOK)
                    {
                        // Only a failed access whose HaltOnError is set stops the loop; any other
                        // completed access sets interrupt.
                        if (command.CommandType == SmartCardCommandType.CardAccess && !command.Success() && command.HaltOnError)
                            fatalError = true;
                        else
                            interrupt = true;
                    }
                    break;
                case Command_General:
                    // The token is the text before the first colon, or the whole message when
                    // there is no colon: "MAXIMUM_STAGES:5" gives "MAXIMUM_STAGES".
                    String commandToken = command.Message.indexOf(":") > -1 ?
                        command.Message.substring(0, command.Message.indexOf(":")) : command.Message;

                    // DISPLAY_REG_NO_DATA, MOVE_ON and any token not listed here leave Done unset;
                    // MOVE_ON only raises interrupt.
                    switch (commandToken)
                    {
                        case "CHANGE_CARD_POLL_INTERVAL_MSECS":
                            command.Done = true;
                            break;
                        case "MAXIMUM_STAGES":
                            command.Done = true;
                            break;
                        case "STAGE_MAXIMUM_INCREMENT":
                            command.Done = true;
                            break;
                        case "DISPLAY_REG_NO_DATA":
                            break;
                        case "MOVE_ON":
                            interrupt = true;
                            break;
                        
                    }
                    break;
            }
		}
		return interrupt;
	}
	
    /**
     * Compares the last two bytes with the status word 90 00 by their printed forms: {0x01, 0x90,
     * 0x00} gives true and {0x6A, 0x82} gives false. A null or shorter array returns false instead
     * of throwing as SmartCardHandler.Success does.
     */
    private static boolean isSuccess(byte[] response)
    {
		if ((response != null) && (response.length > 1))
        {
			ByteArrayOutputStream os = new ByteArrayOutputStream(2);
			byte[] newData = new byte[]{response[response.length - 2], response[response.length - 1]};
			os.write(newData, 0, 2);
			return Arrays.toString(os.toByteArray()).equals(Arrays.toString(new byte[]{(byte) 0x90, 0x00}));
        }
        else return false;
    }
}
