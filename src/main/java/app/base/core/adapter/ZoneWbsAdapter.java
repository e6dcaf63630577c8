/*
 * Shows each zone as a group whose children are that zone's WBS entries, looked up in the map by
 * the zone object. Ticks live in CardSession.current, not in the adapter, so each recycled row is
 * rebuilt from the session's selected set. A tap toggles the WBS id there, records the zone of the
 * last WBS added, and enables the activity's next button while anything is selected.
 */
package app.base.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import app.base.core.model.Wbs;
import app.base.core.state.session.CardSession;
import app.common.core.locations.ZoneItem;
import co.brivatro.simeio.Screens.SignInOut.KMActivity;

/**
 * The site's zones with their WBS entries; tapping a WBS ticks it for the current session.
 */
public class ZoneWbsAdapter extends BaseExpandableListAdapter {
    private final KMActivity activity;
    private final List<ZoneItem> zones;
    /**
     * Every zone in zones needs a list here, or the lookups in the child methods fail.
     */
    private final HashMap<ZoneItem, List<Wbs>> wbs;

    public ZoneWbsAdapter(KMActivity activity, List<ZoneItem> zones, HashMap<ZoneItem, List<Wbs>> wbs) {
        this.activity = activity;
        this.zones = zones;
        this.wbs = wbs;
    }

    @Override
    public int getGroupCount() {
        return zones.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return wbs.get(zones.get(group)).size();
    }

    @Override
    public Object getGroup(int group) {
        return zones.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return wbs.get(zones.get(group)).get(child);
    }

    @Override
    public long getGroupId(int group) {
        return zones.get(group).id;
    }

    @Override
    public long getChildId(int group, int child) {
        return wbs.get(zones.get(group)).get(child).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        TextView text = (TextView) (view != null ? view : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        text.setText(zones.get(group).name);
        return text;
    }

    @Override
    public View getChildView(final int group, int child, boolean last, View view, ViewGroup parent) {
        final CheckedTextView text = (CheckedTextView) (view != null ? view : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        final Wbs entry = wbs.get(zones.get(group)).get(child);
        final CardSession session = CardSession.current;
        text.setText(entry.name);
        // A recycled row keeps its old check mark, so the mark is reset from the session on each
        // bind.
        text.setChecked(session.selectedWbs.contains(entry.id));
        text.setOnClickListener(v -> {
            // remove returns false when the id was not selected, so this branch is the tick.
            // Tapping WBS 7 in zone 3 gives {7}, zoneId 3 and count 1; a second tap empties the
            // set while zoneId stays 3.
            if (!session.selectedWbs.remove(entry.id)) {
                session.selectedWbs.add(entry.id);
                session.zoneId = zones.get(group).id;
            }
            session.selectedCount = session.selectedWbs.size();
            text.setChecked(session.selectedWbs.contains(entry.id));
            // This listener only enables the button; dropping to zero selections leaves it as it
            // is.
            if (session.selectedCount > 0) {
                activity.enableNextButton();
            }
        });
        return text;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }
}
