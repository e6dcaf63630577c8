/*
 * Runs the fingerprint identification step of an evacuation check. onCreate starts a looping guide
 * animation, starts sensor capture when the sensor is enabled, and registers this activity and its
 * image view on the shared sensor object. A successful sensor result passes the sensor record id
 * to identifyUser, which fills UserFingerprintState.current with the user's id, photo and names
 * and moves on to EvacuationListCActivity. A failed result or an unregistered user shows an alert
 * whose OK button finishes this screen. Live acquisition is cancelled on pause and again on
 * destroy, where the sensor is also closed.
 */
package co.brivatro.simeio.Screens.Admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lib.app.core.BaseActivity;
import app.lib.core.database.DatabaseHelper;
import app.lib.core.state.session.UserFingerprintState;
import app.main.core.util.SensorErrorMessages;
import app.lib.core.view.admin.EvacuationManualBackListener;
import com.crashlytics.android.Crashlytics;

import co.brivatro.pelnoto.R;

import com.morpho.morphosmart.sdk.Template;

import fingerprint.reader.sdk.callback.HostActivity;
import fingerprint.reader.sdk.device.FingerprintSensor;
import fingerprint.reader.sdk.device.FingerprintSensorProvider;
import fingerprint.reader.sdk.error.SensorException;

import io.fabric.sdk.android.Fabric;

import java.util.ConcurrentModificationException;

import lib.common.base.tools.helpers.AppUtils;

public class EvacuationListBActivity extends BaseActivity implements HostActivity {
	
	/**
	 * Used as the tag when the destroy-time ConcurrentModificationException is logged to
	 * Crashlytics and Fabric.
	 */
	public static String TAG = EvacuationListBActivity.class.getSimpleName();
	
	/**
	 * Given to the sensor in attachSensorListener and updated in showFingerprint with each
	 * captured image.
	 */
	public ImageView fingerprintView;
	
