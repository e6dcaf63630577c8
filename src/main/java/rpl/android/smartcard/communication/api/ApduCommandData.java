package rpl.android.smartcard.communication.api;

import java.io.ByteArrayOutputStream;

/**
 * 
 * ApduCommandData is used to populate a basic ApduCommand
 *
 */
public class ApduCommandData {


    public Byte Class;
    public Byte Instruction;
    public Byte Parameter1;
    public Byte Parameter2;
    public Byte LengthIn;
    public Byte LengthExpected;
    public int NumReturnBytes;

    public byte[][] PositiveReturnValues;

    public byte[] RXData = new byte[0];
    public byte[] TXData = new byte[0];


    /**
     * GetCommand returns a Byte[] of Bytes that compromise the issuable data to a SmartCard
     */
    public byte[] GetCommand() {

        ByteArrayOutputStream os=new ByteArrayOutputStream();
        os.write(new byte[]{Class},0,1);
        os.write(new byte[]{Instruction},0,1);
        os.write(new byte[]{Parameter1},0,1);
        os.write(new byte[]{Parameter2},0,1);

        if (LengthIn != null)
        {
            os.write(new byte[]{LengthIn},0,1);
        }

        if (TXData != null)
        {
            os.write(TXData, 0, TXData.length);
        }

        os.write(new byte[]{LengthExpected},0,1);
        return os.toByteArray();
    }
}
