/*
 * Re-enrolls the two fingerprints of an already selected user. The screen captures two fingers,
 * then saveUserTemplateInSensorDB writes them to the fingerprint sensor and, if that succeeds, to
 * tblUserTokens in the local database. enrollTemplateInSensor gets a sensor ID from UserLookup and
 * enrolls the record. Sensor failures are reported through the static sensorErrorCode, which the
 * save path reads to pick an error message or the match alert. On failure the stored templates are
 * first written back to the sensor. updateFPUsers stores the new template data with a raised
 * revision number and ends with a completion dialog.
 */
package co.brivatro.simeio.Screens.Admin;

import lib.common.base.tools.helpers.AppUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.main.core.BaseFingerprintActivity;
import app.lib.core.database.DatabaseHelper;
import app.main.core.data.templates.UserTemplateStore;
import app.main.core.database.mapping.UserLookup;
import app.main.core.enroll.state.EnrollmentSettings;
import app.lib.core.state.session.UserFingerprintState;
import lib.app.core.util.DateFormatter;
import app.main.core.util.LogoDialogBuilder;
import app.main.core.util.SensorErrorMessages;
import app.main.core.view.listener.ReenrollDoneListener;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;

import fingerprint.reader.sdk.callback.HostActivity;
import fingerprint.reader.sdk.device.FingerprintSensor;
import fingerprint.reader.sdk.error.SensorException;
import pelnoto.com.pelnoto_shared.database.FPUser;
import pelnoto.com.pelnoto_shared.database.FingerPrintTemplate;
import pelnoto.com.pelnoto_shared.exceptions.TemplateExistsException;
import pelnoto.com.pelnoto_shared.exceptions.TemplateIndexException;

import java.util.ArrayList;

public class EnrolledListFingerActivity extends BaseFingerprintActivity implements HostActivity {
    /**
     * Static, so it is shared by every instance. saveUserTemplateInSensorDB resets it to 0 and
     * enrollTemplateInSensor sets -12 or -30. Any nonzero value makes the save take the failure
     * branch.
     */
    public static int sensorErrorCode;

