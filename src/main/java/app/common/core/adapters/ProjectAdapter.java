/*
 * Serves an expandable list of projects and their zones from groups, a filtered view over
 * allGroups. filter rebuilds groups and notifies the list, so every position passed to the getters
 * refers to the filtered list, not to allGroups. The zone rows take their check mark from each
 * ZoneItem's own state; the adapter keeps no selection of its own.
 */
package app.common.core.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.core.locations.ProjectGroup;
import app.common.core.locations.ZoneItem;

/**
 * The projects the device can be set to, with their zones; the current project shows in bold.
 * filter keeps the projects whose name contains the text.
 */
public class ProjectAdapter extends BaseExpandableListAdapter {
    private final Context context;
    public final List<ProjectGroup> allGroups;
    private final int currentProjectId;
    public List<ProjectGroup> groups;
    public ProjectGroup expandedGroup;
    public ZoneItem selectedZone;

    public ProjectAdapter(Context context, ArrayList<ProjectGroup> groups, int currentProjectId) {
        this.context = context;
        this.allGroups = groups;
        this.groups = groups;
        this.currentProjectId = currentProjectId;
    }

    public void filter(String text) {
        // Builds a fresh list on each call, so allGroups is never shrunk and a wider search brings
        // projects back.
        groups = new ArrayList<>();
        for (ProjectGroup group : allGroups) {
            // Case-insensitive substring match, so "ab" keeps a project named "Slab works", and
            // empty text matches every project.
            if (group.name.toLowerCase().contains(text.toLowerCase())) {
                groups.add(group);
            }
        }
        // Without this call the view would keep the counts of the old list.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return groups.get(group).zones.size();
    }

    @Override
    public Object getGroup(int group) {
        return groups.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return groups.get(group).zones.get(child);
    }

    @Override
    public long getGroupId(int group) {
        return groups.get(group).id;
    }

    @Override
    public long getChildId(int group, int child) {
        return groups.get(group).zones.get(child).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        TextView text = (TextView) (view != null ? view : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        ProjectGroup project = groups.get(group);
        text.setText(project.name);
        // The typeface is set both ways because a recycled row may still be bold from another
        // project.
        text.setTypeface(null, project.id == currentProjectId ? Typeface.BOLD : Typeface.NORMAL);
        return text;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        CheckedTextView text = (CheckedTextView) (view != null ? view : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        ZoneItem zone = groups.get(group).zones.get(child);
        text.setText(zone.name);
        // Recycled rows get their check state reset from the zone each time.
        text.setChecked(zone.isChecked());
        return text;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }
}
