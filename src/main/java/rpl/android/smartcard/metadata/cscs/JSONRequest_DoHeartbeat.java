/*
 * Gathers the station, service, reader, user data and API key strings of a heartbeat request as
 * public fields. The constructor assigns its six arguments in order without checks, so null
 * arguments stay null.
 */
package rpl.android.smartcard.metadata.cscs;

/**
 * Request body for DoHeartbeat.
 */
public class JSONRequest_DoHeartbeat {
    public String StationID;
    public String ServiceDescription;
    public String ReaderID;
    public String ReaderDescription;
    public String UserData;
    public String ApiKey;

    public JSONRequest_DoHeartbeat(String stationId, String serviceDescription, String readerId, String readerDescription, String userData, String apiKey) {
        StationID = stationId;
        ServiceDescription = serviceDescription;
        ReaderID = readerId;
        ReaderDescription = readerDescription;
        UserData = userData;
        ApiKey = apiKey;
    }
}
