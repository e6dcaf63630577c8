/*
 * Shows the company's evacuation list and lets an admin mark people as accounted for, either by
 * tapping rows or by fingerprint scans. onCreate wires the views and starts LoadUsersTask, which
 * reads users from the database off the UI thread and then binds them to the list and starts the
 * sensor if it is enabled. Each sensor result arrives in onSensorResult, which marks the matched
 * user through markUserAccountedFor and restarts the scan until every user is selected. Selected
 * user IDs live in the static selectedEvacuationUserIds list. Row taps, scans and reset all change
 * that list, and the footer count and the Next and Reset buttons follow it.
 */
package co.brivatro.simeio.Screens.Admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lib.app.core.BaseActivity;
import app.main.core.adapters.EvacuationUserAdapter;
import app.lib.core.database.DatabaseHelper;
import main.app.core.database.DatabaseQueries;
import app.main.core.database.mapping.UserLookup;
import app.main.core.model.EvacuationUser;
import lib.app.core.state.model.AppState;
import app.lib.core.state.session.UserFingerprintState;

import co.brivatro.pelnoto.R;

import com.morpho.morphosmart.sdk.Template;

import fingerprint.reader.sdk.callback.HostActivity;
import fingerprint.reader.sdk.device.FingerprintSensor;
import fingerprint.reader.sdk.device.FingerprintSensorProvider;
import fingerprint.reader.sdk.error.SensorException;

import java.util.ArrayList;
import java.util.Timer;

import lib.common.base.tools.helpers.AppUtils;

/**
 * Implements HostActivity so the sensor can deliver its callbacks here; only onSensorResult acts
 * on them, and the frame, image, template and message callbacks are left empty.
 */
public class EvacuationListAActivity extends BaseActivity implements HostActivity {

	// FIELDS
	public ArrayList<EvacuationUser> allUserList = new ArrayList<EvacuationUser>();

	/**
	 * Rows currently shown; item click positions index into this list, so it has to be the same
	 * list the current adapter was built with.
	 */
	public ArrayList<EvacuationUser> filteredUserList = new ArrayList<EvacuationUser>();

	/**
	 * Static, so the selection outlives this instance and is visible to other classes; onCreate
	 * clears it so each visit starts empty. It holds user IDs, not list positions.
	 */
	public static final ArrayList<Integer> selectedEvacuationUserIds = new ArrayList<Integer>();

	public Timer timer;

	public ListView listview;

	public EvacuationUserAdapter adapter;

	public EditText searchEditText;

	public String strSearched;

	public Button nextButton, resetButton;

	public TextView totalCountTextView, selectedCountTextView;

	/**
	 * Created in LoadUsersTask.onPreExecute and dismissed through closeActivityIndicator, which
	 * onDestroy also calls so the dialog is not left showing over a destroyed activity.
	 */
	public ProgressDialog progressDialog = null;

	public int iSearchLength = 0;

