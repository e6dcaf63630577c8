/*
 * Records an evacuation sign-off once the fingerprint step has identified the user. The screen
 * shows the name, photo and evacuation type held in UserFingerprintState.current. Clear and Finish
 * become enabled only when the SignatureBox calls setFaceFound. Finish reads the signature, writes
 * a tblEvacuation row and links the users in EvacuationListAActivity.selectedEvacuationUserIds to
 * it, then returns to SigninSignoutActivity. While SimeioDraretraSyncService.syncInProgress is
 * set, nothing is saved and a message is shown instead.
 */
package co.brivatro.simeio.Screens.Admin;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lib.app.core.BaseActivity;
import app.lib.core.database.DatabaseHelper;
import lib.app.core.state.model.AppState;
import app.lib.core.state.session.UserFingerprintState;
import lib.app.core.util.DateFormatter;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.SignatureBox;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;

//?TODO make finger print reader library
//extract sensor interactions to a AppCompatActivity and implement interface with hardware/library references there

public class EvacuationListCActivity extends BaseActivity implements SignatureBox.SignatureListener {
	
	/**
	 * Both buttons start disabled. setFaceFound enables them and the clear action disables them
	 * again.
	 */
	public Button clearButton, finishButton;
	public SignatureBox signatureBox;
	/**
	 * Filled by the finish action and read by saveEvacuation.
	 */
	public byte[] signatureBytes;
	/**
	 * The trailing space added to first_name separates the two parts when they are joined. Either
	 * part stays empty when the state value is null.
	 */
	public String first_name = "";
	public String last_name = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.admin_evacuation_list_c);
		TextView title = findViewById(R.id.textView_EvacuationListB_title);
		ImageView imgUser = findViewById(R.id.imageView_Signature_signout_user_image);
		
		clearButton = findViewById(R.id.btn_evacuation_clear_signature);
		clearButton.setEnabled(false);
		
		finishButton = findViewById(R.id.btn_evacuation_finish);
		finishButton.setEnabled(false);

		Button btn_back = findViewById(R.id.btn_evacuation_back);
		
		signatureBox = (SignatureBox) getSupportFragmentManager()
			.findFragmentById(R.id.signature_fragment);

		//Use UserFingerprintState to get the user via fp sensor
		if (UserFingerprintState.current.firstName != null){
			first_name =  UserFingerprintState.current.firstName + " ";
		}

		if (UserFingerprintState.current.lastName != null){
			last_name =  UserFingerprintState.current.lastName ;
		}
		String nameToDisplay = first_name + last_name;
		// Only names longer than 30 characters are cut. A 35-character name becomes its first 29
		// characters plus "...", 32 characters in all.
		if (nameToDisplay.length() > 30 ) {
			nameToDisplay = nameToDisplay.substring(0,29) + "...";
		}
		// A null evacuationTypeName is printed by String.format as the text "null".
		title.setText(String.format("%s please sign below to confirm successful %s", nameToDisplay, UserFingerprintState.current.evacuationTypeName));

		//Use UserFingerprintState to set the user photo if valid byte array
		byte[] bmpPhotoBytes = UserFingerprintState.current.photo;
		// A null or empty photo leaves the image view as laid out. BitmapFactory returns null for
		// bytes it cannot decode.
		if (bmpPhotoBytes != null && bmpPhotoBytes.length > 0 ) { 
			Bitmap bmp = BitmapFactory.decodeByteArray(bmpPhotoBytes, 0, bmpPhotoBytes.length);
			imgUser.setImageBitmap(bmp);
		}
		
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing disables both buttons until the signature box calls setFaceFound again.
				signatureBox.clearSignature();
				clearButton.setEnabled(false);
				finishButton.setEnabled(false);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// saveSignature is called before the bytes are read.
				signatureBox.saveSignature();
				signatureBytes = signatureBox.getSignatureBytes();

				//TODO draretra sync code

				if (SimeioDraretraSyncService.syncInProgress) {
					// Nothing is saved and the screen stays open, so the user can press Finish
					// again once the sync is over.
					Dialog alert = createMessageDialog("Data sync in progress... please wait or cancel sync.");
					alert.show();
				}
				else {
					saveEvacuation();

					//Now go back to start
					Intent intent = new Intent(EvacuationListCActivity.this, SigninSignoutActivity.class);
					// CLEAR_TOP removes any activities above an existing SigninSignoutActivity in
					// the task, so the evacuation screens are not left on the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Inserts one tblEvacuation row, finds its evac_id again, then inserts one tblEvacuationUsers
	 * row per selected user id.
	 */
	public final void saveEvacuation(){
		DatabaseHelper dbUser = new DatabaseHelper(this);

		byte[] evacSignatureBytes = signatureBytes;

		ContentValues values = new ContentValues();
		// The type id is stored as a string in the shared state and parsed here, so "3" is stored
		// as 3. A null or non-numeric value makes parseInt throw.
		values.put("evac_type_id", Integer.parseInt(UserFingerprintState.current.evacuationTypeId));
		values.put("device_id", AppState.current.deviceId);
		values.put("location_id", AppState.current.location.id);

		DateFormatter dateFormatter = new DateFormatter();
		String dateTime = dateFormatter.formatNow();

		values.put("evac_date", dateTime);

		// A missing or empty signature is stored as a zero-length blob, so the column is always
		// written.
		if (evacSignatureBytes != null && evacSignatureBytes.length > 0) {
			values.put("evac_signature", evacSignatureBytes);
		}
		else {
			values.put("evac_signature", new byte[0]);
		}

		values.put("user_id", UserFingerprintState.current.getUserId());

		dbUser.insert(
				"tblEvacuation",
				values, "evac_id,evac_type_id,device_id,location_id,evac_date,evac_signature,user_id");

		int evacID = -1;

		// The new row is found by user and by the same dateTime string used in the insert. Both
		// must therefore come from the single formatNow call above.
		String query = "SELECT evac_id FROM tblEvacuation WHERE user_id = " + UserFingerprintState.current.getUserId() + " AND evac_date = ?";
		// If more than one row matches the user and timestamp, moveToFirst takes whichever row the
		// query returns first.
		Cursor evacIDCursor = dbUser.query(query, new String[] {dateTime});

		if (evacIDCursor != null) {
			if (evacIDCursor.moveToFirst()) {
				evacID = evacIDCursor.getInt(0);
			}
			evacIDCursor.close();
		}

		// Linked users are written only when the row was found. An empty selection writes none.
		if (evacID >= 0) {
			if (EvacuationListAActivity.selectedEvacuationUserIds != null && EvacuationListAActivity.selectedEvacuationUserIds.size() > 0) {
				for (int i = 0; i < EvacuationListAActivity.selectedEvacuationUserIds.size(); i++) {

					values = new ContentValues();
					values.put("evac_id", evacID);
					// Each selected user id becomes its own row referencing the same evac_id.
					values.put("user_id", EvacuationListAActivity.selectedEvacuationUserIds.get(i));

					dbUser.insert(
							"tblEvacuationUsers",
							values,
							"evac_user_id,evac_id,user_id"
					);
				}
			}
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void onNoFaceDetected() {
	}

	@Override
	public void setFaceFound(boolean foundFace) {
		// Both buttons are enabled on every call, whether foundFace is true or false.
		finishButton.setEnabled(true);
		clearButton.setEnabled(true);
	}

	@Override
	public void onDone() {
	}

	@Override
	public void setCameraVisible(boolean cameraVisible) {
	}

	@Override
	public void setSignatureMode(int mode) {
	}

	@Override
	public boolean isSigningEnabled() {
		return true;
	}

	@Override
	public boolean isSignatureAllowed() {
		return false;
	}

	@Override
	public void onBackPressed(){
		// Starts a new fingerprint screen so the user can be identified again, and closes this
		// one.
		Intent intent = new Intent(this, EvacuationListBActivity.class);
		startActivity(intent);
		finish();
	}
}
