/*
 * Answers No on the exit dialog by handing the admin options screen it was built with to
 * AdminOptionActivity.reloadActivity; the dialog and button are ignored.
 */
package app.core.base.admin.listeners;

import android.content.DialogInterface;

import co.brivatro.simeio.Screens.Admin.AdminOptionActivity;

public class ExitNoListener implements DialogInterface.OnClickListener {
    private final AdminOptionActivity activity;

    public ExitNoListener(AdminOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdminOptionActivity.reloadActivity(activity);
    }
}
