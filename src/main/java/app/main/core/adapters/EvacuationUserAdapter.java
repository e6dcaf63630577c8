/*
 * Shows the evacuation list's users as rows with name, department and valid-till date and time. A
 * row is ticked when the user's uid is in EvacuationListAActivity.selectedEvacuationUserIds. The
 * activity's list is kept by reference, not copied, so the row count and content follow it.
 */
package app.main.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import app.main.core.model.EvacuationUser;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.Admin.EvacuationListAActivity;

/**
 * The evacuation list's rows, ticked for the users accounted for.
 */
public class EvacuationUserAdapter extends BaseAdapter {
    private final EvacuationListAActivity activity;
    private final ArrayList<EvacuationUser> users;

    public EvacuationUserAdapter(EvacuationListAActivity activity, ArrayList<EvacuationUser> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user's uid, so ids stay tied to users rather than to positions.
        return users.get(position).uid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused as it is; only a missing one is inflated.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.evacuation_row, parent, false);
        }
        EvacuationUser user = users.get(position);
        CheckedTextView name = view.findViewById(R.id.evacuation_name);
        name.setText(user.firstName + " " + user.lastName);
        // The tick is set again on every bind, so a recycled row never keeps the previous user's
        // tick.
        name.setChecked(EvacuationListAActivity.selectedEvacuationUserIds.contains(user.uid));
        ((TextView) view.findViewById(R.id.evacuation_details)).setText(
                user.department + "  " + user.validTillDate + " " + user.validTillTime);
        return view;
    }
}
