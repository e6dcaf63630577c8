package lib.app.core.util;

import android.database.Cursor;

import app.base.core.state.session.CardSession;
import app.lib.core.database.DatabaseHelper;
import co.brivatro.simeio.MyApplication;
import lib.common.base.tools.helpers.AppUtils;

/**
 * Starts the sign-in or sign-out of an identified user: sign-in when they have no open time log
 * since the sign-in cut-off, sign-out when they have one.
 */
public class CardSignIn {
    public void signIn(int userId, MyApplication app) {
        app.startSignActivity(!load(userId));
    }

    /**
     * Puts the user in the current session; returns whether they are signed in now.
     */
    public static boolean load(int userId) {
        DatabaseHelper db = new DatabaseHelper(MyApplication.appContext);
        CardSession session = CardSession.current;
        session.userId = userId;
        Cursor c = db.query("SELECT first_name, last_name, supplier_id, photo FROM tblUsers WHERE user_id = ?",
                new String[]{String.valueOf(userId)});
        if (c.moveToFirst()) {
            session.name = AppUtils.getString(c, 0) + " " + AppUtils.getString(c, 1);
            session.supplierId = c.getInt(2);
            session.photo = AppUtils.getBlob(c, 3);
        }
        c.close();
        c = db.query("SELECT time_id FROM tblTimeLogs WHERE user_id = ? AND logoff_date IS NULL AND login_date > ?",
                new String[]{String.valueOf(userId), AppUtils.getLogDate(db.database)});
        boolean signedIn = c.moveToFirst();
        c.close();
        session.signIn = !signedIn;
        return signedIn;
    }
}
