/*
 * Lists the users who have a fingerprint sensor mapping and lets an administrator re-push a user's
 * fingerprint templates to the sensor, start a fingerprint edit, or register a CSCS card. A
 * background task loads the list, and the search box filters it. Clicking a row copies that user
 * into the shared UserFingerprintState.current, which the push, edit and CSCS actions read
 * afterwards. The CSCS button opens a scan dialog and sets awaitingCardScan. The card reader
 * callbacks act on a card only while that flag is set, then validate the card and save it. The
 * push and CSCS buttons stay disabled until a row with fingerprints is clicked.
 */
package co.brivatro.simeio.Screens.Admin;

import lib.common.base.tools.helpers.AppUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.app.core.BaseActivity;
import app.core.main.adapters.EnrolledListAdapter;
import app.lib.core.database.DatabaseHelper;
import app.core.main.data.cards.CardHolderLookup;
import app.main.core.database.mapping.UserLookup;
import app.core.main.model.UserListItem;
import lib.app.core.nfc.CardReaderListener;
import lib.app.core.state.model.AppState;
import app.lib.core.state.session.UserFingerprintState;
import app.core.main.ui.dialogs.EditCancelListener;
import app.core.main.ui.dialogs.EditConfirmListener;

import co.brivatro.pelnoto.R;

import fingerprint.reader.sdk.device.FingerprintSensor;
import fingerprint.reader.sdk.error.SensorException;
import pelnoto.com.pelnoto_shared.database.FPUser;
import pelnoto.com.pelnoto_shared.database.FingerPrintTemplate;
import pelnoto.com.pelnoto_shared.exceptions.TemplateIndexException;
import pelnoto.com.pelnoto_shared.tools.CSCSUtility;

import java.util.ArrayList;

import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.SyncCardResult;

