/*
 * Pairs card metadata with card data; both start null.
 */
package rpl.android.smartcard.api.obj;

import rpl.android.smartcard.communication.api.CardData;
import rpl.android.smartcard.interfaces.IMetadata;

public class ReadCardTaskResult {
    public IMetadata Metadata;
    public CardData CardData;
}
