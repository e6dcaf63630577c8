/*
 * Shows a searchable list of active users, at active suppliers, who hold an active token of type
 * 41. The list is read once from the database into allUsers and filteredUsers in onCreate.
 * applyFilter rebuilds filteredUsers from either the full list or the previous results and binds a
 * new adapter to it. searchQuery remembers the last filter so that a longer, extended query only
 * narrows the current results. UserLoadTask can reload the list in the background, posting
 * refreshes to the UI thread through EvacuationManualRefreshRunnable.
 */
package co.brivatro.simeio.Screens.Admin;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.app.core.BaseActivity;
import app.lib.core.adapter.EvacuationUserAdapter;
import app.lib.core.database.DatabaseHelper;
import app.lib.core.model.UserItem;
import lib.app.core.state.model.AppState;
import app.lib.core.view.admin.EvacuationManualBackListener;
import app.lib.core.view.admin.EvacuationManualItemClickListener;
import app.lib.core.view.admin.EvacuationManualRefreshRunnable;
import app.lib.core.view.admin.EvacuationManualSearchCancelListener;
import app.lib.core.view.admin.EvacuationManualSearchWatcher;

import co.brivatro.pelnoto.R;

import java.util.ArrayList;

import lib.common.base.tools.helpers.AppUtils;

public class EvacuationListManualActivity extends BaseActivity {

    //UI elements
    public ListView listView;
    /**
     * Replaced with a new adapter each time filteredUsers is replaced by a new list object.
     */
    public EvacuationUserAdapter adapter;
    public ProgressDialog progressDialog;

    //Global state variables
    public final AppState session = AppState.current;

    //Lists and models
    public final ArrayList<UserItem> allUsers = new ArrayList<>();
    public ArrayList<UserItem> filteredUsers = new ArrayList<>();

    //Search related state
    public String searchQuery = "";
    public String previousSearchQuery = "";

    /**
     * tblUserTokens is joined through the WHERE clause, so a user with several matching active
     * tokens appears once per token. Results are ordered by first name, then last name, ignoring
     * case.
     */
    public final ArrayList<UserItem> loadUsers(){
        DatabaseHelper dbUser = new DatabaseHelper(this);

        final ArrayList<UserItem> userList = new ArrayList<>();
        String query = "SELECT U.first_name, U.last_name, U.user_id, S.supplier_name, U.mobile "
                + " FROM tblUsers as U, tblUserTokens as tfp JOIN tblSuppliers as S "
                + "ON U.supplier_id=S.supplier_id "
                + "WHERE U.is_active = 1 "
                + " AND S.is_active = 1 "
                + "AND U.user_id = tfp.user_id "
                + " AND tfp.is_active = 1 "
                + " AND tfp.token_type_id = 41 "
                + "ORDER BY U.first_name COLLATE NOCASE, U.last_name COLLATE NOCASE";

        Cursor userCursor = dbUser.rawQuery(query, null, false);
        if (userCursor != null) {
            if (userCursor.moveToFirst()) {
                do {
                    UserItem user = new UserItem();
                    user.firstName = userCursor.getString(0);
                    user.lastName = userCursor.getString(1);
                    // The column indexes follow the SELECT order: first name, last name, user id,
                    // supplier name, mobile.
                    user.userId = userCursor.getInt(2);
                    user.supplierName = userCursor.getString(3);
                    user.mobile = userCursor.getString(4);
                    userList.add(user);
                } while (userCursor.moveToNext());
            }
            userCursor.close();
        }
        return userList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.evac_list_manual);

        //Show the selected location
        TextView locationView = findViewById(R.id.textView_manual_evac_location);
        locationView.setText(session.location.getName());

        // Manual sign-in item list view
        listView = findViewById(R.id.evacManualList);

        // Both lists start with the same users but are separate lists, so replacing filteredUsers
        // later leaves allUsers intact.
        filteredUsers = loadUsers();
        allUsers.addAll(filteredUsers);

