/*
 * Shown when a fingerprint is not matched, offering registration, the aIdentify screen or a retry,
 * and reacting to NFC card reads. onCreate resets any enrollment settings, shows the attempt count
 * from AppState, and disables the retry and failed buttons when AppState is locked. Register
 * checks that a visit type exists before opening aVisitorType, first asking for a card when
 * cscsCount is positive and updateNfcStatus has reported a CSCS card. Card reads and card syncs
 * share one flow: reject expired or invalid cards and inactive tokens, warn when the holder is
 * already known, and otherwise start enrollment from the card data.
 */
package co.brivatro.simeio.Screens.Registration;

import lib.common.base.tools.helpers.AppUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lib.app.core.BaseActivity;
import lib.app.core.nfc.CardReaderListener;
import lib.app.core.state.model.AppState;
import app.main.core.enroll.state.EnrollmentSettings;
import app.lib.core.database.DatabaseHelper;
import main.app.core.database.DatabaseQueries;
import app.core.main.data.cards.CardHolderLookup;
import pelnoto.com.pelnoto_shared.tools.CSCSUtility;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.FailedSignIn.aIdentify;
import co.brivatro.simeio.Screens.SignInOut.aIdentifyFingerprint;
import co.brivatro.simeio.Screens.SigninSignoutActivity;

import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.SyncCardResult;

public class FingerprintNotRecognised extends BaseActivity implements View.OnClickListener, CardReaderListener {
	public Button returnUserButton;
	public Button backButton;
	public DatabaseHelper database;
	/**
	 * Set only by updateNfcStatus; it gates the card prompt shown before registration.
	 */
	public boolean hasCscsCard = false;

	// region onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_finger_not_recognised);

		EnrollmentSettings enrollmentSettings = EnrollmentSettings.instance;
		// EnrollmentSettings.instance may be null, in which case nothing is reset.
		if (enrollmentSettings != null) enrollmentSettings.reset();

		findViewById(R.id.button_UserRegistration_register).setOnClickListener(this);

		AppState appState = AppState.instance;
		((TextView) findViewById(R.id.attempts)).setText(getString(R.string.attempts_num,
				appState.attempts));

		Button failedButton = findViewById(R.id.button_UserRegistration_failed);
		failedButton.setOnClickListener(this);

		this.returnUserButton = findViewById(R.id.button_UserRegistration_returnUser);
		returnUserButton.setOnClickListener(this);

		// When locked, retry and failed are disabled and retry keeps its layout text; otherwise
		// retry shows the attempt count.
		if (appState.isLocked()) {
			returnUserButton.setEnabled(false);
			failedButton.setEnabled(false);
		} else {
			returnUserButton.setText(getString(R.string.retries, appState.attempts));
		}

