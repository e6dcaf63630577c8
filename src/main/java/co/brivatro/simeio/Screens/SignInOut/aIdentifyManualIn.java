/*
 * Lists the users who have an active manual token and no open time log since the sign-in cut-off,
 * and signs in the one picked. A subclass can change the query through usersQuery and the
 * direction through signingIn, which sets both the title and the flag passed to startSignActivity.
 * Row positions index userIds, which is filled in the same order as the names shown.
 */
package co.brivatro.simeio.Screens.SignInOut;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.base.core.state.session.CardSession;
import app.lib.core.database.DatabaseHelper;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import lib.app.core.BaseActivity;
import lib.app.core.state.model.AppState;
import lib.app.core.util.CardSignIn;
import lib.common.base.tools.helpers.AppUtils;

/**
 * The users who may sign in by hand (an active manual token, type 41) and are not signed in;
 * picking one signs them in.
 */
public class aIdentifyManualIn extends BaseActivity {
    public static final int MANUAL_TOKEN_TYPE = 41;
    protected final ArrayList<Integer> userIds = new ArrayList<>();

    /** The users offered; the one parameter is the sign-in cut-off. */
    protected String usersQuery() {
        // DISTINCT keeps a user with several active manual tokens to a single row.
        return "SELECT DISTINCT tu.user_id, tu.first_name, tu.last_name, S.supplier_name FROM tblUserTokens as tfp"
                + " JOIN tblUsers as tu ON tu.user_id = tfp.user_id"
                + (AppState.instance.matchByMobile ? " JOIN tblDevices as td ON tu.mobile = td.mobile_number" : "")
                + " LEFT JOIN tblSuppliers as S ON S.supplier_id = tu.supplier_id"
                + " WHERE tu.is_active = 1 AND tfp.is_active = 1 AND tu.user_id NOT IN (SELECT user_id FROM tblTimeLogs"
                + " WHERE logoff_date is null AND login_date > ?) AND tfp.token_type_id = " + MANUAL_TOKEN_TYPE
                + " ORDER BY tu.first_name COLLATE NOCASE, tu.last_name COLLATE NOCASE";
    }

    protected boolean signingIn() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_identify);
        ((TextView) findViewById(R.id.textView_manual_title)).setText(signingIn() ? R.string.manual_sign_in : R.string.manual_sign_out);
        findViewById(R.id.btn_manual_back).setOnClickListener(v -> finish());
        DatabaseHelper db = new DatabaseHelper(this);
        ArrayList<String> names = new ArrayList<>();
        // The cut-off from AppUtils.getLogDate fills the query's one placeholder, so an override
        // of usersQuery must keep exactly one.
        Cursor c = db.query(usersQuery(), new String[]{AppUtils.getLogDate(db.database)});
        while (c.moveToNext()) {
            userIds.add(c.getInt(0));
            // A user with no supplier row still appears, since the supplier join is a LEFT JOIN.
            // The bracketed part then holds whatever getString gives for a null column.
            names.add(AppUtils.getString(c, 1) + " " + AppUtils.getString(c, 2) + " (" + AppUtils.getString(c, 3) + ")");
        }
        c.close();
        ListView list = findViewById(R.id.listView_manual_users);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Any pending card session is cleared before the picked user is loaded, so the manual
            // pick takes its place.
            CardSession.current.reset();
            CardSignIn.load(userIds.get(position));
            MyApplication.currentActivity = this;
            ((MyApplication) getApplication()).startSignActivity(signingIn());
            finish();
        });
    }
}
