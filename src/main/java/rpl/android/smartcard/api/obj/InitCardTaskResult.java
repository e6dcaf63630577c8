/*
 * Holds one public CardData field, which is null until assigned.
 */
package rpl.android.smartcard.api.obj;

import rpl.android.smartcard.communication.api.CardData;

public class InitCardTaskResult {
    public CardData CardData;
}
