/*
 * Feeds the enrolled users list: each row shows one UserListItem's full name, company, mobile and
 * finger numbers, and a row's id is that user's userId. The adapter keeps the list it is given,
 * not a copy, so it reads whatever that list holds when asked.
 */
package app.core.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.main.model.UserListItem;
import co.brivatro.pelnoto.R;

public class EnrolledListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<UserListItem> users;

    public EnrolledListAdapter(Context context, ArrayList<UserListItem> users) {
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
        // Inflates enrolled_row only when no recycled row comes in; a reused row has all four
        // texts set again below, so nothing stays from its earlier user.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.enrolled_row, parent, false);
        }
        // For example, fingers "2" and "7" show as Fingers 2, 7; a null finger list shows an empty
        // text.
        UserListItem user = users.get(position);
        ((TextView) view.findViewById(R.id.textView_enrolled_Listitem_name)).setText(user.fullName);
        ((TextView) view.findViewById(R.id.textView_enrolled_Listitem_companyName)).setText(user.companyName);
        ((TextView) view.findViewById(R.id.textView_enrolled_Listitem_mobile)).setText(user.mobile);
        ((TextView) view.findViewById(R.id.textView_enrolled_Listitem_finger)).setText(
                user.fingerprints == null ? "" : "Fingers " + String.join(", ", user.fingerprints));
        return view;
    }
}
