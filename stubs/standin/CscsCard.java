/*
 * Stand-in for a CSCS smart card, which cannot be had here: a GlobalPlatform card with the card
 * manager and the CSCS applet, answering the APDUs a reader sends it. The applet opens an SCP02
 * secure channel (security level C-MAC) with the GlobalPlatform test keys 40..4F, then gives its
 * name and its data stores (0: the card's XML, 1: its photo) in blocks; the card service's
 * commands write a store while the applet is selected. Each card's XML is
 * standin/cards/<RegNo>.xml, the photo cards/photo.png, and its chip serial the registration
 * number's ASCII (so the reader reports it as the hex of bytes 0-3, 0-9 and 8-9 of that).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CscsCard {
    private static final byte[] CARD_MANAGER = {(byte) 0xA0, 0, 0, 0, 3, 0, 0};
    private static final byte[] CSCS_APPLET = {(byte) 0xA0, 0, 0, 3, 0x75, 0, 1, 0, 2, 1};
    private static final byte[] STATIC_KEY = {0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C,
            0x4D, 0x4E, 0x4F};
    private static final int BLOCK = 200;
    private static final byte[] OK = {(byte) 0x90, 0};
    private static final SecureRandom RANDOM = new SecureRandom();
    public final String regNo;
    private final Map<Integer, byte[]> stores = new HashMap<>();
    private final byte[] serial = new byte[10];
    private final Calendar lastUpdated = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    private int sequence;
    private boolean cscsSelected;
    private boolean channelOpen;
    private byte[] hostChallenge, cardChallenge, sessionEnc, sessionMac;

    private CscsCard(String regNo, byte[] xml, byte[] photo) {
        this.regNo = regNo;
        stores.put(0, xml);
        stores.put(1, photo);
        byte[] number = regNo.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(number, 0, serial, 0, Math.min(number.length, serial.length));
        // Written when it was printed, 15 January 2026 at 12:30 GMT, until the card service writes it.
        lastUpdated.clear();
        lastUpdated.set(2026, Calendar.JANUARY, 15, 12, 30, 0);
    }

    /** A new card with this registration number, made from its file; null if there is none. */
    public static CscsCard issue(String regNo) {
        try (InputStream xml = CscsCard.class.getResourceAsStream("/standin/cards/" + regNo + ".xml");
             InputStream photo = CscsCard.class.getResourceAsStream("/standin/cards/photo.png")) {
            return xml == null ? null : new CscsCard(regNo, xml.readAllBytes(), photo.readAllBytes());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ATR's historical bytes, naming the scheme. */
    public byte[] historicalBytes() {
        return "CSCS card".getBytes(StandardCharsets.US_ASCII);
    }

    /** The card's XML data as it now stands. */
    public synchronized String xml() {
        return new String(stores.get(0), StandardCharsets.US_ASCII);
    }

    /** Answers one command APDU with its response data and status word. */
    public synchronized byte[] transceive(byte[] apdu) {
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
        try {
            switch (ins) {
                case 0xA4:
                    return select(data, p2);
                case 0xCA:
                    return p1 == 0x9F && p2 == 0x7F && !cscsSelected ? ok(cplc()) : sw(0x6A88);
                case 0x86:
                    return ok(new byte[]{(byte) (lastUpdated.get(Calendar.YEAR) >> 8), (byte) lastUpdated.get(Calendar.YEAR),
                            (byte) (lastUpdated.get(Calendar.MONTH) + 1), (byte) lastUpdated.get(Calendar.DAY_OF_MONTH),
                            (byte) lastUpdated.get(Calendar.HOUR_OF_DAY), (byte) lastUpdated.get(Calendar.MINUTE),
                            (byte) lastUpdated.get(Calendar.SECOND)});
                case 0x50:
                    return initializeUpdate(data);
                case 0x82:
                    return externalAuthenticate(apdu, data);
                case 0x24:
                    return channelOpen ? ok("CSCS Data".getBytes(StandardCharsets.US_ASCII)) : sw(0x6982);
                case 0x83:
                    return size(p1);
                case 0x81:
                    return read(p1, p2);
                case 0x84:
                    return write(p1, p2, data);
                default:
                    return sw(0x6D00);
            }
        } catch (GeneralSecurityException e) {
            return sw(0x6F00);
        }
    }

    private byte[] select(byte[] aid, int p2) {
        channelOpen = false;
        if (p2 == 0x02) {
            // Select next by prefix: this card has no other applets.
            return sw(0x6A82);
        }
        if (Arrays.equals(aid, CARD_MANAGER) || Arrays.equals(aid, Arrays.copyOf(CARD_MANAGER, 8))) {
            cscsSelected = false;
            return OK.clone();
        }
        if (Arrays.equals(aid, CSCS_APPLET)) {
            cscsSelected = true;
            return OK.clone();
        }
        return sw(0x6A82);
    }

    private byte[] cplc() {
        byte[] cplc = new byte[45];
        cplc[0] = (byte) 0x9F;
        cplc[1] = 0x7F;
        cplc[2] = 42;
        System.arraycopy(serial, 0, cplc, 3, 4);
        System.arraycopy(serial, 0, cplc, 13, 10);
        System.arraycopy(serial, 8, cplc, 31, 2);
        return cplc;
    }

    private byte[] initializeUpdate(byte[] challenge) throws GeneralSecurityException {
        if (!cscsSelected || challenge.length != 8) {
            return sw(0x6985);
        }
        sequence = (sequence + 1) & 0xFFFF;
        byte[] seq = {(byte) (sequence >> 8), (byte) sequence};
        hostChallenge = challenge;
        cardChallenge = new byte[6];
        RANDOM.nextBytes(cardChallenge);
        sessionEnc = sessionKey(0x82, seq);
        sessionMac = sessionKey(0x01, seq);
        byte[] cryptogram = last8(tdesCbc(sessionEnc, concat(hostChallenge, seq, cardChallenge, PAD), new byte[8]));
        channelOpen = false;
        return ok(concat(Arrays.copyOf(serial, 10), new byte[]{1, 2}, seq, cardChallenge, cryptogram));
    }

    private byte[] externalAuthenticate(byte[] apdu, byte[] data) throws GeneralSecurityException {
        if (hostChallenge == null || data.length != 16 || (apdu[0] & 0xFF) != 0x84) {
            return sw(0x6985);
        }
        byte[] seq = {(byte) (sequence >> 8), (byte) sequence};
        byte[] expected = last8(tdesCbc(sessionEnc, concat(seq, cardChallenge, hostChallenge, PAD), new byte[8]));
        byte[] mac = retailMac(concat(Arrays.copyOf(apdu, 5), Arrays.copyOf(data, 8), new byte[]{(byte) 0x80, 0, 0}));
        hostChallenge = null;
        if (!Arrays.equals(expected, Arrays.copyOf(data, 8)) || !Arrays.equals(mac, Arrays.copyOfRange(data, 8, 16))) {
            return sw(0x6300);
        }
        channelOpen = true;
        return OK.clone();
    }

    private byte[] size(int store) {
        if (!channelOpen || !stores.containsKey(store)) {
            return channelOpen ? sw(0x6A88) : sw(0x6982);
        }
        byte[] blocks = new byte[(stores.get(store).length + BLOCK - 1) / BLOCK];
        Arrays.fill(blocks, (byte) 1);
        return ok(blocks);
    }

    private byte[] read(int store, int block) {
        if (!channelOpen || !stores.containsKey(store)) {
            return channelOpen ? sw(0x6A88) : sw(0x6982);
        }
        byte[] content = stores.get(store);
        if (block * BLOCK >= content.length) {
            return sw(0x6B00);
        }
        return ok(Arrays.copyOfRange(content, block * BLOCK, Math.min(content.length, (block + 1) * BLOCK)));
    }

    /** Writes a block of a store; block 0 starts the store afresh. The card's last-updated date moves on. */
    private byte[] write(int store, int block, byte[] data) {
        if (!cscsSelected) {
            return sw(0x6985);
        }
        byte[] content = block == 0 ? new byte[0] : stores.getOrDefault(store, new byte[0]);
        if (block * BLOCK != content.length) {
            return sw(0x6B00);
        }
        stores.put(store, concat(content, data));
        lastUpdated.setTimeInMillis(System.currentTimeMillis() / 1000 * 1000);
        return OK.clone();
    }

    private static final byte[] PAD = {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0};

    private static byte[] sessionKey(int constant, byte[] seq) throws GeneralSecurityException {
        byte[] derivation = new byte[16];
        derivation[0] = 0x01;
        derivation[1] = (byte) constant;
        System.arraycopy(seq, 0, derivation, 2, 2);
        return tdesCbc(STATIC_KEY, derivation, new byte[8]);
    }

    /** Triple DES (two keys) in CBC mode over whole blocks. */
    private static byte[] tdesCbc(byte[] key16, byte[] data, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(key16, Arrays.copyOf(key16, 8)), "DESede"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** ISO 9797-1 MAC algorithm 3: single DES over all blocks but the last, triple DES on the last. */
    private byte[] retailMac(byte[] data) throws GeneralSecurityException {
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sessionMac, 8), "DES"), new IvParameterSpec(new byte[8]));
        byte[] chained = last8(des.doFinal(Arrays.copyOf(data, data.length - 8)));
        return tdesCbc(sessionMac, Arrays.copyOfRange(data, data.length - 8, data.length), chained);
    }

    private static byte[] last8(byte[] data) {
        return Arrays.copyOfRange(data, data.length - 8, data.length);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] ok(byte[] data) {
        return concat(data, OK);
    }

    private static byte[] sw(int status) {
        return new byte[]{(byte) (status >> 8), (byte) status};
    }
}
