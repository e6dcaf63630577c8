/*
 * Holds the card's serial number and ATR, with the station and reader IDs, as public fields
 * assigned straight from the constructor arguments.
 */
package rpl.android.smartcard.metadata.cscs;

/**
 * Request body for CardInserted.
 */
public class JSONRequest_CardInserted {
    public String CardSerialNo;
    public String CardATR;
    public String StationID;
    public String CardReaderID;

    public JSONRequest_CardInserted(String cardSerialNo, String cardAtr, String stationId, String cardReaderId) {
        CardSerialNo = cardSerialNo;
        CardATR = cardAtr;
        StationID = stationId;
        CardReaderID = cardReaderId;
    }
}