        adapter = new EvacuationUserAdapter(this, filteredUsers);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        // Set on click listener to implement the process
        listView.setOnItemClickListener(new EvacuationManualItemClickListener(this));

        // Get search bar filter text
        final EditText search = findViewById(R.id.search_text);

        AppUtils.setupSearchField(search, this);

        // Listen to the search text input
        search.addTextChangedListener(new EvacuationManualSearchWatcher(this, search));

        // Get cancel button and set on click listener
        RelativeLayout searchCancel = findViewById(R.id.search_cancel);
        searchCancel.setOnClickListener(new EvacuationManualSearchCancelListener(this, search));

        Button backButton = findViewById(R.id.btn_manual_evac_back);
        backButton.setOnClickListener(new EvacuationManualBackListener(this));
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached after
        // the activity is gone.
        if (progressDialog != null) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    // Loads the user list in the background while a progress dialog is shown
    public class UserLoadTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(EvacuationListManualActivity.this);
            progressDialog.setMessage("Loading manual sign-in list from database. Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            adapter = new EvacuationUserAdapter(EvacuationListManualActivity.this, filteredUsers);
            listView.setAdapter(adapter);

        }

        @Override
        public Object doInBackground(Object[] arg0) {
            // The parameters are treated as strings, and the first one is taken as the filter, or
            // "" when none are given.
            String[] filterString = (String[])arg0;
            publishUsers(filterString.length > 0 ? filterString[0] : "");
            return "success";
        }

        @Override
        public void onPostExecute(Object arg0) {
            super.onPostExecute(arg0);
            // Any exception from notifying the adapter or dismissing the dialog is swallowed.
            try {
                adapter.notifyDataSetChanged();
                dismissProgress();
            } catch (Exception e) {
                //nothing

            }
        }

        public final void publishUsers (String filterString){
            // Reloads from the database on the worker thread, then hands the view refresh to the
            // UI thread.
            filteredUsers = loadUsers();
            EvacuationListManualActivity.this.runOnUiThread(new EvacuationManualRefreshRunnable(this));
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            EvacuationListManualActivity.this.runOnUiThread(new EvacuationManualRefreshRunnable(this));
        }
    }

    public final void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Takes the previous results as the starting set when the new filter text contains the last
     * searchQuery and is at least as long. For example, "joh" after "jo" narrows the previous
     * results, while "j" after "jo" starts again from allUsers. This containment check is
     * case-sensitive, but the name match below is not.
     */
    public final void applyFilter(String firstName, String lastName){

        String filterValue = "";
        ArrayList<UserItem> listToFilter = allUsers;

        if (firstName == null && lastName == null) {
            filterValue = "";
        } else if (lastName == null) {
            filterValue = firstName;
        } else {
            filterValue = firstName + " " + lastName;
        }

        if (filterValue.length() >= searchQuery.length() && filterValue.contains(searchQuery)) {
            listToFilter = filteredUsers;
        }
        filteredUsers = new ArrayList<>();

        // loop through existing data and add like
        for (int i = 0; i < listToFilter.size(); i++)
        {
            String fullName = listToFilter.get(i).getFullName().toLowerCase();
            // With firstName null every user passes. Otherwise the lowercased full name must
            // contain firstName and, when lastName is given, lastName too.
            if (firstName == null || fullName.contains(firstName.toLowerCase())
                    && (lastName == null || fullName.contains(lastName.toLowerCase()))) {
                filteredUsers.add(listToFilter.get(i));
            }
        }

        // Stored so the next call can decide whether it may narrow from the current results.
        if (firstName == null && lastName == null) {
            searchQuery = "";
        }
        else
        {
            if (lastName != null) searchQuery = firstName + " " + lastName; else searchQuery = firstName;
        }

        // A new adapter is bound because filteredUsers now refers to a new list.
        adapter = new EvacuationUserAdapter(EvacuationListManualActivity.this, filteredUsers);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back closes the list without any other navigation.
        finish();
    }
}
