/*
 * Checks the command bytes SmartCardCommandFactory builds, that stage 2 of authentication refuses
 * a bad card cryptogram, and that a command survives SmartCardCommandWrapper's PreJSON and
 * PostJSON. Each APDU is CLA, INS, P1 and P2, then Lc and the data only when there is data, then
 * one trailing expected-length byte.
 */
package rpl.android.smartcard.communication.commandhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rpl.android.smartcard.communication.api.SmartCardCommand;
import rpl.android.smartcard.communication.api.SmartCardCommandType;
import rpl.android.smartcard.communication.api.SmartCardCommandWrapper;
import rpl.android.smartcard.metadata.cscs.CSCSKeyMangler;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartCardCommandFactoryTest {
    /**
     * Takes ints so that bytes above 0x7F need no casts; the cast keeps the low 8 bits, so 0xA4
     * becomes -92.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void apdusCarryLcOnlyWhenTheyHaveData() {
        // Header 00 A4 04 00, Lc 03, the three applet bytes, then the trailing 00: nine bytes in
        // all.
        assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x00, 0x03, 0xA0, 0x00, 0x01, 0x00),
                SmartCardCommandFactory.SelectApplet(bytes(0xA0, 0x00, 0x01)).GetCommand());
        // There is no data, so there is no Lc: the header is followed only by 00.
        assertArrayEquals(bytes(0x80, 0xCA, 0x9F, 0x7F, 0x00), SmartCardCommandFactory.ReadCPLC().GetCommand());
        assertArrayEquals(bytes(0x80, 0x83, 0x01, 0x02, 0x00), SmartCardCommandFactory.GetDatastoreSize((byte) 1).GetCommand());
        // The two arguments become P1 and P2.
        assertArrayEquals(bytes(0x80, 0x81, 0x00, 0x05, 0x00), SmartCardCommandFactory.ReadData((byte) 0, (byte) 5).GetCommand());
        byte[] select = SmartCardCommandFactory.SelectCardManager().GetCommand();
        // 4 header bytes, Lc of 8, 8 data bytes and the trailing byte give 4+1+8+1 = 14.
        assertEquals(14, select.length);
        assertEquals(8, select[4]);
    }

    @Test
    public void authenticationRefusesACardWhoseCryptogramIsWrong() {
        byte[] initUpdateResponse = new byte[30];
        try {
            // The test expects a response of zero bytes to fail the cryptogram check, so
            // SecurityException must be thrown instead of commands being returned.
            SmartCardCommandFactory.Authentication_Stage2(new byte[8], initUpdateResponse,
                    CSCSKeyMangler.GetSessionTDESKey(), CSCSKeyMangler.GetMACTDESKey());
            fail("a card with a wrong cryptogram was accepted");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void serverCommandsSurviveTheirJsonWrapper() {
        SmartCardCommand command = new SmartCardCommand();
        command.CommandType = SmartCardCommandType.CardAccess;
        command.APDU.Class = (byte) 0x80;
        command.APDU.Instruction = (byte) 0xE2;
        command.APDU.Parameter1 = 0;
        command.APDU.Parameter2 = 0;
        command.APDU.LengthIn = 2;
        command.APDU.LengthExpected = 0;
        command.APDU.TXData = bytes(0x12, 0x34);
        command.APDU.RXData = bytes(0x90, 0x00);
        command.Message = "write";

        SmartCardCommandWrapper wrapper = new SmartCardCommandWrapper();
        wrapper.PreJSON(command);
        // PostJSON rebuilds a command from what PreJSON stored in the wrapper.
        SmartCardCommand back = wrapper.PostJSON();

        assertEquals(SmartCardCommandType.CardAccess, back.CommandType);
        // getAPDU lays out the header, LengthIn 02, TXData 12 34 and LengthExpected 00: eight
        // bytes.
        assertArrayEquals(bytes(0x80, 0xE2, 0x00, 0x00, 0x02, 0x12, 0x34, 0x00), back.getAPDU());
        assertArrayEquals(bytes(0x90, 0x00), back.APDU.RXData);
        assertEquals("write", back.Message);
    }
}
