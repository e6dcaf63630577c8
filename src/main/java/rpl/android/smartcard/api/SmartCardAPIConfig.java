/*
 * Static access to a private preferences file of string settings, keyed by the Setting enum's
 * lowercase keys. Init gives random UUIDs to any missing reader, station or device id; APIKEY is
 * never generated. GetString returns null for a setting that was never stored. SetString commits
 * synchronously.
 */
package rpl.android.smartcard.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SmartCardAPIConfig {
    public enum Setting{
        STATIONID("stationid"),
        READERID("readerid"),
        DEVICEID("deviceid"),
        APIKEY("apikey");

        private String key;

        Setting(String key){
            this.key = key;
        }

        public String getKey(){
            return key;
        }
    }

    public static String GetString(Setting setting, Context context){
        SharedPreferences sp = getPreferences(context);

        return sp.getString(setting.getKey(), null);
    }

    /**
     * Safe to call repeatedly, because an id that is already stored is never overwritten.
     */
    public static void Init(Context context){
        //Generate any missing ids and store them
        if (!getPreferences(context).contains(Setting.READERID.getKey())){
            SetString(Setting.READERID, UUID.randomUUID().toString(), context);
        }

        if (!getPreferences(context).contains(Setting.STATIONID.getKey())) {
            SetString(Setting.STATIONID, UUID.randomUUID().toString(), context);
        }

        if (!getPreferences(context).contains(Setting.DEVICEID.getKey())) {
            SetString(Setting.DEVICEID, UUID.randomUUID().toString(), context);
        }
    }

    public static void SetString(Setting setting, String value, Context context){
        SharedPreferences sp = getPreferences(context);

        sp.edit().putString(setting.getKey(), value).commit();
    }

    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("SmartCardAPISettings",
                Context.MODE_PRIVATE);
    }
}
