/*
 * Card-read result extended with a sync success flag and its exception.
 */
package rpl.android.smartcard.api.obj;

import rpl.android.smartcard.communication.api.SmartCardException;

public class SyncCardResult extends ReadCardTaskResult {

    public SmartCardException SyncException;

    public boolean SyncSuccess;

}
