/*
 * Converts a SmartCardCommand to and from a form made only of strings, booleans and one int. Byte
 * arrays and single APDU header bytes become Base64 strings, and the command type becomes its enum
 * constant's name. PreJSON copies an existing command into this object, and PostJSON builds a new
 * command from its fields, so a command passed through PreJSON and then PostJSON carries back its
 * flags, data and type.
 */
package rpl.android.smartcard.communication.api;

import android.util.Base64;

public class SmartCardCommandWrapper {

    /**
     * Base64 text of the APDU data arrays; each entry of PositiveReturnValues likewise encodes one
     * accepted pattern.
     */
    public String TXData;
    public String RXData;
    public String[] PositiveReturnValues;
    public boolean Done;
    public boolean HaltOnError;
    public boolean LeaveCardOpen;
    public int NumReturnBytes;
    public String SerialNumber;
    public String TransactionID;
    public boolean RewindPoint;
    /**
     * Each header field holds the Base64 of a single byte.
     */
    public String Parameter1;
    public String Parameter2;
    public String LengthExpected;
    public String LengthIn;
    public String Instruction;
    public String Class;
    public String Message;
    /**
     * Holds a SmartCardCommandType constant's name, such as "Redirect".
     */
    public String CommandType;

    /**
     * Builds a fresh command from the decoded fields; a null SerialNumber keeps the constructor's
     * sixteen zero bytes.
     */
    public SmartCardCommand PostJSON()
    {
        SmartCardCommand out = new SmartCardCommand();

        out.Done = Done;
        out.HaltOnError = HaltOnError;
        out.LeaveCardOpen = LeaveCardOpen;
        out.RewindPoint = RewindPoint;
        if (SerialNumber != null)
        {
            out.SerialNumber = Base64.decode(SerialNumber, Base64.DEFAULT);
        }
        out.Message = Message;
        out.TransactionID = TransactionID;

        // Discards the ApduCommandData the constructor made, so every APDU field below comes from
        // this wrapper alone.
        out.APDU = new ApduCommandData();


        // Each header string must decode to at least one byte, because element 0 is read; "gA=="
        // yields 0x80. LengthIn is always decoded here, so the result never carries a null
        // LengthIn.
        out.APDU.Class =  Base64.decode(Class, Base64.DEFAULT)[0];
        out.APDU.Parameter1 =  Base64.decode(Parameter1, Base64.DEFAULT)[0];
        out.APDU.Parameter2 = Base64.decode(Parameter2, Base64.DEFAULT)[0];
        out.APDU.LengthExpected =  Base64.decode(LengthExpected, Base64.DEFAULT)[0];
        out.APDU.Instruction = Base64.decode(Instruction, Base64.DEFAULT)[0];
        out.APDU.NumReturnBytes = NumReturnBytes;
        out.APDU.LengthIn = Base64.decode(LengthIn, Base64.DEFAULT)[0];

        // With no patterns, PositiveReturnValues stays null and the result's WasSuccessful returns
        // false.
        if (PositiveReturnValues != null)
        {
            out.APDU.PositiveReturnValues = new byte[PositiveReturnValues.length][];

            for (int i = 0; i < PositiveReturnValues.length; i++)
            {
                out.APDU.PositiveReturnValues[i] = Base64.decode(PositiveReturnValues[i], Base64.DEFAULT);
            }
        }

        out.APDU.TXData = Base64.decode(TXData, Base64.DEFAULT);

        out.APDU.RXData = Base64.decode(RXData, Base64.DEFAULT);

        // Each known name is tested in turn. An unrecognised name leaves CommandType null, and a
        // null name string throws NullPointerException.
        if (CommandType.equals("Authentication")) out.CommandType = SmartCardCommandType.Authentication;
        if (CommandType.equals("CardAccess")) out.CommandType = SmartCardCommandType.CardAccess;
        if (CommandType.equals("EndConversation")) out.CommandType = SmartCardCommandType.EndConversation;
        if (CommandType.equals("AbortProcessing")) out.CommandType = SmartCardCommandType.AbortProcessing;
        if (CommandType.equals("Return_To_GateKeeper")) out.CommandType = SmartCardCommandType.Return_To_GateKeeper;
        if (CommandType.equals("Get_Skin")) out.CommandType = SmartCardCommandType.Get_Skin;
        if (CommandType.equals("Progress_New")) out.CommandType = SmartCardCommandType.Progress_New;
        if (CommandType.equals("Message_Info")) out.CommandType = SmartCardCommandType.Message_Info;
        if (CommandType.equals("Message_Error")) out.CommandType = SmartCardCommandType.Message_Error;
        if (CommandType.equals("Redirect")) out.CommandType = SmartCardCommandType.Redirect;
        if (CommandType.equals("RedirectWithLock")) out.CommandType = SmartCardCommandType.RedirectWithLock;
        if (CommandType.equals("Command_LaunchURL")) out.CommandType = SmartCardCommandType.Command_LaunchURL;
        if (CommandType.equals("Command_General")) out.CommandType = SmartCardCommandType.Command_General;
        if (CommandType.equals("ProductionJobOK")) out.CommandType = SmartCardCommandType.ProductionJobOK;

        return out;

    }

