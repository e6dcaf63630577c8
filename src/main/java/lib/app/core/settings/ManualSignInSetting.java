package lib.app.core.settings;

import main.app.core.settings.Setting;

/**
 * Manual sign-in buttons: 1 when there are users, 2 always, else off.
 */
public class ManualSignInSetting extends Setting {
    public ManualSignInSetting() {
        super("ManualSignIn", 1, false);
    }
}