    @Override
    @SuppressLint("UseValueOf")
	public void saveUserTemplateInSensorDB() {
    	// Reset first so that a code left by an earlier attempt does not fail this one.
    	sensorErrorCode = 0;
		AppUtils.log("EnrolledListFingerActivity.saveUserTemplateInSensorDB - Saving user fp template in sensor...", true);
		// This timestamp is only written to the log below.
		String fingerTemplate_lastEdit = new DateFormatter().format("yyyy-MM-dd HH:mm:ss" + ".000", "fingerprint template last edit date", true);
    	EnrollmentSettings settings = EnrollmentSettings.instance;
    	UserFingerprintState currentState = UserFingerprintState.current;

		// create sensor record
		FPUser fpSensorRec = new FPUser(currentState.userId,
				currentState.formatGuid(currentState.currentFPGUIDIndex, 14),
				currentState.formatGuid(currentState.currentDeviceGuidIndex, 14));

		UserTemplateStore templateStore = new UserTemplateStore(this);
		// The stored record supplies the current revision, so it must hold at least one template
		// for get(0) to work. Both new templates get the first template's revision plus one; a
		// stored revision of 3 gives 4.
		FPUser storedRecord = templateStore.getFingerprintRecord(currentState.userId);

		FingerPrintTemplate token1 = new FingerPrintTemplate(settings.finger1Slot, firstFingerCapture.getData(), storedRecord.getFingerPrintTemplates().get(0).revisionNo + 1);
		FingerPrintTemplate token2 = new FingerPrintTemplate(settings.finger2Slot, secondFingerCapture.getData(), storedRecord.getFingerPrintTemplates().get(0).revisionNo + 1);

		try {
			fpSensorRec.addFingerPrintTemplate(token1);
			fpSensorRec.addFingerPrintTemplate(token2);

			// Stays 0 when the join finds no row for the user. enrollTemplateInSensor later
			// replaces this sensor ID with the one UserLookup returns.
			long localUserID = 0;
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			Cursor data = dbHelper.rawQuery("SELECT fp._ROWID_ FROM " + "tblFPSensor_Users fp LEFT JOIN tblUsers u on u.user_guid = fp.user_guid " + "WHERE u.user_id = " + currentState.userId);
			if (data != null) {
				if (data.moveToFirst())
					localUserID = data.getLong(0);
				data.close();
			}
			fpSensorRec.setSensorID(localUserID);

			Long tempStatus = enrollTemplateInSensor(fpSensorRec);

			// Both tests are needed. A sensor exception that removes a mapping row still returns
			// the positive ID but sets the code to -12.
			if (tempStatus > 0 && sensorErrorCode == 0) {
				AppUtils.log(" Updating tblUserTokens templates " +
						"for user_id: " + fpSensorRec.getUserID() + ", SensorId: " + tempStatus + ", fp_lastedit_date: " + fingerTemplate_lastEdit, false);
				// Passes the same revision the new templates carry, so the database rows match the
				// sensor record.
				updateFPUsers(storedRecord.getFingerPrintTemplates().get(0).revisionNo + 1);
			} else {
				// The restore also goes through enrollTemplateInSensor, which can set
				// sensorErrorCode again. The code tested below is therefore the value left after
				// the restore attempt.
				restoreOldFingerprints(currentState, templateStore);

				String errorMsg;
				// -12 shows the match alert, -30 and any code other than -28 show an error and
				// return, and -28 shows the same-finger error.
				if (sensorErrorCode != -12) {

					if (sensorErrorCode == -30) {
						errorMsg = "Sensor User ID is invalid. It must be unique";
						showError(errorMsg);
						return;
					} else if (sensorErrorCode != -28) {
						SensorErrorMessages errorMessages = new SensorErrorMessages(this);
						errorMsg = errorMessages.getMessage(sensorErrorCode, FingerprintSensor.getInstance().getDevice().getInternalError());

						AppUtils.log("saveUserTemplateInSensorDB: failed to insert template in sensor for " +
								"userID: " + fpSensorRec.getUserID() + " sensor id: " + fpSensorRec.getSensorID() + "\\\n" + errorMsg, false);
						showError(errorMsg);
						return;
					} else {
						errorMsg = "User gave twice the same finger for fingerprint capture";
						showError(errorMsg);

						errorMsg = getResources().getString(R.string.user_gave_same_finger);
					}
				} else {
					showSensorMatchAlert();
					errorMsg= getResources().getString(R.string.user_already_exists);
				}
				// Reached only for codes -12 and -28; the other error branches return before this
				// call.
				onSaveFailed();
			}
		} catch (TemplateExistsException | TemplateIndexException ex) {
			// The exception message is logged and shown, and onSaveFailed runs. This path does not
			// restore the old fingerprints.
			AppUtils.log(ex.getMessage(), false);
			showError(ex.getMessage());
			onSaveFailed();
		}
	}

    public final void restoreOldFingerprints(UserFingerprintState currentState, UserTemplateStore templateStore) {
		FPUser oldRecord = templateStore.getFingerprintRecord(currentState.userId);
		// A negative status is only logged; the caller's error handling goes on either way.
		Long tempStatus = enrollTemplateInSensor(oldRecord);
		if (tempStatus < 0) {
			AppUtils.log("Failed to write old fingerprints back to sensor for user:" + currentState.userId + " error code:" + tempStatus, false);
		}
	}

