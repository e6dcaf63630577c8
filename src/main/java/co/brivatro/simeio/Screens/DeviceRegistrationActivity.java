/*
 * A form that collects name, company, mobile number and serial and sends them, with device
 * details, as a device registration request. onClick validates the fields and builds a JSON body.
 * It then shows the RegistrationHelper's progress dialog and queues a RegisterRequest whose
 * success and error listeners both wrap that same helper. The outcome comes back through the
 * AuthCallback methods onResult and onFailure. Each of them shows a dialog whose OK button ends
 * the process with System.exit(0).
 */
package co.brivatro.simeio.Screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.base.core.network.registration.RegisterErrorListener;
import app.base.core.network.registration.RegisterRequest;
import app.base.core.network.registration.RegisterSuccessListener;
import app.base.core.network.registration.RegistrationHelper;
import app.base.core.util.ApiConfig;
import app.base.core.util.DialogHelper;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.network.api.AuthCallback;

import android.support.v4.content.ContextCompat;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceRegistrationActivity  extends Activity  implements View.OnClickListener, AuthCallback{
    /**
     * Builds the alerts for validation and connectivity problems. These alerts do not exit the
     * app.
     */
    public final DialogHelper dialogHelper = new DialogHelper();
    /**
     * Holds the dialog last built by createMessageDialog. Its OK handler reads this field when
     * clicked, not when built.
     */
    public AlertDialog alertDialog;
	public EditText nameField;
	public EditText companyField;
	public EditText mobileField;
	public EditText serialField;
    public Button registerButton;
    /**
     * These four values are refilled from the form on every register click.
     */
    public String fullName = null;
    public String companyName = null;
    public String mobileNumber = null;
    public String serialId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_registration);
		// Device details are read only if READ_PHONE_STATE is already granted. This screen never
		// requests it.
		if ((ContextCompat.checkSelfPermission(DeviceRegistrationActivity.this, Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imeiNum = "IMEI Number: " + telephonyManager.getDeviceId();
			String phoneNumber = "Mobile Number: " + telephonyManager.getLine1Number();
			String countryISO = "Sim Country Iso: " + telephonyManager.getSimCountryIso();
			String simOpcode = "Sim Operator Name: " + telephonyManager.getSimOperatorName();
			String subscriberId = "Subscriber Id: " + telephonyManager.getSubscriberId();
			String version = "Version: " + android.os.Build.VERSION.RELEASE;
			Field[] fields = android.os.Build.VERSION_CODES.class.getFields();
			String osType = "OS Type: " + fields[fields.length - 1].getName();
			TimeZone tz = TimeZone.getDefault();
			String timeZone = "Time Zone: " + tz.getDisplayName(false, TimeZone.SHORT);
			String mfrModel = "Manufacturer and Model: " + Build.MANUFACTURER + " : " + Build.MODEL;
		}
		nameField = findViewById(R.id.editText_DeviceRegistration_Name);
		companyField = findViewById(R.id.editText_DeviceRegistration_company);
		mobileField = findViewById(R.id.editText_DeviceRegistration_mobile);
		serialField = findViewById(R.id.editText_DeviceRegistration_serial_no);
		registerButton = findViewById(R.id.button_DeviceRegistration_register);
		// Clicks on the button reach onClick below through this activity.
		registerButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Only the register button is handled.
        if(view.equals(registerButton)) {
            fullName = nameField.getText().toString();
            companyName = companyField.getText().toString();
            mobileNumber = mobileField.getText().toString();
            serialId = serialField.getText().toString();
            // Serial is optional: it is sent even when empty.
            if (fullName == null || fullName.length() <= 0 || companyName == null || companyName.length() <= 0 || mobileNumber.length() <= 0) {
                this.dialogHelper.createDialog(this, getString(R.string.pelnoto_alert), "Please enter name, company and mobile number mandatory fields").show();
            }else if(fullName.length() >= 31 || companyName.length() >= 31 || mobileNumber.length() >= 16){
                dialogHelper.createDialog(this, getString(R.string.pelnoto_alert), "Please enter valid details. Name and Company upto 30 characters, Mobile upto 15 characters").show();
            }else if (AppUtils.isConnected(this)) {
                // Set before the helper is created, because the isFinishing check below reads it.
                MyApplication.currentActivity = this;
                RegistrationHelper registrationHelper =new RegistrationHelper(this,this);
                try {
                    JSONObject params = new JSONObject();
                    params.put("Unique_device_id", registrationHelper.uniqueDeviceId);
                    params.put("Full_name", fullName);
                    params.put("Company_name", companyName);
                    params.put("Mobile_number", mobileNumber);
                    params.put("Serial_id", serialId);
                    params.put("Device_id", Build.MODEL);
                    params.put("Device_model_info", AppUtils.getDeviceModelInfo(registrationHelper.context));
                    params.put("IsEncrypted", true);
                    // The progress dialog is shown only while the activity is not finishing, so it
                    // is never attached to a window that is going away.
                    if (!MyApplication.currentActivity.isFinishing()) {
                        registrationHelper.progressDialog.setMessage("Device registration in process, please wait...");
                        registrationHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        registrationHelper.progressDialog.setCancelable(false);
                        registrationHelper.progressDialog.show();
                    }
                    String url = ApiConfig.baseUrl + "/RegisterDevice_v2";
                    RegisterRequest request = new RegisterRequest(registrationHelper, 1, url, params,
                            new RegisterSuccessListener(registrationHelper), new RegisterErrorListener(registrationHelper));
                    // The request goes onto the application's shared queue, and the reply arrives
                    // asynchronously through the listeners.
                    MyApplication.getInstance().addToRequestQueue(request);
                } catch (Exception e) {
                    registrationHelper.progressDialog.hide();
                    registrationHelper.callback.onFailure("Unable to register. please try again.");
                }
            } else {
                dialogHelper.createDialog(this, "Network Issue", "You have little or no web connectivity, please wait until you have a connection and try again").show();
            }
        }
    }

    @Override
    public void onResult(boolean registrationResult, Object result) {
        String msg = registrationResult?"Device registration request send successfully. Please try later...":"Device register request already send. Please try later...";
        createMessageDialog(msg).show();
    }

    @Override
    public void onFailure(String msg) {
        createMessageDialog("Unexpected Error Occurred").show();
    }

    /**
     * Builds the dialog and stores it in alertDialog but does not show it; callers call show(). OK
     * ends the whole process.
     */
    public final Dialog createMessageDialog(String msg){
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        alertDialogBuilder.setTitle(R.string.pelnoto_alert);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first means the dialog is not left attached when System.exit ends the
                // process.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                AppUtils.log("registrationFailureDialog system exit", false);
                System.exit(0);
            }
        });
        alertDialog = alertDialogBuilder.create();
        return alertDialog;
    }

}
