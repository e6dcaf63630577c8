/*
 * Holds one public Intent field, which is null until assigned.
 */
package rpl.android.smartcard.api.obj;

import android.content.Intent;

public class InitCardTaskParams {
    public Intent intent;
}
