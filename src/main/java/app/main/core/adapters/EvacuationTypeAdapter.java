/*
 * Lists the evacuation types by name in single-choice rows. Each name is copied once at
 * construction, in the given list's order, so later changes to that list are not seen.
 */
package app.main.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.main.core.model.EvacuationType;

/**
 * The evacuation types, by name, one to be picked.
 */
public class EvacuationTypeAdapter extends ArrayAdapter<String> {
    public EvacuationTypeAdapter(Context context, ArrayList<EvacuationType> types) {
        super(context, android.R.layout.simple_list_item_single_choice);
        for (EvacuationType type : types) {
            add(type.evacuationType);
        }
    }
}
