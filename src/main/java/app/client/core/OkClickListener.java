/*
 * Dialog button handler that, whichever button is pressed, calls SignedInList.hideDialog on the
 * list it was given.
 */
package app.client.core;

import android.content.DialogInterface;

import co.brivatro.simeio.SignedInList;

public class OkClickListener implements DialogInterface.OnClickListener {
    private final SignedInList list;

    public OkClickListener(SignedInList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SignedInList.hideDialog(list);
    }
}
