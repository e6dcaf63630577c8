package tools.text.input.check;

import android.widget.EditText;

/**
 * Checks on what was typed.
 */
public class MessageBuilder {
    /** Whether the field holds nothing but blank, ignoring surrounding spaces. */
    public static boolean isBlank(EditText field, String blank) {
        return field.getText().toString().trim().equals(blank);
    }
}