public class EnrolledListActivity
        extends BaseActivity
        implements CardReaderListener
{
    ListView listView;
    TextView totalCountView;
    EditText searchText;
    Button pushButton, addCscsButton;
    /**
     * Rows currently shown in the list. Click positions index into this list, and the filters
     * replace it with a new list.
     */
    ArrayList<UserListItem> enrolledUsers = new ArrayList<UserListItem>();
    /**
     * Full loaded list that the filters search. After loading, it is the same list object as
     * enrolledUsers, and the filters never modify it.
     */
    ArrayList<UserListItem> allUsers = new ArrayList<UserListItem>();
    EnrolledListAdapter adapter;

    String searchQuery;
    ProgressDialog progressDialog = null;
    /**
     * scannerReady mirrors the reader's connection state from updateNfcStatus. awaitingCardScan is
     * true only from the moment the scan dialog opens until it is cancelled or a card callback
     * consumes it.
     */
    boolean scannerReady, awaitingCardScan;
    /**
     * Created near the end of onCreate, so it is only used from click handlers and callbacks that
     * run after setup.
     */
    CardHolderLookup cardDao;
    final AppState settings = AppState.instance;
    //-------------------------------------------------------------------------
    //--
    //-------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrolled_list);
        // Must run before the listener is attached, otherwise pushButton is still null here.
        findButtons();
        pushButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // userId is reset to -1 below and only set by a row click, so pushing before any
                // selection does nothing.
                int userId = UserFingerprintState.current.userId;
                if(userId > 0) {
                    // Warning: DB Write
                    if(EnrolledListActivity.this.pushTemplates()) {
                        Toast.makeText(EnrolledListActivity.this, "Templates Pushed Successfully", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EnrolledListActivity.this, "Template Push Failed", Toast.LENGTH_LONG).show();
                    }
                }
                // Every push attempt ends with both buttons disabled, so the user has to click a
                // row again before the next action.
                findButtons();
            }
        });
        // Clears any selection left in the shared state by an earlier screen, so the buttons
        // cannot act on a stale user.
        UserFingerprintState.current.userId = -1;
        UserFingerprintState.current.fingerTemplate = null;

        Button editFingerButton = findViewById(R.id.button_editFinger);

        //apply custom font to the text view
        TextView tvCompanyEnrolledTitle = findViewById(R.id.tvCompanyEnrolledTitle);
        AppUtils.setCompanyTitle(this, tvCompanyEnrolledTitle);

        //back button
        Button backButton = findViewById(R.id.btn_EnrolledList_back);
        backButton.setOnClickListener(view -> onBackPressed());

        totalCountView = findViewById(R.id.total_count_enrolled);
        searchText = findViewById(R.id.search_text);
        AppUtils.setupSearchField(searchText, this);
        listView = findViewById(R.id.listView_enrollList);
        RelativeLayout searchCancel = findViewById(R.id.search_cancel);
        // An empty search goes through the TextWatcher: "".split(" ") gives one empty word, and
        // every name contains "", so the full list is shown again.
        searchCancel.setOnClickListener(view -> {
            searchText.setText("");
            setButtonsEnabled(false);
        });

        // Loading runs asynchronously. The list and its count are filled in onPostExecute, after
        // the listeners below are attached.
        new LoadEnrolledUsersTask().execute();
        // Only the visible child rows have their pressed state cleared.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            for(int i=0; i<parent.getChildCount(); i++) {
                parent.getChildAt(i).setPressed(false);
            }

            view.setPressed(true);
            // position refers to the filtered list that is shown, because the adapter is always
            // built over the current enrolledUsers.
            UserFingerprintState.current.userId = enrolledUsers.get(position).userId;
            UserFingerprintState.current.fingerTemplate = enrolledUsers.get(position).fingerTemplate;
            UserFingerprintState.current.firstName = enrolledUsers.get(position).firstName;
            UserFingerprintState.current.lastName = enrolledUsers.get(position).lastName;
            // A null is_active counts as active, so only a non-null value other than "1" (for
            // example "0") denies editing.
            UserFingerprintState.current.editRights = enrolledUsers.get(position).isActive == null
                || enrolledUsers.get(position).isActive.equals("1");
            TextView tvNameFinal = view.findViewById(R.id.textView_enrolled_Listitem_name);

            tvNameFinal.setPressed(true);
            TextView tvCompany = view.findViewById(R.id.textView_enrolled_Listitem_companyName);
            tvCompany.setPressed(true);
            TextView tvPhoneNumber = view.findViewById(R.id.textView_enrolled_Listitem_mobile);
            tvPhoneNumber.setPressed(true);
            TextView tvFingers = view.findViewById(R.id.textView_enrolled_Listitem_finger);
            tvFingers.setPressed(true);

            // Rows with no fingerprints keep push and CSCS disabled and skip the sensor check.
            if(enrolledUsers.get(position).fingerprints != null) {
                setButtonsEnabled(true);

                DatabaseHelper helper = new DatabaseHelper(EnrolledListActivity.this);
                // Looks up the sensor mapping row id of the selected user through user_guid. The
                // id stays 0 when there is no row.
                Cursor c = helper.rawQuery("SELECT fp._ROWID_ FROM tblFPSensor_Users fp LEFT JOIN tblUsers u "+
                        "on u.user_guid = fp.user_guid WHERE u.user_id = "+
                        UserFingerprintState.current.userId);
                // check db
                long userRowId = 0;
                if(c != null) {
                    if(c.moveToFirst()) {
                        userRowId = c.getLong(0);
                    }
                    c.close();
                }
                // check sensor
                boolean storedOnSensor = userRowId > 0
                        && FingerprintSensor.getInstance().hasTemplate(userRowId);
                // The finger column turns green when the template is on the sensor and red when it
                // is not. The red case also shows a toast naming the user.
                if(storedOnSensor) {
                    tvFingers.setTextColor(AppUtils.getColor(getResources(),
                            android.R.color.holo_green_light, null));
                } else {
                    tvFingers.setTextColor(AppUtils.getColor(getResources(),
                            android.R.color.holo_red_dark, null));
                    Toast.makeText(EnrolledListActivity.this, "Fingerprints Missing From Sensor for user: " +
                            UserFingerprintState.current.lastName + ", "
                            + UserFingerprintState.current.firstName, Toast.LENGTH_LONG).show();
                }
            } else {
                setButtonsEnabled(false);
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Words are split on single spaces. One word matches either the first or the last
                // name, and two words must match the first and last name respectively. "Ann "
                // still counts as one word because split drops trailing empty strings. "Ann  Lee"
                // gives three parts and leaves the list unchanged.
                searchQuery = searchText.getText().toString();
                String[] bit = searchQuery.split(" ");
                if (bit.length == 1){
                    filterByText(bit[0]);
                }
                else if (bit.length == 2) {
                    filterByFirstAndLastName(bit[0], bit[1]);
                }
            }
        });

        editFingerButton.setOnClickListener(view -> {
            UserFingerprintState current = UserFingerprintState.current;
            // The template and names are only set by a row click, so this rejects edits made
            // before any selection.
            if ((current.fingerTemplate != null)
                    && (current.firstName != null)
                    && (current.lastName != null)) {

                if (current.editRights) {

                    final Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.pelnoto_alert);
                    builder.setMessage("Are you sure you wish to edit your finger prints");
                    builder.setCancelable(false);
                    // What happens after the user confirms or cancels is handled by the listener
                    // classes, which get this activity.
                    builder.setPositiveButton("Yes", new EditConfirmListener(EnrolledListActivity.this));
                    builder.setNegativeButton("No", new EditCancelListener(EnrolledListActivity.this));
                    // The open dialog is kept in alertDialog so that dismissAlert can close it
                    // later.
                    alertDialog = builder.show();
                    TextView messageText = alertDialog.findViewById(android.R.id.message);
                    // The message view only exists once the dialog is shown, so it is looked up
                    // after show().
                    messageText.setGravity(Gravity.CENTER);
                } else {
                    makeToast("Sorry this persons access rights have been revoked. You cannot edit the fingerprints.").show();
                }
            } else {
                makeToast("Enrolled user select not valid").show();
            }
        });

        //add or update CSCS card
        addCscsButton.setOnClickListener(view -> {
            // check card reader
            if(!scannerReady) {
                // No scan dialog is opened while the reader reports that it is not connected.
                showError("Card cannot be scanned, please contact support@helpdesk.example.");
                return;
            }

            final int userId = UserFingerprintState.current.userId;
            // A user who already has a card gets a confirmation first. Either way the flow ends in
            // the same scan dialog.
            if(cardDao.hasCscsCard(userId)) {
                final Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.pelnoto_alert);
                builder.setMessage("CSCS card already exists for this employee," +
                    " are you sure you want to override the existing record?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",(dialog1, which) -> {
                    // The existing card is replaced only when the new card is saved, so a
                    // cancelled or refused scan leaves the employee with it.
                    dismissAlert();
                    showCardScanDialog();
                });
                builder.setNegativeButton("No", (dialog12, which) -> dismissAlert());
                alertDialog = builder.show();
                TextView messageText = alertDialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            } else {
                showCardScanDialog();
            }
        });

        // disable edit button if sensor is not ready
        if(!FingerprintSensor.ensureReady(this)) {
            editFingerButton.setEnabled(false);
        }
        // Registers this activity so that onCardRead, onCardSynced and updateNfcStatus are
        // delivered here.
        registerCardReader(this);

        cardDao = new CardHolderLookup(this);
        // disable push & CSCS buttons by default
        setButtonsEnabled(false);
    }

    //------------------------------------------------------------------------------
    //clear the progress dialog on destroy.
    //------------------------------------------------------------------------------
    @Override
    protected void onDestroy(){
        // Closes the loading spinner if the activity is destroyed while the task is still running.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-disables push and CSCS whenever the screen returns, for example after the edit flow,
        // so a fresh row click is needed.
        findButtons();
    }

    public void onBackPressed() {
        finish();
    }

    //load enrolled users in background
    public class LoadEnrolledUsersTask extends AsyncTask<String,Void,Object> {

        @Override

        protected Object doInBackground(String... strings) {
            // Runs the database reads on a worker thread. The returned string is not used beyond
            // being passed to onPostExecute.
            loadEnrolledUsers();
            return "success";
        }

        protected void onPreExecute(){
            super.onPreExecute();

            // The spinner cannot be cancelled, so the list cannot be used until loading finishes.
            progressDialog = new ProgressDialog(EnrolledListActivity.this);
            progressDialog.setMessage("Loading enrolled user list from database. Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A failing isShowing/dismiss is only logged. progressDialog is cleared either way, so
            // onDestroy will not touch it again.
            try{
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch (IllegalArgumentException exc){
                Log.e("Dialog", "Alert Dialog.isShowing() failure - IllegalArgumentException reported");
            }finally {
                progressDialog = null;
            }

            // The count shows the full loaded size, because no filter has run yet at this point.
            adapter = new EnrolledListAdapter(EnrolledListActivity.this, enrolledUsers);
            listView.setAdapter(adapter);
            totalCountView.setText(String.valueOf(enrolledUsers.size()));
        }
    }

    //-------------------------------------------------------------------------
    // load enrolled user list items
    //-------------------------------------------------------------------------

    private void loadEnrolledUsers() {
        // Selects only users whose guid appears in the sensor users table, sorted by first name
        // and then last name, ignoring case.
        DatabaseHelper helper = new DatabaseHelper(this);
        ArrayList<UserListItem> userList = new ArrayList<UserListItem>();
        Cursor c = helper.query("SELECT u.user_id, u.first_name, u.last_name, u.mobile, s.supplier_name, u.is_active, Tra.trade_name, UT.user_type_name  " +
                "FROM tblUsers u " +
                "LEFT JOIN tblSuppliers s ON s.supplier_id = u.supplier_id " +
                "LEFT JOIN tblTrades as Tra ON Tra.trade_id = u.trade_id  " +
                "LEFT JOIN tblUserTypes as UT ON UT.user_type_id = u.user_type_id  " +
                "WHERE u.user_guid IN (SELECT fps.user_guid FROM tblFPSensor_Users fps) " +
                "ORDER BY u.first_name COLLATE NOCASE, u.last_name COLLATE NOCASE ", null,false);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    UserListItem userListItem = new UserListItem();
                    // Column indexes follow the SELECT order: 0 id, 1 first, 2 last, 3 mobile, 4
                    // supplier, 5 active, 6 trade, 7 user type.
                    userListItem.userId = c.getInt(0);
                    userListItem.firstName = AppUtils.getString(c, 1);
                    userListItem.lastName = AppUtils.getString(c, 2);
                    userListItem.fullName = AppUtils.getString(c, 1) + " " + AppUtils.getString(c,2);
                    userListItem.mobile = AppUtils.getString(c, 3);
                    userListItem.companyName = AppUtils.getString(c, 4);
                    // Read as nullable so that a missing value stays null, which the row click
                    // treats as active.
                    userListItem.isActive = AppUtils.getNullableString(c, 5);

                    userListItem.trade = AppUtils.getString(c, 6);
                    userListItem.userType = AppUtils.getString(c,7);

                    //Load a users token numbers
                    int userId = userListItem.userId;
                    // For each user, reads at most the two newest active token rows of type 20
                    // with numbers from 21 to 30.
                    Cursor ct = helper.rawQuery("SELECT token_number, user_token_id FROM tblUserTokens " +
                            " WHERE is_active = 1 and user_id = " + userId+
                            " AND (token_number BETWEEN 21 AND 30) AND token_type_id = 20 order by user_token_id desc LIMIT 2");
                    if (ct != null) {
                        if (ct.moveToFirst()) {
                            ArrayList<String> tokenIdList = new ArrayList<>();
                            ArrayList<Integer> userTokenIdList = new ArrayList<>();
                            do {
                                String tokenId = AppUtils.getNullableString(ct, 0);
                                // For example, "23" % 20 becomes "3" and "30" becomes "10". Text
                                // or a null value makes parseInt throw, so that value is stored
                                // unchanged.
                                try {
                                    //convert 2x token numbers to 1x
                                    tokenId = (Integer.parseInt(tokenId) % 20) + "";
                                } catch (NumberFormatException e) {
                                    //do nothing we only want to fix numbers not text
                                }
                                tokenIdList.add(tokenId);
                                userTokenIdList.add(ct.getInt(1));
                            } while (ct.moveToNext());

                            // Both lists are filled in the same loop, so index i in one matches
                            // index i in the other.
                            userListItem.setTokenNumbers(tokenIdList);
                            userListItem.setTokenIds(userTokenIdList);
                        } else {
                            // A user with no matching tokens gets null lists rather than empty
                            // ones.
                            userListItem.setTokenNumbers(null);
                            userListItem.setTokenIds(null);
                        }
                        ct.close();
                    }
                    userList.add(userListItem);
                } while (c.moveToNext());
            }
            c.close();
        }
        // Both fields now refer to the same list until a filter gives enrolledUsers a new one.
        enrolledUsers = userList;
        allUsers = enrolledUsers;
    }

    private void filterByText(String text) {
        // Matching is case-insensitive because both the query and the names are lowercased.
        String filterText = text.toLowerCase();

        ArrayList<UserListItem> filterArray = new ArrayList<UserListItem>();

        for(UserListItem user : allUsers) {
            if(user.firstName.toLowerCase().contains(filterText)
                    || user.lastName.toLowerCase().contains(filterText)) {
                filterArray.add(user);
            }
        }

        enrolledUsers = filterArray;
        // A new adapter is built over the filtered list each time, and the shown list is rebound
        // to it.
        adapter = new EnrolledListAdapter (EnrolledListActivity.this, enrolledUsers);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

    private void filterByFirstAndLastName(String firstName, String lastName) {

        final String first = firstName.toLowerCase();
        final String last = lastName.toLowerCase();

        ArrayList<UserListItem> filterArray = new ArrayList<UserListItem>();

        for(UserListItem user : allUsers) {
            // Both parts must match. "an le" matches "Ann Lee" but not "Lee Ann".
            if(user.firstName.toLowerCase().contains(first)
                    && user.lastName.toLowerCase().contains(last)) {
                filterArray.add(user);
            }
        }

        enrolledUsers = filterArray;
        adapter = new EnrolledListAdapter (EnrolledListActivity.this, enrolledUsers);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

    //---------------------------------------------------------------------------------------------
    // fingerprint methods
    //---------------------------------------------------------------------------------------------

    private boolean pushTemplates() {
        // Returns true only when a mapping row was saved and the template was stored on the sensor
        // without a SensorException or TemplateIndexException.
        boolean success = true;
        Long sensorId = null;
        UserLookup db = new UserLookup(this);
        UserFingerprintState state = UserFingerprintState.current;
        int userId = state.userId;
        try {
            // Builds the template from the selected user's names and up to two active token rows.
            FPUser template = new FPUser(userId, state.firstName,
                    state.lastName, loadFingerTokens(userId));
            template.setSensorID(db.sensorIdFor(userId));

            FingerprintSensor sensor = FingerprintSensor.getInstance();
            FingerprintSensor.ensureReady(this);
            // The returned id identifies the mapping row. Values below 1 mean saving failed.
            sensorId = db.saveFingerTemplate(template);
            if(sensorId >= 1) {
                // Any template already under this id is removed before storing. A missing one is
                // only logged, and the store still goes ahead.
                if(sensor.hasTemplate(sensorId)) {
                    sensor.deleteTemplate(sensorId);
                } else {
                    AppUtils.log("Error - EnrolledListActivity.pushTemplates(): Failed to remove user "
                            + "from sensor db. User: " + template.toString(), false);
                }
                template.setSensorID(sensorId);
                sensor.storeTemplate(template, false);
            } else {
                AppUtils.log("Error - EnrolledListActivity.pushTemplates(): Failed to save fp "
                        + "template in mapping table and get sensor id for user: "
                        + template.toString(), false);
                success = false;
            }
        } catch (SensorException | TemplateIndexException e) {
            AppUtils.log("Error - EnrolledListActivity.pushTemplates(): "
                   + e.getMessage(), false);
            success = false;
        }
        if(!success) {
            // The mapping row is removed only when saveFingerTemplate returned an id. If it threw
            // before returning, sensorId is still null and nothing is removed.
            if (sensorId != null) {
                int result = db.removeSensorMapping(sensorId);
                if (result > 0) {
                    AppUtils.log("Error - EnrolledListActivity.pushTemplates(): Removed " +
                            "sensorId: " + sensorId + " from sensor mapping table", false);
                }
            }
        }
        return success;
    }

    private ArrayList<FingerPrintTemplate> loadFingerTokens(int userId) {
        // Reads the same token range as the list query, but keeps the stored numbers (21 to 30)
        // and orders by revision_no. Each row becomes a FingerPrintTemplate of number, data and
        // revision. The result is an empty list when there are no rows.
        DatabaseHelper helper = new DatabaseHelper(this);
        ArrayList<FingerPrintTemplate> tokenList = new ArrayList<>();
        Cursor c = helper.rawQuery("SELECT token_number, token_data, revision_no FROM tblUserTokens tfp " +
                "WHERE user_id = " + userId +
                 " AND (token_number BETWEEN 21 AND 30) AND tfp.is_active = 1 AND tfp.token_type_id = 20 ORDER BY revision_no DESC LIMIT 2"
        );
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    FingerPrintTemplate token = new FingerPrintTemplate(
                            c.getInt(0),
                            AppUtils.getString(c, 1),
                            c.getInt(2));
                    tokenList.add(token);
                } while (c.moveToNext());
            }
            c.close();
        }
        return tokenList;
    }

    //---------------------------------------------------------------------------------------------
    // card reader callbacks
    //---------------------------------------------------------------------------------------------

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) { }

    @Override
    public void onCardRead(AsyncTaskResult<ReadCardTaskResult> result) {
        // Whatever dialog is open, normally the scan prompt, is closed as soon as a card arrives.
        dismissAlert();
        // check card qualify
        if (settings.cscsAuthorityId < 0) {
            showError("Please add CSCS qualification authority in the web portal first");
            return;
        }
            // Cards are only processed after the scan dialog was opened. Any other read shows
            // "Select User from the list".
            if(awaitingCardScan) {
                // Cleared first, so each opened scan dialog accepts at most one card, even when
                // validation fails.
                awaitingCardScan = false;
                CSCSUtility.CardInfo card = CSCSUtility.getCardInfo(result);
                final String number = card.cardNum;
                if (CSCSUtility.cardExpiredOrInvalid(card)) {
                    // An expired or invalid card shows its card number text as the message.
                    showError(number);
                    return;
                }
                // check card exists; the employee's own card may be registered again
                CardHolderLookup.CardHolder holder = new CardHolderLookup(this).find(number);
                // A card that belongs to another user is rejected. A card already held by the
                // selected user passes and is saved again.
                if (holder != null && holder.userId != UserFingerprintState.current.userId) {
                    showError("CSCS Card number " + number + " is already " +
                            "in use. Please contact your system administrator");
                    return;
                }
                // save card
                int userId = UserFingerprintState.current.userId;
                if (saveCscsData(card, userId)) {
                    // showError is used for both the success and the failure message.
                    showError("CSCS Card successfully registered against the employee.");
                } else {
                    showError("CSCS Card cannot be registered against this employee.");
                }
                awaitingCardScan = false;
                return;
            }
        showError("Select User from the list");
    }

    @Override
    public void onCardSynced(AsyncTaskResult<SyncCardResult> result) {
        // Mirrors onCardRead step by step, with the same authority check, flag, validation,
        // ownership check and save.
        dismissAlert();
        // check card qualify
        if (settings.cscsAuthorityId < 0) {
            showError("Please add CSCS qualification authority in the web portal first");
            return;
        }
            if(awaitingCardScan) {
                // Same flow as onCardRead, but the card data comes from the sync result.
                awaitingCardScan = false;
                // The card details are built from the sync result instead of a direct card read.
                CSCSUtility.CardInfo card = CSCSUtility.getCardInfoFROMAPI(result);
                final String number = card.cardNum;
                if (CSCSUtility.cardExpiredOrInvalid(card)) {
                    showError(number);
                    return;
                }
                // check card exists; the employee's own card may be registered again
                CardHolderLookup.CardHolder holder = new CardHolderLookup(this).find(number);
                if (holder != null && holder.userId != UserFingerprintState.current.userId) {
                    showError("CSCS Card number " + number + " is already " +
                            "in use. Please contact your system administrator");
                    return;
                }
                // save card
                int userId = UserFingerprintState.current.userId;
                if (saveCscsData(card, userId)) {
                    showError("CSCS Card successfully registered against the employee.");
                } else {
                    showError("CSCS Card cannot be registered against this employee.");
                }
                awaitingCardScan = false;
                return;
            }
        showError("Select User from the list");
    }

    private boolean saveCscsData(CSCSUtility.CardInfo card, int userId) {
        boolean valid = false;
        try {
            final int qualId = settings.cscsAuthorityId;
            // confirm qualification
            if (qualId < 0) {
                AppUtils.log("qualification_auth_id = " + qualId, false);
                showError("Please add CSCS qualification authority in the web portal first");
                return false;
            }
            AppUtils.log("Starting CSCS Write", false);
            // prepare
            ArrayList<Integer> userList = cardDao.findUserIds(card.cscsCardInfo, this);
            // qualification list exists?
            int qualListId = cardDao.findQualificationListId(qualId, card.cscsCardInfo.Bottom);
            if (qualListId > 0) {
                AppUtils.log("Tbl tblQualifications and qualification_list_id = "
                        + qualListId, false);
                // save UserQualification
                int userQualificationId = cardDao.saveUserQualification(card.cscsCardInfo, userId, qualListId);
                // save UserQualificationDoc
                for (int generalId : userList) {
                    // A negative id returns false before deleteCscs runs, so the user's existing
                    // card rows are left in place.
                    if (generalId < 0) {
                        return false;
                    }
                    // Document rows are only written when the qualification row was saved with a
                    // positive id.
                    if (userQualificationId > 0) {
                        AppUtils.log("Tbl tblUserQualifications and userQualificationId = "
                                + userQualificationId, false);
                        // save qualification doc
                        int qualifyDocId = cardDao.saveQualificationDoc(generalId, userQualificationId);
                        if (qualifyDocId > 0) {
                            AppUtils.log("Tbl UserQualificationDocs and qualification_doc_id = "
                                    + qualifyDocId, false);
                        }
                    }
                }
            }
            // The employee's existing card, if any, is replaced by this one.
            cardDao.deleteCscs(userId);
            // Modes 1 and 3 use the legacy save and mode 5 uses saveCscsCard. Any other mode
            // reports success without writing a card row.
            if(settings.cscsCardMode == 1 ||
                    settings.cscsCardMode == 3 ) {
                if(cardDao.saveCscsCardLegacy(card.cscsCardInfo, userId) > 0) {
                    valid = true;
                }
            } else if (settings.cscsCardMode == 5) {
                if(cardDao.saveCscsCard(card.cscsCardInfo, userId) > 0) {
                    valid = true;
                }
            } else {
                valid = true;
            }
        } catch (Exception e) {
            AppUtils.log("SaveCSCSData Failed with Exception: " + e.getMessage(), false);
            valid = false;
        }
        return valid;
    }

    private void showCardScanDialog() {
        final Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pelnoto_alert);
        builder.setMessage("CSCS Card Scan. Place Card on Scanner");
        builder.setCancelable(false);
        // The dialog's only button is "Cancel". It closes the dialog and clears the flag, so a
        // card scanned later is ignored.
        builder.setPositiveButton("Cancel", (dialog, which) -> {
            dismissAlert();
            awaitingCardScan = false;
        });
        alertDialog = builder.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        // The flag is set after the dialog is shown, and the card callbacks check it.
        awaitingCardScan = true;
    }

    /**
     * Finds the push and add CSCS card buttons and disables them.
     */
    private void findButtons () {
        // Called from onCreate, after a push and on resume, so each of these leaves both buttons
        // disabled.
        pushButton = findViewById(R.id.btn_EnrolledList_push);
        addCscsButton = findViewById(R.id.btn_add_cscs_card);
        setButtonsEnabled(false);
    }

    @Override
    public void updateNfcStatus(final boolean isConnected, String message) {
        // use status flag to begin read/scan
        scannerReady = isConnected;
    }

    private void setButtonsEnabled(boolean enabled) {
        // The null checks let this run even if the buttons have not been found yet.
        if(pushButton != null) {
            pushButton.setEnabled(enabled);
        }
        if(addCscsButton != null) {
            addCscsButton.setEnabled(enabled);
        }
    }
}
