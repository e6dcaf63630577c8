/*
 * Lists zone names in the order of the list given, so spinner position n is the n-th zone; the
 * dropdown uses the platform's spinner dropdown row.
 */
package app.client.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.common.core.locations.ZoneItem;

/**
 * The zone filter's choices, by name.
 */
public class ZoneSpinnerAdapter extends ArrayAdapter<String> {
    public ZoneSpinnerAdapter(Context context, ArrayList<ZoneItem> zones) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (ZoneItem zone : zones) {
            add(zone.name);
        }
    }
}