	public TextView messageView;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.admin_evacuation_list_b);
		
		Button backButton = findViewById(R.id.button_EvacuationListB_back);
			
		fingerprintView = findViewById(R.id.imgView_Identify_EvacuationListB_Fingerprint);
		messageView = findViewById(R.id.textView_evacuation_listB_FP_Sensor_Message);
	
		ImageView guide = findViewById(R.id.imageView_EvacuationListB_guideImages);
		// Starts at index 0 with repeat on, so the two guide drawables alternate for as long as
		// the animation chain runs.
		animateGuideImages(guide, new int[] {R.drawable.finger, R.drawable.finger_2}, 0, true);
	
		backButton.setOnClickListener(new EvacuationManualBackListener(this));
			
		// Check for finger print reader
		if (AppUtils.isSensorEnabled()){
			// Capture starts only when AppUtils reports the sensor enabled, with settings taken
			// from AppUtils.
			FingerprintSensor sensor = FingerprintSensorProvider.getSensor();
			FingerprintSensor.ensureReady(this);
			sensor.startCapture(this, AppUtils.getSensorSettings(this));
		}
			
		// Runs even when the sensor is disabled, so the shared sensor object still points at this
		// activity and its image view.
		attachSensorListener();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stops live capture whenever the screen leaves the foreground; onDestroy cancels it again
		// before closing the sensor.
		stopLiveAcquisition();
	}
	
	public void stopLiveAcquisition(){
		FingerprintSensorProvider.getSensor().getDevice().cancelLiveAcquisition();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	    // SensorException and ConcurrentModificationException are shown as toasts, and the latter
	    // is also logged at priority 1. Any other exception propagates.
	    try{
		    stopLiveAcquisition();
		    FingerprintSensorProvider.getSensor().close();
	    } catch (SensorException e){
	    	AppUtils.sendToast(e.getMessage(),false);
	    } catch (ConcurrentModificationException e){
			AppUtils.sendToast(e.getMessage(),false);
			Crashlytics.log(1, TAG, e.getMessage());

			// The empty-string prefix turns a null message into the text "null" rather than
			// passing null to the logger.
			Fabric.getLogger().log(1, TAG, "" + e.getMessage(), true);
		}
	}

	@Override
	public void onSensorResult(final int status, final String value, final int width) {
		// Posted to the UI thread because both branches touch views, dialogs or activity
		// navigation.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Status 0 means success, and value then holds the sensor record id. Any other
				// status is turned into text from the status plus the device's internal error
				// code.
				if (status == 0){
					identifyUser(value);
				} else {
					SensorErrorMessages errorMessages = new SensorErrorMessages(EvacuationListBActivity.this);
					String statusDescription = errorMessages.getMessage(
							status,
							FingerprintSensorProvider.getSensor().getDevice().getInternalError());
					createAlert( statusDescription).show();
				}
			}
		});
	}

	// Attach a listener to the fingerprint sensor UI via the FingerprintSensor class
	public void attachSensorListener (){
		// Attaches this activity as the sensor listener and the fingerprint view as the sensor's
		// image target.
		FingerprintSensor sensor = FingerprintSensorProvider.getSensor();
		sensor.listener = this;
		sensor.imageView = fingerprintView;
	}
	
	/**
	 * Resolves the sensor record id in two queries: first the sensor row to a user id through the
	 * user guid, then that user id to photo and names.
	 */
	public final void identifyUser(String sensor_id){
		
		// Set the USer ID from the sensor database
		sensor_id = sensor_id.trim();
		
		DatabaseHelper dbSensorUsers = new DatabaseHelper(this);
		
        String query = "SELECT u.user_id " 
        		+ "FROM tblFPSensor_Users fp "
        		+ "Left join tblUsers u on u.user_guid = fp.user_guid "
        		+ "WHERE fp._ROWID_ = ?";
		// The id is trimmed, parsed and re-formatted before binding, so " 007 " becomes "7". A
		// non-numeric id makes Long.parseLong throw NumberFormatException.
		Cursor userGuidCursor = dbSensorUsers.rawQuery(query, new String[] {String.valueOf(Long.parseLong(sensor_id))}, false);
	    
		// Stays -1 when the cursor is null or no sensor row matches.
		int userId = -1;
		if (userGuidCursor != null) {
		    if (userGuidCursor.moveToFirst()) {
		        userId = userGuidCursor.getInt(0);
		    } 
		    userGuidCursor.close();
		}

		//Finished with sensor database. Now we query the application database
		boolean userValid = false;
		
		// Written before the validity check, so a failed lookup leaves -1 in the shared state.
		UserFingerprintState.current.userId = userId;
		if (userId >= 0)
		{
			DatabaseHelper dbUserInfo = new DatabaseHelper(this);
			query = "SELECT photo, first_name, last_name FROM tblUsers WHERE user_id = ?";
			Cursor userInfoCursor = dbUserInfo.rawQuery(query, new String[] {String.valueOf(userId)}, false);
			
			if (userInfoCursor != null) {
			    if (userInfoCursor.moveToFirst()) {
			    	// These fields are the ones EvacuationListCActivity reads to show the name and
			    	// photo.
			    	UserFingerprintState.current.photo = AppUtils.getBlob(userInfoCursor, 0);
					UserFingerprintState.current.firstName = AppUtils.getString(userInfoCursor, 1);
					UserFingerprintState.current.lastName = AppUtils.getString(userInfoCursor, 2);

					userValid = true;
			    } 
			    userInfoCursor.close();
			} 	
		}

		// If user is valid, go to the next screen (signature)
		if (userValid)
		{	
			// This screen finishes after starting the signature screen, whose back button starts a
			// fresh instance of this screen.
			Intent intent = new Intent(this, EvacuationListCActivity.class);
			startActivity(intent);		
			finish(); 
		}
		else {
			// The alert's OK button also finishes this activity, via createAlert.
			createAlert("User identified by sensor db but user not registered").show(); //!TODO move to string table
		}
	}
	
	@Override
	public void onMessage(String message) {}

	@Override
	public void showFingerprint(ImageView imageView, final Bitmap image, final String finger, final int quality, boolean scanError, final int duration) {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// Frames that arrive without a bitmap are ignored. The finger text is shown only
	        	// together with an image.
	        	if (image != null){ 
	        		fingerprintView.setImageBitmap(image);
	        		messageView.setText(finger);
	        	}
	        }
	    });
	}
	
	//!TODO extract all guide image manipulation to a library or other Class
	
	public final void animateGuideImages (final ImageView iv, final int[] imageSequence, final int imageIndex, final boolean repeat){
		
		iv.setVisibility(View.INVISIBLE);

		iv.setImageResource(imageSequence[imageIndex]);
		
		//setup animation and a listener, then call another animation
		
		//animation
		Animation in = new AlphaAnimation(0.95f, 1f);
		// The fade-in goes from 0.95 to full opacity over 500 ms.
		in.setInterpolator(new DecelerateInterpolator());

		in.setDuration(500);
	    
	    //animation 2
	    Animation out = new AlphaAnimation(1f, 0.95f);
	    out.setInterpolator(new AccelerateInterpolator());
	    // The fade-out starts 6500 ms after the set begins and lasts 500 ms. One pass therefore
	    // holds each image for about 6 s between a 500 ms fade-in and a fade-out ending at 7000
	    // ms.
	    out.setStartOffset(1000 + 5500);
	    out.setDuration(500);
			    
	    // Passing false lets each child keep its own interpolator, decelerate for the fade-in and
	    // accelerate for the fade-out.
	    AnimationSet as = new AnimationSet(false);	    
	    as.addAnimation(in);
	    as.addAnimation(out);
	    as.setRepeatCount(1);

	    iv.setAnimation(as);
	   	    
	    //animation listener of the animation set
	    as.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				// With two images, index 0 advances to 1 because limit 1 is greater than 0. At
				// index 1, limit 1 is not greater than 1, so with repeat on the chain wraps back
				// to 0. Each step starts from the end callback, so the call stack does not grow.
				int limit = imageSequence.length-1;
				if (limit > imageIndex) {
					animateGuideImages(iv, imageSequence, imageIndex + 1, repeat);
				}
				else {
					if (repeat)
					{
						animateGuideImages(iv, imageSequence, 0, true);
					}
				}				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationStart(Animation arg0) {}    	
	    });	   
	}

	@Override
	public void onFrameCaptured(Bitmap frame, int width) {
	}
	
	@Override
	public void onTemplateCaptured(Template template) {
	}

	/**
	 * Builds the dialog in a Holo light dialog theme and stores it in alertDialog without showing
	 * it. Callers call show themselves.
	 */
	public final Dialog createAlert(String alert ) {
		ContextThemeWrapper ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("Device Sensor Alert");
		builder.setMessage(alert);
		
		builder.setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// restartCapture runs before finish when the user presses OK.
		    	restartCapture();
		    	
		    	EvacuationListBActivity.this.finish();
		    }
		});
		
		alertDialog = builder.create();
		return alertDialog;
	}
	
	@Override
	public void onBackPressed() {
    	// Finishes this screen without any other navigation.
    	finish();
    }
    
}
