/*
 * When a row of the manual evacuation list is picked, copies that user's id and name into the
 * shared UserFingerprintState, loads their photo from tblUsers, and then opens
 * EvacuationListCActivity.
 */
package app.lib.core.view.admin;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import app.lib.core.database.DatabaseHelper;
import app.lib.core.model.UserItem;
import app.lib.core.state.session.UserFingerprintState;
import co.brivatro.simeio.Screens.Admin.EvacuationListCActivity;
import co.brivatro.simeio.Screens.Admin.EvacuationListManualActivity;
import lib.common.base.tools.helpers.AppUtils;

/**
 * Picking a user on the manual list takes them to the signature screen, as a finger does on the
 * sensor's.
 */
public class EvacuationManualItemClickListener implements AdapterView.OnItemClickListener {
    private final EvacuationListManualActivity activity;

    public EvacuationManualItemClickListener(EvacuationListManualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used as an index into filteredUsers, so the list on screen must be
        // that same list in the same order.
        UserItem user = activity.filteredUsers.get(position);
        UserFingerprintState state = UserFingerprintState.current;
        state.userId = user.userId;
        state.firstName = user.firstName;
        state.lastName = user.lastName;
        // Cleared first so that a user with no tblUsers row does not keep the previous user's
        // photo.
        state.photo = null;
        Cursor c = new DatabaseHelper(activity).query("SELECT photo FROM tblUsers WHERE user_id = ?",
                new String[]{String.valueOf(user.userId)});
        if (c.moveToFirst()) {
            state.photo = AppUtils.getBlob(c, 0);
        }
        // The cursor is closed before the next screen starts, whether or not a row was found.
        c.close();
        activity.startActivity(new Intent(activity, EvacuationListCActivity.class));
    }
}
