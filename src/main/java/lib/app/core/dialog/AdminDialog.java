package lib.app.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import co.brivatro.pelnoto.R;

/**
 * The home screen's admin options; each button calls the home screen's optionClickListener.
 */
public class AdminDialog extends Dialog {
    public AdminDialog(Activity activity) {
        super(activity, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.admin_options);
        setContentView(R.layout.admin_dialog);
    }
}
