package rpl.android.smartcard.api.obj;

import android.content.Intent;

import java.util.List;

import rpl.android.smartcard.communication.commandhandler.SmartCardHandler;
import rpl.android.smartcard.interfaces.IMetadata;

/**
 * The card comes from the intent's tag unless a connected handler is given. With no metadata,
 * the card type is detected from metadataCollection.
 */
public class ReadCardTaskParams {
    public Intent intent;
    public IMetadata metadata;
    public List<IMetadata> metadataCollection;
    public SmartCardHandler handler;

    public ReadCardTaskParams(Intent intent, IMetadata metadata, SmartCardHandler handler) {
        this.intent = intent;
        this.metadata = metadata;
        this.handler = handler;
    }
}
