/*
 * Toggles the zone spinner in the root view: a visible spinner becomes GONE, which also frees its
 * layout space, and a GONE or INVISIBLE one becomes VISIBLE.
 */
package app.client.core;

import android.view.View;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.SignedInList;

/**
 * Shows or hides the signed-in list's zone filter.
 */
public class FilterClickListener implements View.OnClickListener {
    private final SignedInList list;
    private final View root;

    public FilterClickListener(SignedInList list, View root) {
        this.list = list;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        View zones = root.findViewById(R.id.spinner_zone);
        zones.setVisibility(zones.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
