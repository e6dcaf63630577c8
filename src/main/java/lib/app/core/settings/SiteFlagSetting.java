package lib.app.core.settings;

import main.app.core.settings.Setting;

/**
 * A site-wide flag set by the web portal.
 */
public class SiteFlagSetting extends Setting {
    public SiteFlagSetting() {
        super("SiteFlag", 0, false);
    }
}