    /**
     * Fills this wrapper from Command. Its header bytes and CommandType must be non-null, since
     * they are unboxed and switched on.
     */
    public void PreJSON(SmartCardCommand Command)
    {
        // Base64.DEFAULT output carries line breaks, which PostJSON's decoding with the same flag
        // accepts.
        TXData = Base64.encodeToString(Command.APDU.TXData,Base64.DEFAULT);
        RXData = Base64.encodeToString(Command.APDU.RXData, Base64.DEFAULT);

        // When Command has no patterns, this wrapper keeps its previous PositiveReturnValues
        // rather than clearing it.
        if (Command.APDU.PositiveReturnValues != null)
        {
            PositiveReturnValues = new String[Command.APDU.PositiveReturnValues.length];

            for (int i = 0; i < Command.APDU.PositiveReturnValues.length; i++)
            {
                PositiveReturnValues[i] = Base64.encodeToString(Command.APDU.PositiveReturnValues[i],Base64.DEFAULT);
            }
        }

        Done = Command.Done;
        HaltOnError = Command.HaltOnError;
        LeaveCardOpen = Command.LeaveCardOpen;
        RewindPoint = Command.RewindPoint;
        NumReturnBytes = Command.APDU.NumReturnBytes;

        SerialNumber = Base64.encodeToString(Command.SerialNumber, Base64.DEFAULT);
        TransactionID = Command.TransactionID;

        // Each header byte is wrapped in a one-byte array so PostJSON can read it back as element
        // 0.
        Parameter1 = Base64.encodeToString(new byte[] { (byte)Command.APDU.Parameter1}, Base64.DEFAULT);
        Parameter2 = Base64.encodeToString(new byte[] { (byte)Command.APDU.Parameter2}, Base64.DEFAULT);
        LengthExpected = Base64.encodeToString(new byte[] { (byte)Command.APDU.LengthExpected}, Base64.DEFAULT);
        LengthIn = Base64.encodeToString(new byte[] { (byte)Command.APDU.LengthIn}, Base64.DEFAULT);
        Instruction = Base64.encodeToString(new byte[] { (byte)Command.APDU.Instruction}, Base64.DEFAULT);
        Class = Base64.encodeToString(new byte[] { (byte)Command.APDU.Class}, Base64.DEFAULT);

        Message = Command.Message;

        // Writes each constant's own name, matching the strings PostJSON tests for, so the type
        // round-trips.
        switch (Command.CommandType)
        {
            case Authentication:
                CommandType = "Authentication";
                break;
            case CardAccess:
                CommandType = "CardAccess";
                break;
            case EndConversation:
                CommandType = "EndConversation";
                break;
            case AbortProcessing:
                CommandType = "AbortProcessing";
                break;
            case Return_To_GateKeeper:
                CommandType = "Return_To_GateKeeper";
                break;
            case Get_Skin:
                CommandType = "Get_Skin";
                break;
            case Progress_New:
                CommandType = "Progress_New";
                break;
            case Message_Info:
                CommandType = "Message_Info";
                break;
            case Message_Error:
                CommandType = "Message_Error";
                break;
            case Redirect:
                CommandType = "Redirect";
                break;
            case RedirectWithLock:
                CommandType = "RedirectWithLock";
                break;
            case Command_LaunchURL:
                CommandType = "Command_LaunchURL";
                break;
            case Command_General:
                CommandType = "Command_General";
                break;
            case ProductionJobOK:
                CommandType = "ProductionJobOK";
                break;
        }

    }

}
