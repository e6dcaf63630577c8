/*
 * Carries one APDU exchange with the flags and identifiers sent alongside it, and judges the
 * card's reply. Every constructor runs initialise first, so APDU is a fresh ApduCommandData and
 * SerialNumber is sixteen zero bytes until the byte[] constructor replaces it. Success and
 * WasSuccessful both read the tail of RXData, while getAPDU serialises the command bytes.
 */
package rpl.android.smartcard.communication.api;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SmartCardCommand {

    public ApduCommandData APDU;
    public boolean Done;
    public boolean HaltOnError;
    public boolean LeaveCardOpen;
    public String Message;
    public Object JCopKeys;
    public String TransactionID;
    public boolean RewindPoint;
    public byte[] SerialNumber;

    public SmartCardCommandType CommandType;

    public SmartCardCommand()
    {
        initialise();
    }

    public SmartCardCommand(String TransactionID)
    {
        initialise();
        this.TransactionID = TransactionID;

    }

    public SmartCardCommand(byte[] Serial)
    {
        initialise();
        SerialNumber = Serial;
    }

    private void initialise()
    {
        APDU = new ApduCommandData();
        SerialNumber = new byte[16];
    }

    /**
     * Compares the Arrays.toString text of the last two RXData bytes with that of 90 00. Null
     * RXData, or RXData under two bytes, gives false, as does a reply ending 6A 82.
     */
    public boolean Success() throws SmartCardException {

        if (APDU.RXData != null && APDU.RXData.length > 1)
        {
            ByteArrayOutputStream os=new ByteArrayOutputStream();
            os.write(new byte[]{ (byte)APDU.RXData[APDU.RXData.length - 2], (byte)APDU.RXData[APDU.RXData.length - 1]}, 0, 2);
            return Arrays.toString(os.toByteArray()).equals(Arrays.toString(new byte[] { (byte)0x90, 0x00 }));
        }
        return false;

    }

    public boolean WasSuccessful()
    {
        int startPos;
        byte[] returned;

        // The last NumReturnBytes bytes of RXData are copied to returned, and each pattern is
        // matched from its first byte, returning on the first full match. With NumReturnBytes 2
        // and patterns {90 00} and {61}, a reply ending 61 10 matches the second pattern.
        if (APDU.RXData.length >= APDU.NumReturnBytes && APDU.PositiveReturnValues != null)
        {
            returned = new byte[APDU.NumReturnBytes];

            startPos = APDU.RXData.length - APDU.NumReturnBytes;
            for (int cntr = 0; cntr + startPos < APDU.RXData.length; cntr++)
            {
                returned[cntr] = APDU.RXData[cntr + startPos];
            }

            for (int cntr2 = 0; cntr2 < APDU.PositiveReturnValues.length; cntr2++)
            {
                boolean hit = true;
                for (int cntr3 = 0; cntr3 < APDU.PositiveReturnValues[cntr2].length; cntr3++)
                {
                    if (!(returned[cntr3] == APDU.PositiveReturnValues[cntr2][cntr3]))
                    {
                            hit = false;
                    }
                }
                if (hit) return true;

            }
        }

        return false;

    }

    public byte[] getAPDU()
    {
        ByteArrayOutputStream os=new ByteArrayOutputStream();

        os.write(APDU.Class);
        os.write(APDU.Instruction);
        os.write(APDU.Parameter1);
        os.write(APDU.Parameter2);

        // Unlike ApduCommandData.GetCommand, this leaves out a zero LengthIn and an empty TXData,
        // so a command with LengthIn 0 serialises to five bytes instead of six.
        if (APDU.LengthIn != null && APDU.LengthIn != 0)
        {
            os.write(APDU.LengthIn);
        }

        if (APDU.TXData != null)
        {
            if (APDU.TXData.length > 0 )
            {
                os.write(APDU.TXData, 0, APDU.TXData.length);
            }
        }

        os.write(APDU.LengthExpected);

        return os.toByteArray();
    }
}