	public final boolean updateFPUsers(int revision_no) {
    	UserFingerprintState currentState = UserFingerprintState.current;
		ArrayList<Integer> templateID = currentState.fingerTemplate;
		final EnrollmentSettings settings = EnrollmentSettings.instance;
		boolean insertSuccess = false;

		// Two IDs update both rows. One ID updates it and inserts the second finger as a new row.
		// Zero IDs, or more than two, leave insertSuccess false.
		if (templateID != null && templateID.size() > 0) {
			if (templateID.size() == 2) {
				// Both updates must succeed. If the first fails, the second row is not tried.
				if (updateFingerprintTemplate(templateID.get(0), settings.finger1Slot, firstFingerCapture.getData(), revision_no) &&
						updateFingerprintTemplate(templateID.get(1), settings.finger2Slot, secondFingerCapture.getData(), revision_no)) {
					insertSuccess = true;
				}
			} else if (templateID.size() == 1) {
				// One template update condition
				String msg = "insertSuccessUpdateFingerPrintRecords: Only one template to update condition...template ID: ".concat(String.valueOf(templateID.get(0)));
				AppUtils.log(msg, false);

				msg = "Error: Only one fingerprint template found to update...something wrong, contact support";
				showError(msg);

				// This branch takes the capture bytes from settings.capture1Data and capture2Data,
				// not from the capture objects used in the two-template branch.
				if (updateFingerprintTemplate(templateID.get(0), settings.finger1Slot, settings.capture1Data, revision_no)) {
					// insert the second template as a new token
					int userId = UserFingerprintState.current.userId;
					int slot = settings.finger2Slot;
					byte[] capture2Data = settings.capture2Data;
					DatabaseHelper dbHelper = new DatabaseHelper(this);

					// With no second capture no row is inserted, so insertSuccess stays false even
					// though the first update worked.
					if (capture2Data != null && capture2Data.length > 0) {
						ContentValues values = new ContentValues();
						values.put("user_id", userId);
						values.put("token_type_id", 20);
						values.put("is_active", 1);
						values.put("token_data", capture2Data);
						// The slot is kept only if it lies in 21–30, otherwise 21 is stored. Slot
						// 25 stores 25; slot 5 or 31 stores 21.
						values.put("token_number", ((slot >= 21) && (slot <= 30)) ? slot : 21);
						values.put("revision_no", revision_no);

						if (dbHelper.insert("tblUserTokens", values, null) > 0) {
							insertSuccess = true;
						} else {
							AppUtils.log("insertFingerprintTemplate: Failed to save fingerprint templates in tblUserTokens for user: " + userId, false);
						}
					}
				}
			}
		} else {
			insertSuccess = false;
			AppUtils.log("insertSuccessUpdateFingerPrintRecords: Error, no fp template to save", false);
		}

		if (insertSuccess) {
			Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("Device Sensor Alert");
			alert.setMessage("successfully re-enrolled fingerprints");
			alert.setCancelable(false);
			// The dialog cannot be cancelled, so the OK handler is the only way out of it.
			alert.setPositiveButton("OK", new ReenrollDoneListener(this));

			// Kept in the alertDialog field. The message view is centred only after show(), since
			// findViewById needs the shown dialog.
			alertDialog = alert.show();
			TextView messageText = alertDialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
		} else {
			String msg = "Error: Unable to save fingerprint template in database...restart device and try again";
			showError(msg);
		}
		return insertSuccess;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simeioLogo:
                LogoDialogBuilder logoDialog = new LogoDialogBuilder();

				// The logo dialog is built from MyApplication.currentActivity, so it is set to
				// this screen first.
				MyApplication.currentActivity = this;
				logoDialog.build(MyApplication.currentActivity).show();
                break;
            case R.id.btn_userRegistrationFour_next:
    			onNextClicked();
                break;
            case R.id.btn_userRegistrationFour_rescan:
    			// A rescan unlocks both finger choices again before capturing.
    			firstFingerSpinner.setEnabled(true);
    			secondFingerSpinner.setEnabled(true);
    			startRescan();
                break;
            case R.id.btn_userRegistrationFour_back:
    			finish();
                break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A negative userId means no user was chosen. The screen closes before any view is wired
		// or capture starts.
		if ( UserFingerprintState.current.userId < 0 ) {
			Toast.makeText(this,"Unexpected issue - please select user and try again", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		firstFingerSpinner.setOnItemSelectedListener(this);
		secondFingerSpinner.setOnItemSelectedListener(this);
		logoView.setOnClickListener(this);

		ArrayAdapter<String> firstFingerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, firstFingerOptions);
		firstFingerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		firstFingerSpinner.setAdapter(firstFingerAdapter);
		// The two spinners start on different entries, index 1 and index 0.
		firstFingerSpinner.setSelection(1);

		ArrayAdapter<String> secondFingerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, secondFingerOptions);
		secondFingerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		secondFingerSpinner.setAdapter(secondFingerAdapter);
		secondFingerSpinner.setSelection(0);

		nextButton = findViewById(R.id.btn_userRegistrationFour_next);
		// Next and Rescan start disabled.
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(this);

		rescanButton = findViewById(R.id.btn_userRegistrationFour_rescan);
		rescanButton.setEnabled(false);
		rescanButton.setOnClickListener(this);

		Button btnBack = findViewById(R.id.btn_userRegistrationFour_back);
		btnBack.setOnClickListener(this);

		// Capture starts last, after every listener and view reference is in place.
		initFingerCapture();
	}

