/*
 * Shows six checkboxes that power peripherals on or off: SAM card, USB host, fingerprint scanner,
 * smart card, cradle and OTG. Each box mirrors an integer system setting, where 1 means on.
 * refreshCheckBoxes reads every setting, both in onCreate and on each onResume. Any setting that
 * is missing clears settingsSupported and that setting's own "found" flag. Those flags decide, in
 * applyPowerState, whether a click writes the setting or calls the UsbManager port switch found by
 * reflection. The flags are only ever cleared, so a setting seen missing once is treated as
 * missing for the rest of the activity's life.
 */
package co.brivatro.simeio.Idemia.Activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import co.brivatro.pelnoto.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PowerManagementActivity extends Activity {

    /**
     * The six boxes are bound in onCreate. refreshCheckBoxes writes to all six, so it must not run
     * before that.
     */
    public CheckBox usbHostBox;
    public CheckBox smartCardBox;
    public CheckBox fingerprintBox;
    public CheckBox samBox;
    public CheckBox cradleBox;
    public CheckBox otgBox;
    /**
     * Maps each option key to the name shown in applyPowerState's toast. Every key that the click
     * listeners pass has an entry here.
     */
    public HashMap<String, String> labels = null;
    /**
     * Becomes false as soon as any read setting is missing. While false, refreshCheckBoxes looks
     * up the port switch and shows a warning toast.
     */
    public boolean settingsSupported = true;
    /**
     * These six flags start true and are cleared when a read throws SettingNotFoundException.
     * applyPowerState writes a setting only while its flag is still true.
     */
    public boolean otgSettingFound = true;
    public boolean typeASettingFound = true;
    public boolean cradleSettingFound = true;
    public boolean smartCardSettingFound = true;
    public boolean cbmSettingFound = true;
    public boolean samSettingFound = true;
    /**
     * UsbManager's setUsbportSwitch(int, int), found by reflection. It stays null while no setting
     * is missing, or when the method does not exist. applyPowerState skips the fallback while it
     * is null.
     */
    public Method usbSwitchMethod = null;
    /**
     * The receiver for usbSwitchMethod. It is fetched only once a missing setting has been seen.
     */
    public UsbManager usbManager = null;

    /**
     * The first four boxes go through the is...Enabled helpers, which also clear their flags.
     * Cradle and OTG are read inline. setChecked does not fire the click listeners, so a refresh
     * never writes a setting back.
     */
    public final void refreshCheckBoxes() {
        smartCardBox.setChecked(isSmartCardEnabled());
        samBox.setChecked(isSamCardEnabled());
        usbHostBox.setChecked(isTypeAEnabled());
        fingerprintBox.setChecked(isCbmEnabled());
        int value = 0;
        try {
            // getInt without a default throws when the key is absent. value then stays 0, so the
            // box is left unchecked.
            value = android.provider.Settings.System.getInt(getContentResolver(), "device_more_cradle_enabled");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
            settingsSupported = false;
            cradleSettingFound = false;
        }
        cradleBox.setChecked(value == 1);

        // Reset before the OTG read. If that read throws, value would otherwise still hold the
        // cradle result.
        value = 0;
        try {
            value = android.provider.Settings.System.getInt(getContentResolver(), "device_more_otg_enabled");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
            settingsSupported = false;
            otgSettingFound = false;
        }
        otgBox.setChecked(value == 1);


        if(!settingsSupported) {
            // Fall back to the hidden UsbManager port switch when the system settings are missing
            usbManager =  (UsbManager) this.getSystemService(Context.USB_SERVICE);
            Class usbManagerClass = usbManager.getClass();

            try {
                Class[] parameterTypes = new Class[2];
                parameterTypes[0] = int.class;
                parameterTypes[1] = int.class;
                // The method is looked up by name with two int parameters: a port index and a 1/0
                // state. If the lookup fails, the field keeps its previous value, which is null on
                // the first pass.
                usbSwitchMethod = usbManagerClass.getMethod("setUsbportSwitch", parameterTypes);

            } catch (NoSuchMethodException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // This toast shows on every refresh, including each onResume, while any setting is
            // missing.
            Toast.makeText(getApplicationContext(), "This page is not set with the current state of the devices.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_management);

        samBox = findViewById(R.id.cb_sam);
        usbHostBox = findViewById(R.id.cb_usbhost);
        fingerprintBox = findViewById(R.id.cb_fp);
        smartCardBox = findViewById(R.id.cb_sc);
        cradleBox = findViewById(R.id.cb_cradle);
        otgBox = findViewById(R.id.cb_otg);

        // labels is filled after this refresh, which is fine because the refresh never reads
        // labels.
        refreshCheckBoxes();
        labels = new HashMap<>();
        labels.put("sc", "Smart Card");
        labels.put("usbhost", "USB");
        labels.put("fp", "Fingerprint Scanner");
        labels.put("sam", "SAM Card");
        labels.put("cradle", "CRADLE");
        labels.put("otg", "OTG");

        // CheckBox toggles before it calls its click listener, so isChecked here is the newly
        // requested state.
        samBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPowerState("sam", samBox.isChecked());
            }
        });

        usbHostBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPowerState("usbhost", usbHostBox.isChecked());
            }
        });

        fingerprintBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPowerState("fp", fingerprintBox.isChecked());
            }
        });

        smartCardBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPowerState("sc", smartCardBox.isChecked());
            }
        });

        cradleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPowerState("cradle", cradleBox.isChecked());
            }
        });

        otgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPowerState("otg", otgBox.isChecked());
            }
        });
    }

    /**
     * Writes 1 for on and 0 for off to the option's setting. When the setting is missing, the port
     * switch, if the device has one, gets a port index and the same 1/0: usbhost 0, sc 1, fp 2,
     * cradle 3, otg 4. "sam" has no port fallback, and an option not listed here writes nothing.
     */
    public void applyPowerState(String option, boolean status) {
        // The setting wins whenever its flag is still true, even if usbSwitchMethod was found. For
        // example, with only the cradle key missing, "usbhost" still writes
        // device_more_typea_enabled, while "cradle" calls the switch with port 3.
        switch (option) {
            case "sam":
                if (samSettingFound) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            "device_more_sam_card_enabled", status ? 1 : 0);
                }
                break;

            case "usbhost":
                if (typeASettingFound) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            "device_more_typea_enabled", status ? 1 : 0);
                } else if (usbSwitchMethod != null) {
                    try {
                        // An exception thrown inside the switch arrives as
                        // InvocationTargetException and is only printed. The checkbox is not
                        // reverted.
                        usbSwitchMethod.invoke(usbManager, 0, status?1:0);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "fp":
                if (cbmSettingFound) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            "device_more_cbm_enabled", status ? 1 : 0);
                } else if (usbSwitchMethod != null) {
                    try {
                        usbSwitchMethod.invoke(usbManager, 2, status?1:0);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "sc":
                if (smartCardSettingFound) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            "device_more_smart_card_enabled", status ? 1 : 0);
                } else if (usbSwitchMethod != null) {
                    try {
                        usbSwitchMethod.invoke(usbManager, 1, status?1:0);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "cradle":
                if (cradleSettingFound) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            "device_more_cradle_enabled", status ? 1 : 0);
                } else if (usbSwitchMethod != null) {
                    try {
                        usbSwitchMethod.invoke(usbManager, 3, status?1:0);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "otg":
                if (otgSettingFound) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            "device_more_otg_enabled", status ? 1 : 0);
                } else if (usbSwitchMethod != null) {
                    try {
                        usbSwitchMethod.invoke(usbManager, 4, status?1:0);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
        // The toast follows every option, including cases where nothing was written, so it reports
        // the request rather than the outcome.
        String message = (status) ? "Power is enabled for " : "Power is disabled for ";
        message += labels.get(option);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a stored 1 reads as on; any other value, such as 2, reads as off. A missing key also
     * reads as off and clears cbmSettingFound, so "fp" clicks go to port 2.
     */
    public boolean isCbmEnabled() {
        int value = 0;
        try {
            value = android.provider.Settings.System.getInt(getContentResolver(),
                    "device_more_cbm_enabled");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
            value = 0;
            settingsSupported = false;
            cbmSettingFound = false;
        }
        return value == 1;
    }

    /**
     * A missing key clears samSettingFound. After that, "sam" clicks write nothing, because that
     * option has no port fallback.
     */
    public boolean isSamCardEnabled() {
        int value = 0;
        try {
            value = android.provider.Settings.System.getInt(getContentResolver(),
                    "device_more_sam_card_enabled");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
            value = 0;
            settingsSupported = false;
            samSettingFound = false;
        }
        return value == 1;
    }

    /**
     * A missing key clears smartCardSettingFound, which sends "sc" clicks to port 1.
     */
    public boolean isSmartCardEnabled() {
        int value = 0;
        try {
            value = android.provider.Settings.System.getInt(getContentResolver(),
                    "device_more_smart_card_enabled");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
            value = 0;
            settingsSupported = false;
            smartCardSettingFound = false;
        }
        return value == 1;
    }

    /**
     * A missing key clears typeASettingFound, which sends "usbhost" clicks to port 0.
     */
    public boolean isTypeAEnabled() {
        int value = 0;
        try {
            value = android.provider.Settings.System.getInt(getContentResolver(),
                    "device_more_typea_enabled");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
            value = 0;
            settingsSupported = false;
            typeASettingFound = false;
        }
        return value == 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        // Settings are re-read so that changes made while the screen was paused show up. While
        // settingsSupported is false, the reflection lookup also runs again.
        super.onResume();
        refreshCheckBoxes();
    }
}
