/*
 * Exposes the service-up and valid-API-key flags of a heartbeat reply through its interface
 * getters. Both flags are false until something sets them.
 */
package rpl.android.smartcard.metadata.cscs;

import rpl.android.smartcard.interfaces.IDoHeartbeatResponse;

public class JSONResponse_DoHeartbeat implements IDoHeartbeatResponse {
    public boolean ServiceIsUp;
    public boolean IsValidApiKey;

    @Override
    public boolean GetServiceIsUp() {
        return ServiceIsUp;
    }

    @Override
    public boolean GetIsValidApiKey() {
        return IsValidApiKey;
    }
}