	/**
	 * Enrolls only when the mapping lookup gives an ID of 1 or more. It replaces the record's
	 * sensor ID with that ID and returns it. If the sensor throws and a mapping row is removed, the
	 * code is set to -12; with no ID it is set to -30.
	 */
	public final Long enrollTemplateInSensor(FPUser record) {
		long tempStatus;
		FingerprintSensor sensorManager = FingerprintSensor.getInstance();

		// Check if fingerprint sensor mapping table in db contains sensor ID
		UserLookup userLookup = new UserLookup(this);
		// The returned ID replaces whatever sensor ID the caller set. It is also the return value,
		// whether or not enrolling throws.
		Long sensorId = userLookup.saveFingerTemplate(record);

		record.setSensorID(sensorId);
		tempStatus = sensorId;

		if (sensorId >= 1) {
			try {
				// The sensor must be ready before the user slot is selected and the record
				// enrolled into it.
				FingerprintSensor.ensureReady(this);
				sensorManager.selectUser(sensorId);

				boolean allowDuplicates = true;
				sensorManager.enroll(record, allowDuplicates);
			} catch (SensorException e) {
				// The code is set to -12 only when a mapping row is actually removed. Otherwise
				// sensorErrorCode keeps its current value.
				if (userLookup.removeSensorMapping(sensorId) > 0) {
					sensorErrorCode = -12;
					AppUtils.log("Removed sensorId: " + sensorId +  "sensor mapping table", false);
				}
			}
		} else {
			sensorErrorCode = -30;
		}

		return tempStatus;
	}

	@SuppressWarnings("SameParameterValue")
	public final boolean updateFingerprintTemplate(int template_id, int slot, byte[] captureData, int revision_no) {
		boolean success = false;
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		// Null or empty capture data returns false without touching the database.
		if (captureData != null && captureData.length > 0) {
			ContentValues values = new ContentValues();
			values.put("token_data", captureData);
			values.put("token_number", ((slot >= 21) && (slot <= 30)) ? slot : 21);
			values.put("revision_no", revision_no);

			// Updates the row whose user_token_id equals template_id. The result is true only if
			// at least one row changed.
			long update = dbHelper.update("tblUserTokens", values, "user_token_id = " + template_id, null);
			if (update > 0) {
				success = true;
			} else {
				AppUtils.log("updateFingerprintTemplate: Error, failed to update fingerprint template: " + template_id + " in tblUserTokens", false);
			}
		}
		return success;
	}

	public final void showSensorMatchAlert() {
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Device Sensor Alert");
        alert.setMessage("Sorry but these fingerprints match another person, hence cannot update the fingerprints for this person");
        // Not cancellable, so the user must pick Retry or Abort.
        alert.setCancelable(false);
        alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                retryScan(EnrolledListFingerActivity.this);
            }
        });
        alert.setNegativeButton("Abort Fingerprint Edit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                abortFingerEdit(EnrolledListFingerActivity.this);
                // Abort resets the capture like Retry does, then also closes the screen.
                EnrolledListFingerActivity.this.finish();
            }
        });

        alertDialog = alert.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * retryScan, abortFingerEdit and resetEnrollment each do nothing but call resetCapture on the
     * given activity.
     */
    public static void retryScan(EnrolledListFingerActivity enrolledListFingerActivity) {
    	enrolledListFingerActivity.resetCapture();
	}

	public static void abortFingerEdit(EnrolledListFingerActivity enrolledListFingerActivity) {
    	enrolledListFingerActivity.resetCapture();
	}

	public static void resetEnrollment(EnrolledListFingerActivity enrolledListFingerActivity) {
    	enrolledListFingerActivity.resetCapture();
	}

	@Override
	public EnrolledListFingerActivity getActivity() {
		return this;
	}
}
