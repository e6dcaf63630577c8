package app.client.core.settings;

import main.app.core.settings.Setting;

/**
 * How a signature is taken: 1 drawn, others by camera.
 */
public class SignatureModeKey extends Setting {
    public SignatureModeKey() {
        super("SignatureMode", 1, false);
    }
}
