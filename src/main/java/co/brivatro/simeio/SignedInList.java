/*
 * Lists users whose time log has no logoff date and whose login date is not before AppUtils' log
 * date, narrowed by search text and by zone. loadZones fills the zone spinner with an "All Zones"
 * entry plus the rows of tblLocationZones, then calls loadSignedInUsers. That method builds one
 * SQL query, maps each row to a SignedInUser, replaces entries and the adapter, and updates the
 * count label. Typing, the cancel button, the zone listener and reloadList all lead back to
 * loadSignedInUsers. onResume clears the search, resets the listener, reloads and then reports a
 * data change.
 */
package co.brivatro.simeio;

import android.support.v4.app.ListFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.client.core.ZoneSelectListener;
import app.client.core.FilterClickListener;
import app.client.core.OkClickListener;

import app.client.core.adapters.SignedInAdapter;
import app.client.core.adapters.ZoneSpinnerAdapter;

import lib.app.core.state.model.AppState;

import app.lib.core.database.DatabaseHelper;

import app.client.core.models.SignedInUser;
import app.common.core.locations.ZoneItem;

import app.base.core.util.DialogHelper;
import app.client.core.helpers.LoginTimeFormatter;

import co.brivatro.pelnoto.R;

import lib.common.base.tools.helpers.AppUtils;

import java.util.ArrayList;

/**
 * A fragment listing the users currently signed in.
 */
public class SignedInList extends ListFragment implements AdapterView.OnItemLongClickListener
{

