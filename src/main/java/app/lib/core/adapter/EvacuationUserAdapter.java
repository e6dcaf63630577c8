/*
 * Adapts a list of UserItem to the platform's two-line list row, giving each row the user's id as
 * its item id. It keeps the caller's list itself rather than a copy.
 */
package app.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.lib.core.model.UserItem;

/**
 * The manual evacuation list's rows: name over company and mobile.
 */
public class EvacuationUserAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<UserItem> users;

    public EvacuationUserAdapter(Context context, ArrayList<UserItem> users) {
        this.context = context;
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
        // A recycled row is reused as it is, since both text lines are set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Supplier name and mobile are joined by two spaces; a null field is written out as the
        // word null, and getFullName does the same for null names.
        UserItem user = users.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(user.getFullName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(user.supplierName + "  " + user.mobile);
        return view;
    }
}
