/*
 * Builds new ApduCommandData objects for a smart card: fixed selects, reads and queries, plus the
 * two steps of a mutual authentication. InitialiseUpdate sends an 8-byte challenge.
 * Authentication_Stage2 takes the host challenge, the card's 28-byte reply and two static keys,
 * and derives triple-DES session keys from the reply's sequence counter. It then checks the card's
 * cryptogram and returns a command carrying the host cryptogram and its MAC. Every method is
 * static and returns a new object, so no state is shared between calls.
 */
package rpl.android.smartcard.communication.commandhandler;

import java.security.MessageDigest;

import rpl.android.encryption.DES;
import rpl.android.encryption.TripleDES;
import rpl.android.smartcard.communication.api.ApduCommandData;
import rpl.android.smartcard.communication.api.CardMetadata;

/**
 * 
 * SmartCardCommandFactory provides required APDU instructions from user input
 *
 */
public class SmartCardCommandFactory {

    /**
     * Authentication_Stage2 performs actual Authentication on the card by calculating from the given arguments
     */
    public static ApduCommandData Authentication_Stage2(byte[] ChallengeHost, byte[] InitUpdateResponse, byte[] EncryptionKey, byte[] MACKey)
    {
        /* assemble key information from InitUpdate */

        byte[] KeyDiversificationData = new byte[10];
        byte[] KeyInformation = new byte[2];
        byte[] SequenceCounter = new byte[2];
        byte[] CardChallenge = new byte[6];
        byte[] CardCryptogram = new byte[8];
        byte i;

        // InitUpdateResponse must hold at least 28 bytes, split 10, 2, 2, 6 and 8. Only the
        // sequence counter, card challenge and card cryptogram are used below.
        System.arraycopy(InitUpdateResponse, 0, KeyDiversificationData, 0, 10);
        System.arraycopy(InitUpdateResponse, 10, KeyInformation, 0, 2);
        System.arraycopy(InitUpdateResponse, 12, SequenceCounter, 0, 2);
        System.arraycopy(InitUpdateResponse, 14, CardChallenge, 0, 6);
        System.arraycopy(InitUpdateResponse, 20, CardCryptogram, 0, 8);

        // Derive session keys
        // First for Enc key
        // Generate Derivation data
        byte[] Derivation = new byte[16];
        // For counter 00 2A, the derivation data is 01 82 00 2A followed by twelve zero bytes.
        Derivation[0] = 0x01;
        Derivation[1] = (byte) 0x82;
        System.arraycopy(SequenceCounter, 0, Derivation, 2, 2);

        for (i = 4; i < 16; i++)
        {
            Derivation[i] = 0x00;
        }

        // Initial Vector
        byte[] IV = new byte[8];

        for (i = 0; i < 8; i++)
        {
            IV[i] = (byte)0x00;
        }

        byte[] OutA = null;
        try {
            OutA = TripleDES.encrypt(Derivation, EncryptionKey, IV);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bytes 0-15 of OutA are copied, then bytes 0-7 again at offset 16, so the key reads K1 K2
        // K1 as a two-key triple-DES key; OutA must therefore hold at least 16 bytes.
        byte[] EncryptionKeySession = new byte[24];

        System.arraycopy(OutA, 0, EncryptionKeySession, 0, 16);
        System.arraycopy(OutA, 0, EncryptionKeySession, 16, 8);

        // Derive MAC
        Derivation[1] = 0x01;

        // Only byte 1 changed, so the MAC derivation data is 01 01 with the same counter and
        // zeros.
        byte[] OutB = null;
        try {
            OutB = TripleDES.encrypt(Derivation, MACKey, IV);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same K1 K2 K1 expansion as the encryption session key.
        byte[] MACKeySession = new byte[24];

        System.arraycopy(OutB, 0, MACKeySession, 0, 16);
        System.arraycopy(OutB, 0, MACKeySession, 16, 8);

        // Card cryptogram input: host challenge + sequence counter + card challenge + padding
        Derivation = new byte[24];

        // ChallengeHost must hold at least 8 bytes. Together, 8 + 2 + 6 fill 16 bytes, and 80 plus
        // seven zeros pad the input to 24 bytes, three 8-byte blocks.
        System.arraycopy(ChallengeHost, 0, Derivation, 0, 8);
        System.arraycopy(SequenceCounter, 0, Derivation, 8, 2);
        System.arraycopy(CardChallenge, 0, Derivation, 10, 6);
        Derivation[16] = (byte) 0x80;
        Derivation[17] = 0x00;
        Derivation[18] = 0x00;
        Derivation[19] = 0x00;
        Derivation[20] = 0x00;
        Derivation[21] = 0x00;
        Derivation[22] = 0x00;
        Derivation[23] = 0x00;

        // Generate self-cryptogram with the session encryption key and compare it with the card cryptogram
        byte[] ComputedCardCryptogram = null;
        // Bytes 16-23 of the output, its third 8-byte block, are what gets compared with the
        // card's value.
        try {
            byte[] OutC = TripleDES.encrypt(Derivation, EncryptionKeySession, IV);
            ComputedCardCryptogram = new byte[8];
            System.arraycopy(OutC, 16, ComputedCardCryptogram, 0, 8);
        } catch (Exception e) {
            e.printStackTrace();
            ComputedCardCryptogram = null;
        }

        // MessageDigest.isEqual compares the whole arrays without stopping at the first differing
        // byte. A failed computation or a mismatch throws before any host cryptogram is built.
        if (ComputedCardCryptogram == null || !MessageDigest.isEqual(ComputedCardCryptogram, CardCryptogram))
        {
            throw new SecurityException("Card cryptogram does not match");
        }

        // Generate Host Cryptogram


        Derivation[0] = (byte)SequenceCounter[0];
        // The same array is refilled as counter, card challenge, then host challenge with
        // identical padding. Every byte is overwritten, so nothing of the card-cryptogram input
        // survives.
        Derivation[1] = (byte)SequenceCounter[1];

        System.arraycopy(CardChallenge, 0, Derivation, 2, 6);
        System.arraycopy(ChallengeHost, 0, Derivation, 8, 8);
        Derivation[16] = (byte) 0x80;
        Derivation[17] = 0x00;
        Derivation[18] = 0x00;
        Derivation[19] = 0x00;
        Derivation[20] = 0x00;
        Derivation[21] = 0x00;
        Derivation[22] = 0x00;
        Derivation[23] = 0x00;

        // If encryption fails, the unencrypted input is used
        byte[] HostCryptogram = Derivation;
        try {
            HostCryptogram = TripleDES.encrypt(Derivation, EncryptionKeySession, IV);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request 3-DES MAC on baby-apdu encryption

        byte[] FoundCryptogram = new byte[8];

        // Found cryptogram is the right side of HOSTCRYPTOGRAM
        System.arraycopy(HostCryptogram, 16, FoundCryptogram, 0, 8);

        // The returned command's header 84 82 01 00 10 plus the 8-byte cryptogram makes 13 bytes,
        // and 80 00 00 pads it to two 8-byte blocks.
        byte[] MACIn = new byte[16];

        MACIn[0] = (byte) 0x84;
        MACIn[1] = (byte) 0x82;
        MACIn[2] = 0x01;
        MACIn[3] = 0x00;
        MACIn[4] = 0x10;
        System.arraycopy(FoundCryptogram, 0, MACIn, 5, 8);
        MACIn[13] = (byte) 0x80;
        MACIn[14] = 0x00;
        MACIn[15] = 0x00;

        // The first block is encrypted with single DES under the MAC session key.
        byte[] MACStartJob = new byte[8];
        System.arraycopy(MACIn, 0, MACStartJob, 0, 8);

        // If encryption fails, the unencrypted block is used
        byte[] FinalMAC1 = MACStartJob;
        try {
            FinalMAC1 = DES.encrypt(MACStartJob, MACKeySession);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second block is triple-DES encrypted with FinalMAC1 as IV, chaining both blocks, and
        // FinalMAC2's first 8 bytes form the MAC.
        byte[] MACJob2 = new byte[8];
        System.arraycopy(MACIn, 8, MACJob2, 0, 8);

        byte[] FinalMAC2 = null;
        try {
            FinalMAC2 = TripleDES.encrypt(MACJob2, MACKeySession, FinalMAC1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cryptogram then MAC, 16 bytes, matching LengthIn 0x10.
        byte[] MACData = new byte[16];

        System.arraycopy(FoundCryptogram, 0, MACData, 0, 8);
        System.arraycopy(FinalMAC2, 0, MACData, 8, 8);

        // These header bytes equal MACIn's first five, so the MAC covers exactly the header sent.
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x84;
        command.Instruction = (byte) 0x82;
        command.Parameter1 = (byte) 0x01;
        command.Parameter2 = (byte) 0x00;
        command.LengthIn = (byte)0x10;
        command.TXData = MACData;
        command.LengthExpected = (byte)0x02;

        return command;
    }

    /**
     * Lc is fixed at 8, so ChallengeCard must hold exactly 8 bytes for the length to match.
     */
    public static ApduCommandData InitialiseUpdate(byte[] ChallengeCard)
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x80;
        command.Instruction = (byte) 0x50;
        command.Parameter1 = (byte) 0x03;
        command.Parameter2 = (byte) 0x00;
        command.LengthIn = (byte)0x08;
        command.TXData = ChallengeCard;
        command.LengthExpected = (byte)0x00;

        return command;
    }
    
    /**
     * A select by name with header 00 A4 04 00 and a fixed 7-byte data field.
     */
    public static ApduCommandData ResetCard()
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x00;
        command.Instruction = (byte) 0xA4;
        command.Parameter1 = (byte) 0x04;
        command.Parameter2 = (byte) 0x00;
        command.LengthIn = (byte)0x07;
        command.TXData = new byte[] {(byte)0xA0, (byte)0, (byte)0, (byte)0, (byte)3, (byte)0, (byte)0};
        command.LengthExpected = (byte)0x00;

        return command;
    }
    
    /**
     * Lc comes from AID.length, so it always matches the data field.
     */
    public static ApduCommandData SelectApplet(byte[] AID)
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x00;
        command.Instruction = (byte) 0xA4;
        command.Parameter1 = (byte) 0x04;
        command.Parameter2 = (byte) 0x00;
        command.LengthIn = (byte)AID.length;
        command.TXData = AID;
        command.LengthExpected = (byte)0x00;

        return command;
    }
    
    
    /**
     * Lc is fixed at 8, matching only an 8-byte CardMetadata.CardManagerAID.
     */
    public static ApduCommandData SelectCardManager()
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x00;
        command.Instruction = (byte) 0xA4;
        command.Parameter1 = (byte) 0x04;
        command.Parameter2 = (byte) 0x00;
        command.LengthIn = (byte)0x08;
        command.TXData = CardMetadata.CardManagerAID;
        command.LengthExpected = (byte)0x00;

        return command;
    }
    
    /**
     * P2 0x02 asks for the next matching occurrence instead of the first, using a fixed 7-byte
     * prefix.
     */
    public static ApduCommandData SelectNextApplet()
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x00;
        command.Instruction = (byte) 0xA4;
        command.Parameter1 = (byte) 0x04;
        command.Parameter2 = (byte) 0x02;
        command.LengthIn = (byte)0x07;
        command.TXData = new byte[] {(byte)0xA0, (byte)0, (byte)0, (byte)3, (byte)0x75, (byte)0, (byte)1};
        command.LengthExpected = (byte)0x00;

        return command;
    }
    
    /**
     * The same next-occurrence select as SelectNextApplet, with the caller's prefix and an Lc
     * taken from its length.
     */
    public static ApduCommandData SelectNextAppletByPrefix(byte[] AID)
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x00;
        command.Instruction = (byte) 0xA4;
        command.Parameter1 = (byte) 0x04;
        command.Parameter2 = (byte) 0x02;
        command.LengthIn = (byte)AID.length;
        command.TXData = AID;
        command.LengthExpected = (byte)0x00;

        return command;
    }
    
