package rpl.android.smartcard.api.obj;

import rpl.android.smartcard.communication.api.SmartCardException;

/**
 * DidSync tells whether the service was asked for changes, Updated whether they were merged.
 */
public class RenderDataResult {
    public RenderPack RenderPack;
    public boolean DidSync;
    public boolean Updated;
    public SmartCardException Error;

    public RenderDataResult(RenderPack renderPack, boolean didSync, boolean updated, SmartCardException error) {
        RenderPack = renderPack;
        DidSync = didSync;
        Updated = updated;
        Error = error;
    }
}
