/*
 * Fills one signed_in_row view per SignedInUser, reusing the recycled row when one is passed; the
 * item ids are user ids.
 */
package app.client.core.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.client.core.models.SignedInUser;
import co.brivatro.pelnoto.R;

public class SignedInAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<SignedInUser> users;

    public SignedInAdapter(Activity activity, ArrayList<SignedInUser> users) {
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
        return users.get(position).userId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when no recycled view is passed. A recycled row has every field
        // overwritten below, so no stale text remains.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.signed_in_row, parent, false);
        }
        // Car, zone, trade and user type may be null and then show as empty. Name, login time and
        // supplier are set as stored, so a null first name shows as the text null.
        SignedInUser user = users.get(position);
        ((TextView) view.findViewById(R.id.signed_in_name)).setText(user.firstName + " " + user.lastName);
        ((TextView) view.findViewById(R.id.signed_in_car)).setText(user.carRegistration == null ? "" : user.carRegistration);
        ((TextView) view.findViewById(R.id.signed_in_time)).setText(user.loginTime);
        ((TextView) view.findViewById(R.id.signed_in_supplier)).setText(user.supplierName);
        ((TextView) view.findViewById(R.id.signed_in_zone)).setText(user.zoneName == null ? "" : user.zoneName);
        ((TextView) view.findViewById(R.id.signed_in_trade)).setText(user.tradeName == null ? "" : user.tradeName);
        ((TextView) view.findViewById(R.id.signed_in_type)).setText(user.userTypeName == null ? "" : user.userTypeName);
        return view;
    }
}
