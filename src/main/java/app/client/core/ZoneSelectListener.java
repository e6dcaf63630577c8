/*
 * Maps a spinner position to the zone at the same index, stores that zone's id on the list and
 * reloads it, so the spinner's items must be in the same order as zones.
 */
package app.client.core;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.common.core.locations.ZoneItem;
import co.brivatro.simeio.SignedInList;

/**
 * Filters the signed-in list to the zone picked.
 */
public class ZoneSelectListener implements AdapterView.OnItemSelectedListener {
    private final SignedInList list;
    private final ArrayList<ZoneItem> zones;

    public ZoneSelectListener(SignedInList list, ArrayList<ZoneItem> zones) {
        this.list = list;
        this.zones = zones;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reloads only on a real change, so selecting the same zone again does not rebuild the
        // list.
        if (list.zoneId != zones.get(position).id) {
            list.zoneId = zones.get(position).id;
            SignedInList.reloadList(list);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        list.zoneId = -1;
        SignedInList.reloadList(list);
    }
}