    /**
     * No LengthIn is set and TXData stays empty, so both serialisers emit 80 24 00 00 00.
     */
    public static ApduCommandData ReadAppletName()
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x80;
        command.Instruction = (byte) 0x24;
        command.Parameter1 = (byte) 0x00;
        command.Parameter2 = (byte) 0x00;
        command.LengthExpected = (byte)0x00;

        return command;
    }
    
    
    /**
     * Either serialiser emits the five bytes 80 CA 9F 7F 00.
     */
    public static ApduCommandData ReadCPLC()
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x80;
        command.Instruction = (byte) 0xCA;
        command.Parameter1 = (byte) 0x9F;
        command.Parameter2 = (byte) 0x7F;
        command.LengthExpected = (byte) 0x00;

        return command;
    }
    
    /**
     * LengthIn is 0 rather than null, so GetCommand emits 80 86 01 00 00 00 while getAPDU drops
     * the zero and emits 80 86 01 00 00.
     */
    public static ApduCommandData GetLastUpdatedDate()
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x80;
        command.Instruction = (byte) 0x86;
        command.Parameter1 = (byte) 0x01;
        command.Parameter2 = (byte) 0x00;
        command.TXData = null;
        command.LengthIn = (byte) 0x00;
        command.LengthExpected = (byte) 0x00;

        return command;
    }
    
    /**
     * Predicate goes straight into P1; with no Lc or data, the command is 80 83 Predicate 02 00.
     */
    public static ApduCommandData GetDatastoreSize(byte Predicate)
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte) 0x80;
        command.Instruction = (byte) 0x83;
        command.Parameter1 = Predicate;
        command.Parameter2 = (byte) 0x02;
        command.TXData = null;
        command.LengthIn = null;
        command.LengthExpected = (byte) 0x00;

        return command;
    }
    
    /**
     * Offset and Length travel in P1 and P2, so each is limited to one byte; ReadData(0x10, 0x20)
     * gives 80 81 10 20 00.
     */
    public static ApduCommandData ReadData(byte Offset, byte Length)
    {
        ApduCommandData command = new ApduCommandData();
        command.Class = (byte)0x80;
        command.Instruction = (byte) 0x81;
        command.Parameter1 = Offset;
        command.Parameter2 = Length;
        command.TXData = null;
        command.LengthIn = null;
        command.LengthExpected = (byte) 0x00;
        
        return command;
    }
    
    

}
