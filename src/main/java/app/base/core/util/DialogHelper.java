/*
 * Builds Holo light-themed alert dialogs: a plain titled message with an OK button, and a user
 * card filled from the local database.
 */
package app.base.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.ContextThemeWrapper;

import app.lib.core.database.DatabaseHelper;
import lib.common.base.tools.helpers.AppUtils;

/**
 * Message dialogs.
 */
public class DialogHelper {
    public Dialog createDialog(Context context, String title, String message) {
        // A null listener on OK just dismisses the dialog.
        return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle(title).setMessage(message).setPositiveButton("OK", null).create();
    }

    /**
     * A dialog with the user's details and when they signed in.
     */
    public static AlertDialog.Builder buildUserDialog(int userId, Context context, Activity activity) {
        StringBuilder details = new StringBuilder();
        // The LEFT JOINs keep the user's row even with no supplier, trade or open time log; those
        // columns then come back null.
        Cursor c = new DatabaseHelper(context).query("SELECT U.first_name, U.last_name, U.mobile, S.supplier_name,"
                + " Tra.trade_name, T.login_date FROM tblUsers U LEFT JOIN tblSuppliers S ON S.supplier_id = U.supplier_id"
                + " LEFT JOIN tblTrades Tra ON Tra.trade_id = U.trade_id LEFT JOIN tblTimeLogs T ON T.user_id = U.user_id"
                + " AND T.logoff_date IS NULL WHERE U.user_id = ?", new String[]{String.valueOf(userId)});
        if (c != null) {
            // Only the first row is used, so a user with two open logs shows one sign-in time, and
            // an unknown user leaves the message empty.
            if (c.moveToFirst()) {
                details.append(AppUtils.getString(c, 0)).append(' ').append(AppUtils.getString(c, 1))
                        .append("\nMobile: ").append(AppUtils.getString(c, 2))
                        .append("\nCompany: ").append(AppUtils.getString(c, 3))
                        .append("\nTrade: ").append(AppUtils.getString(c, 4))
                        .append("\nSigned in: ").append(AppUtils.getString(c, 5));
            }
            c.close();
        }
        // Returned as a builder so the caller can add buttons. The database query uses context,
        // while the dialog is themed on activity.
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle("User " + userId).setMessage(details.toString());
    }
}
