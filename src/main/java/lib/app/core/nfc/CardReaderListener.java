package lib.app.core.nfc;

import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.SyncCardResult;

/**
 * A screen that takes CSCS cards. The base activity reads (or, online, syncs) each card
 * presented to the reader and hands the result here.
 */
public interface CardReaderListener {
    void updateNfcStatus(boolean available, String reason);

    void onCardRead(AsyncTaskResult<ReadCardTaskResult> result);

    void onCardSynced(AsyncTaskResult<SyncCardResult> result);
}
