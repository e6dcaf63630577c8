/*
 * Filters the manual list again after every edit of the search box. It reads the whole box text
 * each time, not just the changed part.
 */
package app.lib.core.view.admin;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import co.brivatro.simeio.Screens.Admin.EvacuationListManualActivity;

/**
 * Filters the manual list on the first and last name typed.
 */
public class EvacuationManualSearchWatcher implements TextWatcher {
    private final EvacuationListManualActivity activity;
    private final EditText search;

    public EvacuationManualSearchWatcher(EvacuationListManualActivity activity, EditText search) {
        this.activity = activity;
        this.search = search;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed and split on runs of whitespace, so an empty box gives one empty
        // word, which becomes a null first name.
        String[] words = search.getText().toString().trim().split("\\s+");
        String first = words[0].isEmpty() ? null : words[0];
        // For "Ann Lee Smith", first is "Ann" and last is "Lee", and any later words are ignored.
        // A single word gives a null last name.
        String last = words.length > 1 ? words[1] : null;
        activity.applyFilter(first, last);
    }
}
