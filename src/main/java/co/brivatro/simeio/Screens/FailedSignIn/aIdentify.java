package co.brivatro.simeio.Screens.FailedSignIn;

import android.content.Intent;
import android.os.Bundle;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import lib.app.core.BaseActivity;
import lib.app.core.state.model.AppState;
import lib.common.base.tools.helpers.AppUtils;

/**
 * A sign-in that failed: it is logged, the user is told to see the site manager, and OK returns
 * home.
 */
public class aIdentify extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.failed_sign_in);
        AppUtils.log("Failed sign-in after " + AppState.instance.attempts + " fingerprint attempts", true);
        findViewById(R.id.btn_failed_ok).setOnClickListener(v -> {
            startActivity(new Intent(this, SigninSignoutActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
