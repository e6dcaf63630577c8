/*
 * Watches the admin PIN field and, after each edit, enables the screen's Next button unless
 * MessageBuilder.isBlank judges the field blank; the other two text hooks do nothing.
 */
package app.core.base.admin.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import co.brivatro.simeio.Screens.Admin.AdminPasswordActivity;
import tools.text.input.check.MessageBuilder;

/**
 * Next is enabled only while a PIN is typed.
 */
public class PinTextWatcher implements TextWatcher {
    private final AdminPasswordActivity activity;

    public PinTextWatcher(AdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, so clearing the field turns Next off again.
        activity.nextButton.setEnabled(!MessageBuilder.isBlank(activity.pinField, ""));
    }
}
