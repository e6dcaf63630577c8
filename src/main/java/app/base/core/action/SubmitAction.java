/*
 * Writes one time-log change for CardSession.current into the local database, then tells the user
 * and returns to SigninSignoutActivity. A sign-in inserts a tblTimeLogs row and a
 * tblTimeLogsGeoLocation row with the new time_id and the session's zone. A sign-out stamps
 * logoff_date on the user's open logs and puts the logoff zone on the newest one. Either way each
 * selected WBS is linked to that time_id, and the session is reset before the home screen opens.
 */
package app.base.core.action;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import app.base.core.state.session.CardSession;
import app.lib.core.database.DatabaseHelper;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import lib.app.core.state.model.AppState;
import lib.app.core.util.DateFormatter;
import lib.common.base.tools.helpers.AppUtils;

/**
 * Records the current session's sign-in (a new time log, its zone and WBS) or sign-out (the
 * user's open time logs closed, the zone and WBS going with the newest), then returns to the home
 * screen.
 */
public class SubmitAction {
    public void submit() {
        CardSession session = CardSession.current;
        AppState state = AppState.instance;
        DatabaseHelper db = new DatabaseHelper(MyApplication.appContext);
        String now = new DateFormatter().formatNow();
        long timeId;
        if (session.signIn) {
            ContentValues log = new ContentValues();
            log.put("user_id", session.userId);
            log.put("supplier_id", session.supplierId);
            log.put("location_id", state.location.id);
            log.put("device_id", state.deviceId);
            log.put("login_date", now);
            log.put("is_card", session.cardSignIn ? 1 : 0);
            // The id that insert returns is the key that the geo-location and WBS rows below point
            // to.
            timeId = db.insert("tblTimeLogs", log, "time_id,user_id,supplier_id,location_id,device_id,login_date,is_card");
            ContentValues geo = new ContentValues();
            geo.put("time_id", timeId);
            geo.put("login_zone_id", session.zoneId);
            db.insert("tblTimeLogsGeoLocation", geo, "time_id,login_zone_id");
        } else {
            timeId = -1;
            // This read must come before the update below, because once logoff_date is set the row
            // no longer matches IS NULL and the newest open log could not be found. With no open
            // log, timeId stays -1.
            Cursor c = db.query("SELECT time_id FROM tblTimeLogs WHERE user_id = ? AND logoff_date IS NULL ORDER BY login_date DESC",
                    new String[]{String.valueOf(session.userId)});
            if (c.moveToFirst()) {
                timeId = c.getLong(0);
            }
            c.close();
            ContentValues log = new ContentValues();
            log.put("logoff_date", now);
            // Closes every open log of the user, not only the newest: two open logs both get now
            // as logoff_date.
            db.update("tblTimeLogs", log, "user_id = ? AND logoff_date IS NULL", new String[]{String.valueOf(session.userId)});
            ContentValues geo = new ContentValues();
            geo.put("logoff_zone_id", session.zoneId);
            db.update("tblTimeLogsGeoLocation", geo, "time_id = ?", new String[]{String.valueOf(timeId)});
        }
        for (int wbsId : session.selectedWbs) {
            ContentValues wbs = new ContentValues();
            wbs.put("time_id", timeId);
            wbs.put("wbs_id", wbsId);
            db.insert("tblTimeLogsWBS", wbs, "time_wbs_id,time_id,wbs_id");
        }
        // Built before reset(), which clears name and signIn.
        String message = session.name + (session.signIn ? " signed in" : " signed out");
        AppUtils.log("SubmitAction: " + message + ", time log " + timeId, true);
        Toast.makeText(MyApplication.appContext, message, Toast.LENGTH_LONG).show();
        session.reset();
        Intent home = new Intent(MyApplication.appContext, SigninSignoutActivity.class);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TOP
        // drops any screens above an existing home screen.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.appContext.startActivity(home);
    }
}
