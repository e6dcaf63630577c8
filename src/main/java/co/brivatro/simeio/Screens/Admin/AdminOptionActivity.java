/*
 * Admin menu screen that sends each button to its own screen. The evacuation list, enrolled list,
 * diagnostics and project setup screens open on top of it, back returns to sign-in, and exit asks
 * for confirmation in a dialog whose Yes and No listeners receive this activity. onCreate wires
 * all six buttons to the single onClick switch, so a button missing from that switch does nothing.
 */
package co.brivatro.simeio.Screens.Admin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import lib.app.core.BaseActivity;
import app.core.base.admin.listeners.ExitNoListener;
import app.core.base.admin.listeners.ExitYesListener;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SigninSignoutActivity;

public class AdminOptionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onBackPressed() {
		// CLEAR_TOP brings an existing sign-in screen forward and removes the activities above it,
		// and finish then drops this one, so back leads to sign-in and not to the previous screen.
		Intent intent = new Intent(AdminOptionActivity.this,
				SigninSignoutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.button_AdminOption_Exit:			
			// The Holo light dialog theme wrapper styles the dialog separately from the activity's
			// own theme.
			ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
			alertDialogBuilder.setTitle(R.string.pelnoto_alert);
	 
			alertDialogBuilder.setMessage("Do you want to exit the application ?");
 
			alertDialogBuilder.setPositiveButton("Yes",new ExitYesListener(this));
			alertDialogBuilder.setNegativeButton("No",new ExitNoListener(this));
 
			// The dialog is kept in alertDialog rather than in a local, so it can still be reached
			// after this method returns.
			alertDialog = alertDialogBuilder.create();
 
			alertDialog.show();
			break;
		case R.id.btn_AdminOption_back:
			onBackPressed();
			break;
		case R.id.button_AdminOption_evacuationList:
			intent = new Intent(this,
					EvacuationListADropDownActivity.class);
			startActivity(intent);
			break;
		case R.id.button__AdminOption_enrollList:
			intent = new Intent(this,
					EnrolledListActivity.class);
			startActivity(intent);
			break;
		case R.id.button_AdminOption_Diagnostics:
			intent = new Intent(this,
					DiagnosticsActivity.class);
			startActivity(intent);
			break;
		case R.id.button_set_project:
			intent = new Intent(this, SetProjectActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.admin_option);

		Button backButton = findViewById(R.id.btn_AdminOption_back);
		backButton.setOnClickListener(this);

		Button exitButton = findViewById(R.id.button_AdminOption_Exit);
		exitButton.setOnClickListener(this);

		Button evacuationButton = findViewById(R.id.button_AdminOption_evacuationList);
		evacuationButton.setOnClickListener(this);

		Button buttonEnrollList = findViewById(R.id.button__AdminOption_enrollList);
		buttonEnrollList.setOnClickListener(this);

		Button buttonDiagnostics = findViewById(R.id.button_AdminOption_Diagnostics);
		buttonDiagnostics.setOnClickListener(this);

		Button setProjectButton = findViewById(R.id.button_set_project);
		setProjectButton.setOnClickListener(this);
	}
	
	/**
	 * Static, so the activity comes in as a parameter; this method and reloadActivity both only
	 * call dismissAlert on it.
	 */
	public static void restartActivity(AdminOptionActivity activity)
	{
		activity.dismissAlert();
	}
	
	public static void reloadActivity(AdminOptionActivity activity)
	{
		activity.dismissAlert();
	}
}