    /**
     * Updated only when neither text nor zone filters the list, so filtered views show the last
     * unfiltered total.
     */
    public int shownCount = 0;
    public SignedInAdapter adapter; //Adapter of Signed In List
    public TextView companyTitle;
    public EditText searchText;
    public AlertDialog alertDialog;
    /**
     * Replaced on every load; its positions match the adapter rows, which onItemLongClick relies
     * on.
     */
    public ArrayList<SignedInUser> entries = new ArrayList<>();
    /**
     * Taken from the activity in onViewCreated or given through setListener; onResume calls it
     * without a null check.
     */
    public SignedInListener listener;
    /**
     * Zone id which is filtered
     */
    public int zoneId = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof SignedInListener) {
            listener = (SignedInListener) getActivity();
        }

        // Set Long Click listener to view
        getListView().setOnItemLongClickListener(this);

        this.searchText = view.findViewById(R.id.search_text);
        companyTitle = view.findViewById(R.id.tvCompanyTitle);

        AppUtils.setupSearchField(searchText, getActivity());

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // count is the number of inserted characters and before the number removed, so
                // typing and deleting both reload the list.
                if (count != 0 || before != 0) {
                    reloadList(SignedInList.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        view.findViewById(R.id.search_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Clearing a field that is already empty fires no reload, so the list is
                        // reloaded explicitly.
                        searchText.setText("");
                        loadSignedInUsers();
                    }

                });

        // Filter setup
        view.findViewById(R.id.listFilter).setOnClickListener(new FilterClickListener(this, view));
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // The adapter is dropped on pause and rebuilt by the next load.
        adapter = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing a non-empty field also triggers a reload through the text watcher before
        // loadZones reloads again.
        searchText.setText("");
        listener.onReset();
        loadZones();
        listener.onDataChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        SignedInUser entry = entries.get(position);
        AlertDialog.Builder builder = DialogHelper.buildUserDialog(entry.userId, getContext(), getActivity());
        builder.setPositiveButton("OK", new OkClickListener(this));
        alertDialog = builder.create();
        alertDialog.show();
        return false;
    }

    /**
     * Zone selection filter
     */
    public void loadZones()
    {
        View rootView = getView();
        Context ctx = getContext();
        DatabaseHelper db = new DatabaseHelper(ctx);

        ArrayList<ZoneItem> zones = new ArrayList<ZoneItem>();
        // Id -1 matches zoneId's no-filter value, so choosing it shows every zone.
        ZoneItem allZones = new ZoneItem();
        allZones.name = "<All Zones>";
        allZones.id = -1;
        zones.add(allZones);

        final Cursor cursor = db.query("SELECT zone_id, zone_name FROM tblLocationZones", null, false);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ZoneItem item = new ZoneItem();
                    item.id = cursor.getInt(0);
                    item.name = AppUtils.getString(cursor, 1);
                    zones.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Spinner spinner = rootView.findViewById(R.id.spinner_zone);
        spinner.setAdapter(new ZoneSpinnerAdapter(getContext(), zones));
        spinner.setOnItemSelectedListener(new ZoneSelectListener(this, zones));

        // Finally load the list
        loadSignedInUsers();
        AppUtils.setCompanyTitle(getContext(), companyTitle);
    }

    public final void loadSignedInUsers()
    {
        String filter = searchText.getText().toString();
        String filterLastName = null;
        // "anna" searches both name columns for anna; "anna smith" matches first name anna and
        // last name smith; three or more words give a null filter and no name condition; empty
        // text gives LIKE '%%', which matches every name.
        String[] parts = filter.split(" ");
        if (parts.length != 1) {
            if (parts.length == 2) {
                filter = parts[0];
                filterLastName = parts[1];
            } else {
                filter = null;
            }
        }

        boolean showHiddenDevices = AppState.current.devicesOnly;
        Context ctx = getContext();
        DatabaseHelper db = new DatabaseHelper(ctx);
        ArrayList<SignedInUser> output = new ArrayList<>();

        String logDate = AppUtils.getLogDate(db.database);

        String sqlFilter = "";
        String linkup = "";
        if (showHiddenDevices) {
            linkup = " JOIN tblDevices as D ON D.mobile_number = U.mobile ";
        }
        if (filter != null) {
            // Percent signs are doubled because the query later passes through String.format,
            // which turns each %% back into one %.
            sqlFilter = filter.replaceAll("'", "''").replace("%", "%%"); //It prevents an exception in case a user's name
            if (filterLastName == null) // has an apostrophe in it.
            {
                // For example, O'Neil becomes O''Neil inside LIKE '%O''Neil%' once formatted.
                sqlFilter = " AND (U.first_name " + "LIKE '%%" + sqlFilter + "%%' OR U.last_name " + "LIKE '%%" + sqlFilter + "%%') ";
            }
        }
        String zoneFilterStr = "";
        if (zoneId >= 0) {
            zoneFilterStr = " AND Z.zone_id = " + zoneId + " ";
        }

        // The single %s is filled with tblTimeLogs by String.format; column positions 0 to 11 are
        // read by index below.
        String sQuery = "SELECT U.first_name, U.last_name, T.supplier_id, T.login_date, B.car_reg, U.user_id, S.supplier_name, " + " (SELECT COUNT(tfp.is_active) FROM tblUserTokens as tfp WHERE tfp.is_active = 1 AND tfp.token_type_id = 41 AND tfp.user_id = U.user_id) as manual, " + " Z.zone_name, Z.zone_id, Tra.trade_name, UT.user_type_name " + " FROM tblUsers as U, %s as T," + " tblSuppliers as S " + linkup + " LEFT JOIN tblBREEAM as B ON B.time_id_in = T.time_id " + " LEFT JOIN tblTimeLogsGeoLocation as TG ON TG.time_id = T.time_id " + " LEFT JOIN tblLocationZones as Z ON TG.login_zone_id = Z.zone_id" + " LEFT JOIN tblTrades as Tra ON Tra.trade_id = U.trade_id " + " LEFT JOIN tblUserTypes as UT ON UT.user_type_id = U.user_type_id " + " WHERE U.user_id = T.user_id " + " AND S.supplier_id = T.supplier_id AND S.is_active = 1 " + " AND T.logoff_date IS NULL " + (filterLastName != null ? " AND (U.first_name LIKE '%%" + sqlFilter + "%%' AND U.last_name LIKE '%%" + filterLastName.replaceAll("'", "''").replace("%", "%%") + "%%') " : sqlFilter) + zoneFilterStr + " ORDER BY T.login_date DESC";

        final Cursor c = db.rawQuery(String.format(sQuery, "tblTimeLogs"));
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // A plain string comparison, so rows whose login date sorts before logDate are
                    // skipped.
                    if (AppUtils.getString(c, 3).compareTo(logDate) >= 0) {
                        SignedInUser user = new SignedInUser();
                        user.firstName = AppUtils.getString(c, 0);
                        user.lastName = AppUtils.getString(c, 1);
                        String loginDate = AppUtils.getString(c, 3);
                        user.carRegistration = c.getString(4);
                        LoginTimeFormatter.applyLoginDate(loginDate, user);
                        user.userId = c.getInt(5);
                        user.supplierName = c.getString(6);
                        // Manual token count and zone id are read but not kept
                        c.getInt(7);
                        user.zoneName = c.getString(8);
                        c.getInt(9);
                        user.tradeName = c.getString(10);
                        user.userTypeName = c.getString(11);
                        output.add(user);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        entries = output;
        // A new adapter is built for each load rather than updating the old one.
        adapter = new SignedInAdapter(getActivity(), entries);
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);

        if (entries.size() >= 0) {
            View rootView = getView();
            if (rootView == null) {
                return;
            }
            TextView txtCountSignIn1 = rootView.findViewById(R.id.TextView_SigninSignout_CountOfSignin1);
            if (txtCountSignIn1 != null) {
                String txt;
                // An empty filter and zone -1 count as the unfiltered list.
                if ((filter == null || filter.length() == 0) && zoneId == -1) {
                    shownCount = entries.size();
                    txt = getResources().getString(R.string.showing_x_of_y_signed_in_two, shownCount);
                } else {
                    txt = getResources().getString(R.string.showing_x_of_y_signed_in_two, shownCount);
                }
                txtCountSignIn1.setText(txt);
            }
        }
    }

    public static void reloadList(SignedInList list)
    {
        list.loadSignedInUsers();
    }

    public static void hideDialog(SignedInList list)
    {
        list.dismissAlertDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.signed_in_list_fragment, container, false);
    }


    public void setListener(SignedInListener listener)
    {
        this.listener = listener;
    }

    public final void dismissAlertDialog()
    {
        // The default message covers the NullPointerException thrown when no dialog was ever
        // created.
        String errorMessage = "Alert Dialog.isShowing() failure - NullPointerException reported";
        try {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            errorMessage = "Alert Dialog.isShowing() failure - IllegalArgumentException reported";
            Log.e("Dialog", errorMessage);
        } catch (NullPointerException e) {
            Log.e("Dialog", errorMessage);
        } finally {
            // Cleared on every path, so a second call goes straight to the NullPointerException
            // branch.
            alertDialog = null;
        }

    }

    public interface SignedInListener
    {
        void onReset();

        void onDataChanged();
    }

}