	public String msgSensorError = "Device Internal Sensor Error";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.admin_evacuation_list_a);

		((TextView) findViewById(R.id.titleText)).setText(UserFingerprintState.current.getTitle());

		// Set up UI constructs
		listview = findViewById(R.id.listView_evacuationList);
		totalCountTextView = findViewById(R.id.total_count);
		selectedCountTextView = findViewById(R.id.selected_count);
		selectedCountTextView.setText(String.valueOf(0));

		final TextView tvEvacuationCompanyTitle = findViewById(R.id.tvEvacuationCompanyTitle);
		AppUtils.setCompanyTitle(this, tvEvacuationCompanyTitle);

		findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher, which refilters with an empty string
				// and so shows every user again.
				searchEditText.setText("");
			} // end onClick()
		});

		nextButton = findViewById(R.id.btn_EvacuationListA_Next);
		// Stays disabled until at least one user is selected; item clicks, scans and reset enable
		// or disable it together with Reset.
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ask user for confirmation of checked out count
				final String message = "Please verify the number of users checked out.\n\nCheck Out Count = "
						+ selectedEvacuationUserIds.size()
						+ "\n\nAre you sure you want to continue?";

				showNextConfirmation(message);
			}
		});

		Button backButton = findViewById(R.id.btn_EvacuationListA_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stops any running capture before leaving, since the sensor's listener still
				// points at this activity.
				stopSensorScan();
				finish();

			}
		});

		resetButton = findViewById(R.id.btn_EvacuationListA_reset);
		resetButton.setEnabled(false);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ask user for confirmation of reset
				confirmResetSelection();
			}
		});

		new LoadUsersTask().execute();

		searchEditText = findViewById(R.id.search_text);
		AppUtils.setupSearchField(searchEditText, this);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Filter the users list based on the given text available in
				// the search box
				strSearched = searchEditText.getText().toString()
						.toLowerCase();

				iSearchLength = strSearched.length();

				filterUsers(strSearched);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Handle Add and Remove operations on users list
		selectedEvacuationUserIds.clear();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is relative to the filtered rows, so while a search is active it
				// differs from the user's index in allUserList.
				EvacuationUser selectedUser;

				// Retrieve EvacuationUser based on the position in
				// 'filteredUserList'
				selectedUser = filteredUserList.get(position);

				// If user is already selected, remove him/her from the selection
				if (selectedEvacuationUserIds.contains(selectedUser.uid)) {
					// Boxing with Integer.valueOf makes this call remove(Object) and drop the ID;
					// passing the plain int would call remove(int) and drop whatever ID sits at
					// that index.
					selectedEvacuationUserIds.remove(Integer
							.valueOf(selectedUser.uid));
				}

				// Otherwise, add user to the selection
				else {
					selectedEvacuationUserIds.add(selectedUser.uid);
				}

				// Update number of selected users in footer
				selectedCountTextView.setText(String
						.valueOf(selectedEvacuationUserIds.size()));

				adapter.notifyDataSetChanged();

				// Enable/DisableNext button
				int evacuationListSize = selectedEvacuationUserIds.size();
				if (evacuationListSize > 0) {
					nextButton.setEnabled(true);
					resetButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
					resetButton.setEnabled(false);
				}

			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> arg0,
					View arg1, int position, long id) {

				// Clear Text
				searchEditText.setText("");

				// Returning true consumes the long press, so it is not also handled as a normal
				// click that would toggle the selection.
				return true;
			} // end onItemLongClick()
		});

	} // end onCreate()

	/**
	 * onPreExecute shows a non-cancelable spinner, doInBackground fills the user lists off the UI
	 * thread, and onPostExecute binds them on the UI thread. The String parameter and result carry
	 * no data that is used.
	 */
	public class LoadUsersTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {

			EvacuationListAActivity.this.loadEvacuationUsers();

			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// dismiss the progress dialog after loading the data
			try {

				closeActivityIndicator();
				// The adapter is built only after loading because loadEvacuationUsers replaces
				// filteredUserList with a new list; an adapter made earlier would still hold the
				// old empty one.
				adapter = new EvacuationUserAdapter(
						EvacuationListAActivity.this, filteredUserList);

				listview.setAdapter(adapter);

				// The total is the full list size, not the size of the filtered list.
				totalCountTextView.setText(String.valueOf(allUserList.size()));

			} catch (Exception e) {
			}

			// Scanning starts once the list is bound, so a scan result finds the users and the adapter.
			if (AppUtils.isSensorEnabled()) {
				startSensorScan();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(EvacuationListAActivity.this);
			progressDialog.setMessage("Loading evacuation user list from database. Please wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void closeActivityIndicator() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs on the background thread; it only builds a list and swaps the fields at the end,
	 * leaving all view updates to onPostExecute.
	 */
	public final void loadEvacuationUsers() {

		ArrayList<EvacuationUser> allEvacuationUsersList = new ArrayList<EvacuationUser>();

		// Get evacuation user list for this company from the database
		DatabaseHelper database = new DatabaseHelper(this);
		String companyId = AppUtils.getCompanyId(database.context);
		EvacuationUser evacuationUser;

		// The company ID is the query's single bound argument, so only that company's evacuation
		// users come back.
		Cursor evacCursor = database.query(
				DatabaseQueries.SELECT_EVACUATION_USERS,

				new String[] { companyId }

				);
		if (evacCursor != null) {
			if (evacCursor.moveToFirst()) {
				do {

					evacuationUser = new EvacuationUser();

					int userId = evacCursor.getInt(0);
					String datetime = AppUtils.getString(evacCursor, 2);

					// Expects column 2 in the form yyyy-MM-dd HH:mm...; the date pieces are
					// reordered into dd/MM/yy, with the first two year digits dropped, and the
					// time is cut to HH:mm.
					String[] dateTimeSplit = datetime.split(" ");
					String[] dateSplit = dateTimeSplit[0].split("-");
					String year = dateSplit[0].substring(2);
					String modDate = dateSplit[2] + "/" + dateSplit[1] + "/"
							+ year;
					evacuationUser.validTillDate = modDate;
					String[] timeSplit = dateTimeSplit[1].split(":");
					String modTime = timeSplit[0] + ":" + timeSplit[1];

					evacuationUser.validTillTime = modTime;
					evacuationUser.firstName = AppUtils.getString(evacCursor, 3);
					evacuationUser.lastName = AppUtils.getString(evacCursor, 4);

					String firstName = evacCursor.getString(3);
					String lastName = evacCursor.getString(4);
					String searchString = firstName + " " + lastName;
					evacuationUser.searchString = searchString;
					evacuationUser.uid = userId;
					evacuationUser.department = AppUtils.getString(evacCursor, 5);
					evacuationUser.template = AppUtils.getString(evacCursor, 6);
					evacuationUser.photoRef = AppUtils.getString(evacCursor, 7);

					allEvacuationUsersList.add(evacuationUser);

				} while (evacCursor.moveToNext());
			}
			evacCursor.close();
		}

		// filteredUserList becomes the same list object as allUserList, so until the first search
		// the list view shows every user.
		allUserList = allEvacuationUsersList;
		filteredUserList = allUserList;

	}

	@Override
	public void onDestroy() {
		closeActivityIndicator();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		stopSensorScan();
		finish();

	}

	/**
	 * Acts only while the scanInProgress flag is set; onSensorResult clears it, so after a result
	 * has arrived there is nothing to stop. Sensor errors are logged and otherwise ignored.
	 */
	public final void stopSensorScan() {
		if (AppState.current.scanInProgress) {
			try {
				FingerprintSensorProvider.getSensor().stopCapture();
			} catch (SensorException e) {
				AppUtils.log(e.getMessage(), false);
			}
		}
	}

	/*
	 * Filter the user list by first name and last name
	 */
	public final void filterByName(String firstName, String lastName) {
		// Both names must match, unlike filterUsers, which accepts either. The arguments are
		// compared as given, so callers pass lowercase text to match the lowercased names.
		filteredUserList = new ArrayList<EvacuationUser>();
		for (EvacuationUser user : allUserList) {
			if (user.firstName.toLowerCase().contains(firstName)
					&& user.lastName.toLowerCase().contains(lastName)) {
				filteredUserList.add(user);
			}
		}

		adapter = new EvacuationUserAdapter(EvacuationListAActivity.this,
				filteredUserList);
		adapter.notifyDataSetChanged();
		listview.setAdapter(adapter);
	}

	/*
	 * Return the filtered user list based in the search string
	 */
	public final void filterUsers(String searchString) {
		// A user matches when either name contains the text; an empty search keeps everyone
		// because every string contains the empty string.
		filteredUserList = new ArrayList<EvacuationUser>();
		for (EvacuationUser user : allUserList) {
			if (user.firstName.toLowerCase().contains(searchString)
					|| user.lastName.toLowerCase().contains(searchString)) {
				filteredUserList.add(user);
			}
		}

		// A new adapter is created instead of notifying the old one, because the old adapter still
		// holds the previous filtered list.
		adapter = new EvacuationUserAdapter(EvacuationListAActivity.this,
				filteredUserList);
		adapter.notifyDataSetChanged();
		listview.setAdapter(adapter);

	}

	@Override
	public void onFrameCaptured(Bitmap frame, int width) {

	}

	@Override
	public void showFingerprint(ImageView imageView, Bitmap image,
			String finger, int quality, boolean scanError, int duration) {

	}

	@Override
	public void onTemplateCaptured(Template template) {

	}

	@Override
	public void onSensorResult(final int status, final String value, int width) {
		// Posted to the UI thread because every branch shows toasts or dialogs or starts the
		// sensor from the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Cleared before any branch so stopSensorScan will not stop a capture that has
				// already ended, and so startSensorScan can set it again.
				AppState.current.scanInProgress = false;

				switch (status) {
				// Status 0 passes the scanned value to markUserAccountedFor and scans again. The
				// three timeout codes only restart, -11 shows a toast without restarting, and any
				// other code shows an error dialog unless the activity is finishing, leaving
				// scanning stopped.
				case 0:
					markUserAccountedFor(value);
					startSensorScan();
					break;
				case -8:
				case -19:
				case -46:
					Toast.makeText(EvacuationListAActivity.this,
							"Time Out - Restarting", Toast.LENGTH_LONG).show();
					startSensorScan();
					break;

				case -11:
					Toast.makeText(EvacuationListAActivity.this,
							"Empty Sensor", Toast.LENGTH_LONG).show();
					break;

				default:
					if (!isFinishing()) {
						showError(msgSensorError);
					}
				}
			}
		});
	}

	@Override
	public void onMessage(String message) {

	}

	// Restart the sensor scan unless every signed in user is accounted for
	public final void startSensorScan() {
		// Skips restarting once the selection holds at least as many IDs as there are users: 3
		// users with 3 selected stops scanning. With an empty list and nothing selected the first
		// test fails, so scanning still starts.
		int userCount = allUserList.size();
		int selectedCount = selectedEvacuationUserIds.size();
		if (selectedCount > 0 && userCount <= selectedCount) {
			return;
		}

		FingerprintSensor sensor = FingerprintSensorProvider.getSensor();

		if (timer != null) {
			timer.cancel();
		}
		FingerprintSensor.ensureReady(this);
		// The listener must be set before capture starts so results reach onSensorResult here.
		sensor.listener = this;
		// Marks the scan as running so that Back and the back button, through stopSensorScan, stop
		// it.
		AppState.current.scanInProgress = true;

		sensor.startCapture(this, AppUtils.getSensorSettings(this));
	}

	/**
	 * Maps a scanned card value to a user ID through UserLookup. The user is added only if not yet
	 * selected and present in allUserList, and success shows a toast with photo and name. Each
	 * outcome shows its own toast; only an unknown card returns before the rows, footer and
	 * buttons are refreshed.
	 */
	public final void markUserAccountedFor(final String cardId) {

		String csCardId = cardId.trim();
		UserLookup userLookup = new UserLookup(EvacuationListAActivity.this);
		int userId = userLookup.getUserIdForCard(csCardId);
		if (userId < 0) {

			Toast.makeText(EvacuationListAActivity.this, "User Not in Mapping table", Toast.LENGTH_LONG).show();

			return;
		} else {
			// Users already selected, whether by a tap or an earlier scan, are not added twice.
			boolean isVerified = selectedEvacuationUserIds.size() > 0 && selectedEvacuationUserIds.contains(userId);
			if (isVerified) {
				Toast.makeText(EvacuationListAActivity.this, "User Already Accounted for...", Toast.LENGTH_LONG).show();
			} else {
				// Only users on the evacuation list can be accounted for
				boolean isSignedIn = false;
				// The ID must be on the loaded evacuation list, not just in the mapping table.
				for (EvacuationUser user : allUserList) {
					if (user.uid == userId) {
						isSignedIn = true;
						break;
					}
				}
				if (isSignedIn) {
					selectedEvacuationUserIds.add(userId);

					Toast toast = new Toast(EvacuationListAActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					UserLookup.UserEntry userEntry = null;
					View layout = inflater.inflate(R.layout.toast_evacuation, null);

					// Read photo and name from database for given user ID
					Cursor userCursor = userLookup.database.rawQuery("SELECT photo, first_name, last_name FROM tblUsers WHERE user_id = ?",
							new String[] { String.valueOf(userId) }, false);
					if (userCursor != null) {
						try {
							// If several rows come back, the last one wins, since each pass
							// overwrites userEntry.
							if (userCursor.moveToFirst()) {
								do {
									userEntry = userLookup.new UserEntry(userCursor.getString(1) + " " + userCursor.getString(2),
											userCursor.getBlob(0));
								} while (userCursor.moveToNext());
							}
						} catch (Exception e) {
							AppUtils.log("getEvacData Exception" + e.getMessage(), false);
						} finally {
							userCursor.close();
						}
					}

					ImageView image = layout.findViewById(R.id.photo);
					// A user with no stored photo, or one that does not decode, is shown without one.
					byte[] photoByteArray = userEntry != null ? userEntry.photo : null;
					Bitmap bmp = photoByteArray != null ? BitmapFactory.decodeByteArray(photoByteArray, 0, photoByteArray.length) : null;

					Bitmap resizedBMP = bmp;
					int width = bmp != null ? bmp.getWidth() : 0;
					int height = bmp != null ? bmp.getHeight() : 0;
					// Only photos larger than 250 in both dimensions are scaled, to exactly
					// 250x250 without keeping the aspect ratio: 400x300 becomes 250x250, while
					// 400x200 is shown as is. A null bitmap gives 0x0 and skips scaling.
					if (width > 250 && height > 250) {
						resizedBMP = Bitmap.createScaledBitmap(bmp, 250, 250, false);
					}

					image.setImageBitmap(resizedBMP);
					TextView nameView = layout.findViewById(R.id.name);
					nameView.setText(userEntry != null ? userEntry.name : "");

					// Create toast to signal user has been successfully accounted for
					toast.setView(layout);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.show();

				} else {

					Toast.makeText(EvacuationListAActivity.this, "User Not Signed in", Toast.LENGTH_LONG).show();

				}
			}

		}

		// Reached after every outcome except an unknown card, so the rows, footer and buttons keep
		// up with users added by scans.
		adapter.notifyDataSetChanged();

		// Update count in footer
		selectedCountTextView.setText(String.valueOf(selectedEvacuationUserIds.size()));

		// Enable/Disable Next button
		int evacuationListSize = selectedEvacuationUserIds.size();
		if (evacuationListSize > 0) {
			nextButton.setEnabled(true);
			resetButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
			resetButton.setEnabled(false);
		}

	}

	/**
	 * The selection is cleared only after the admin confirms; answering No leaves it unchanged.
	 */
	public final void confirmResetSelection() {
		showConfirmDialog("Are you sure you wish to reset the selection ?",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dismissAlert();

						// Clear selectedEvacuationUserIds
						selectedEvacuationUserIds.clear();

						adapter.notifyDataSetChanged();

						// Reset number of selected users in footer
						selectedCountTextView.setText(String.valueOf(0));

						nextButton.setEnabled(false);
						resetButton.setEnabled(false);

					} // end onClick()
				}); // end showConfirmDialog()
	}

	/**
	 * After confirmation, opens EvacuationListBActivity when ensureReady reports a ready sensor,
	 * and EvacuationListManualActivity otherwise. This activity is not finished, so going back
	 * returns here with the static selection still set.
	 */
	public final void showNextConfirmation(String message) {
		// Construct dialog
		showConfirmDialog(message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dismissAlert();

				// Start the next class
				Intent intent = null;

				// With a connected sensor, goto EvacuationListBActivity
				if (FingerprintSensor
						.ensureReady(EvacuationListAActivity.this)) {
					intent = new Intent(EvacuationListAActivity.this,
							EvacuationListBActivity.class);
				}
				// Otherwise, goto EvacuationListManualActivity
				else {
					intent = new Intent(EvacuationListAActivity.this,
							EvacuationListManualActivity.class);
				}
				startActivity(intent);

			}
		}); // end showConfirmDialog()

	}

	/**
	 * The dialog cannot be cancelled, so the user must choose Yes or No; both paths call
	 * dismissAlert.
	 */
	public final void showConfirmDialog(String message,
			DialogInterface.OnClickListener listener) {

		// Construct dialog
		final ContextThemeWrapper dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog);
		// The Holo light dialog theme wraps the context so the dialog's look does not depend on
		// the activity's own theme.
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(dialogContext);

		// set the message to display
		alertbox.setTitle(R.string.pelnoto_alert);
		alertbox.setMessage(message);
		alertbox.setCancelable(false);

		// set the positive (yes) button
		alertbox.setPositiveButton("Yes", listener);

		// set the negative (no) button
		alertbox.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						dismissAlert();

					} // end onClick()
				}); // end setNegativeButton

		// display box
		alertDialog = alertbox.show();
		// The message view is available only after show(), so it is centered here rather than
		// through the builder.
		TextView messageText = alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);

	} // showConfirmDialog()

}
