/*
 * Shows the visit types read by two database queries, the default query's rows first and then the
 * secondary's. Picking one logs it and shows a message naming the type. When that message is
 * dismissed, the screen returns to SigninSignoutActivity with the screens above it cleared. Back
 * just closes this screen.
 */
package co.brivatro.simeio.Screens.Registration;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.lib.core.database.DatabaseHelper;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import lib.app.core.BaseActivity;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.database.DatabaseQueries;

/**
 * The visit types a new visitor can register as: the default one, then the secondary one.
 * Picking one tells the visitor where to complete the registration and returns home.
 */
public class aVisitorType extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor_type);
        final ArrayList<String> types = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(this);
        for (String query : new String[]{DatabaseQueries.defaultVisitTypeKey, DatabaseQueries.secondaryVisitTypeKey}) {
            // Each query runs with no arguments, and column 1 of every row is taken as the type
            // name, so both queries must return the name second.
            Cursor c = db.query(query, null);
            while (c.moveToNext()) {
                types.add(AppUtils.getString(c, 1));
            }
            c.close();
        }
        ListView list = findViewById(R.id.listView_visit_types);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, types));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The list position indexes types, which holds the names in the same order the adapter
            // shows them.
            AppUtils.log("Visitor registration requested as " + types.get(position), true);
            createMessageDialog("Please see the site manager to complete your registration as " + types.get(position)).show();
            // Going home waits for the dialog to be dismissed, not for the click, so the visitor
            // sees the message first.
            alertDialog.setOnDismissListener(d -> {
                // CLEAR_TOP returns to an existing home screen and drops the screens above it
                // instead of stacking a new one.
                startActivity(new Intent(this, SigninSignoutActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            });
        });
        findViewById(R.id.btn_visitor_back).setOnClickListener(v -> finish());
    }
}
