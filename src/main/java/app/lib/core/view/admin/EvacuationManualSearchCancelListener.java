/*
 * Empties the search box of the manual list when the cancel control is clicked. The activity
 * passed to the constructor is not kept; only the EditText is used.
 */
package app.lib.core.view.admin;

import android.view.View;
import android.widget.EditText;

import co.brivatro.simeio.Screens.Admin.EvacuationListManualActivity;

public class EvacuationManualSearchCancelListener implements View.OnClickListener {
    private final EditText search;

    public EvacuationManualSearchCancelListener(EvacuationListManualActivity activity, EditText search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.setText("");
    }
}