		this.backButton = findViewById(R.id.button_user_registration_back);
		this.backButton.setOnClickListener(this);
		this.database = new DatabaseHelper(getApplication());
	}

	/**
	 * Each of these four helpers only dismisses the dialog held in alertDialog.
	 */
	private void returnAfterCardExists() {
		dismissAlert();
	}

	private void returnAfterSyncExists() {
		dismissAlert();
	}

	private void continueAfterCscsPrompt() {
		dismissAlert();
	}

	private void returnAfterNoVisitType() {
		dismissAlert();
	}
	// endregion

	// region onClick
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_user_registration_back:
				onBackPressed();
				break;

			case R.id.button_UserRegistration_register:
				// The prompt appears only when both conditions hold; it cannot be cancelled, so
				// its OK button, which goes on to proceedToRegistration, is the only way out.
				if (AppState.instance.cscsCount > 0
						&& this.hasCscsCard) {
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Present CSCS Card");
					alertDialog.setMessage("If you are not registered and have a CSCS card then present it now. If you do not have a CSCS card then press OK to register without");
					alertDialog.setCancelable(false);
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									FingerprintNotRecognised.this.continueAfterCscsPrompt();
									FingerprintNotRecognised.this.proceedToRegistration();
								}
							});
					this.alertDialog = alertDialog;
					alertDialog.show();
				} else {
					this.proceedToRegistration();
				}
				break;

			case R.id.button_UserRegistration_failed:
				startActivity(new Intent(this, aIdentify.class));
				break;

			case R.id.button_UserRegistration_returnUser:
				// Disabled at once so that further taps do nothing while this screen finishes.
				this.returnUserButton.setEnabled(false);

				Intent returnUserIntent;
				// A signed-in state returns to the sign-in screen with CLEAR_TOP; otherwise
				// aIdentifyFingerprint opens.
				if (AppState.instance.signedIn) {
					returnUserIntent = new Intent(this, SigninSignoutActivity.class);
					returnUserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					returnUserIntent = new Intent(this, aIdentifyFingerprint.class);
				}
				startActivity(returnUserIntent);
				finish();
				break;
		}
	}
	// endregion

	// region proceedToRegistration
	public final void proceedToRegistration() {
		// A visit type exists when the default query returns at least one row; the secondary query
		// is tried only when it does not. A null cursor counts as no rows, and each cursor is
		// closed right after moveToFirst.
		boolean hasVisitType;
		Cursor c = database.query(DatabaseQueries.defaultVisitTypeKey, null, true);

		if (c != null) {
			hasVisitType = c.moveToFirst();
			c.close();
		} else hasVisitType = false;

		if (!hasVisitType) {
			c = database.query(DatabaseQueries.secondaryVisitTypeKey, null, true);
			if (c != null) {
				hasVisitType = c.moveToFirst();
				c.close();
			} else hasVisitType = false;
		}

		if (hasVisitType) {
			startActivity(new Intent(this, aVisitorType.class));
		} else {
			// With neither visit type, a non-cancelable alert whose OK goes back through
			// onBackPressed.
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Can't Enrol User");
			alert.setMessage("It is not possible to enrol a user because a default visit type is not set\n\nPlease contact Acme support.");
			alert.setCancelable(false);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					FingerprintNotRecognised.this.returnAfterNoVisitType();
					onBackPressed();
				}
			});
			this.alertDialog = alert;
			alert.show();
		}
	}
	// endregion

	// region nfc Card
	@Override
	public void onCardRead(AsyncTaskResult<ReadCardTaskResult> result) {
		// Card info is parsed from the read result; for an expired or invalid card, the card
		// number itself is passed to showError.
		CSCSUtility.CardInfo cardData = CSCSUtility.getCardInfo(result);

		String token = cardData.cardNum;
		if (CSCSUtility.cardExpiredOrInvalid(cardData)) {
			showError(token);
			return;
		}

		CardHolderLookup cardHolderFinder = new CardHolderLookup(this);
		CardHolderLookup.CardHolder cardHolder = cardHolderFinder.find(token);
		// tokenActive is a static flag checked after find, so it has to be read after the lookup.
		if (!CardHolderLookup.tokenActive) {
			showError("Sorry your Card token is Expired or not active, please see site manager.");
			return;
		}
		// A known holder gets a non-cancelable alert whose OK goes back; an unknown one is
		// enrolled from the card data.
		if (cardHolder != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Card Holder Already Exists");
			alertDialog.setMessage("Card holder already exists. Please try signing in again.");
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FingerprintNotRecognised.this.returnAfterCardExists();
							FingerprintNotRecognised.this.onBackPressed();
						}
					});
			this.alertDialog = alertDialog;
			alertDialog.show();
		} else {
			AppUtils.enrollOperative(cardData,this);
		}
	}

	@Override
	public void updateNfcStatus(boolean isCscsCard, final String cardNumber) {
		this.hasCscsCard = isCscsCard;
	}

	@Override
	public void onCardSynced(AsyncTaskResult<SyncCardResult> result) {
		// Same flow as onCardRead, except the card info comes from the sync result through
		// getCardInfoFROMAPI.
		CSCSUtility.CardInfo cardData = CSCSUtility.getCardInfoFROMAPI(result);

		String token = cardData.cardNum;
		if (CSCSUtility.cardExpiredOrInvalid(cardData)) {
			showError(token);
			return;
		}

		CardHolderLookup cardHolderFinder = new CardHolderLookup(this);
		CardHolderLookup.CardHolder cardHolder = cardHolderFinder.find(token);
		if (!CardHolderLookup.tokenActive) {
			showError("Sorry your Card token is Expired or not active, please see site manager.");
			return;
		}
		if (cardHolder != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Card Holder Already Exists");
			alertDialog.setMessage("Card holder already exists. Please try signing in again.");
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FingerprintNotRecognised.this.returnAfterSyncExists();
							FingerprintNotRecognised.this.onBackPressed();
						}
					});
			this.alertDialog = alertDialog;
			alertDialog.show();
		} else {
			AppUtils.enrollOperative(cardData, this);
		}
	}
	// endregion

	@Override
	public void onBackPressed() {
		// Always returns to the sign-in screen with CLEAR_TOP and finishes, instead of popping to
		// the previous activity; the dialogs above also exit this way.
		this.backButton.setEnabled(false);
		Intent backIntent = new Intent(this, SigninSignoutActivity.class);
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backIntent);
		finish();
	}
}
