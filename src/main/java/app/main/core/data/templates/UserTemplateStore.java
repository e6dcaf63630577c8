/*
 * Reads one user's fingerprint record from the local database. It takes the active user's name
 * from tblUsers, then up to two active finger templates from tblUserTokens, and builds them into
 * an FPUser. It returns null when the user is missing or inactive, or when FPUser rejects the
 * templates with TemplateIndexException.
 */
package app.main.core.data.templates;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.lib.core.database.DatabaseHelper;
import lib.common.base.tools.helpers.AppUtils;
import pelnoto.com.pelnoto_shared.database.FPUser;
import pelnoto.com.pelnoto_shared.database.FingerPrintTemplate;
import pelnoto.com.pelnoto_shared.exceptions.TemplateIndexException;

/**
 * A user's finger templates as the device stores them (tblUserTokens, type 20, token numbers
 * 21 to 30), newest revision first.
 */
public class UserTemplateStore {
    public static final int FINGER_TOKEN_TYPE = 20;
    private final DatabaseHelper db;

    public UserTemplateStore(Context context) {
        db = new DatabaseHelper(context);
    }

    /** The user with their (at most two) templates; null for a user who is not active. */
    public FPUser getFingerprintRecord(int userId) {
        Cursor u = db.query("SELECT first_name, last_name FROM tblUsers WHERE user_id = ? AND is_active = 1",
                new String[]{String.valueOf(userId)});
        String first = null, last = null;
        if (u.moveToFirst()) {
            first = AppUtils.getString(u, 0);
            last = AppUtils.getString(u, 1);
        }
        u.close();
        // A null first name is taken to mean no active user, so a user whose stored first_name is
        // null also gets null.
        if (first == null) {
            return null;
        }
        ArrayList<FingerPrintTemplate> templates = new ArrayList<>();
        // Token numbers 21 to 30 are the ten fingers. Ordering by revision_no descending with
        // LIMIT 2 keeps the two newest rows, which can be the same finger twice if it has several
        // revisions.
        Cursor t = db.query("SELECT token_number, token_data, revision_no FROM tblUserTokens WHERE user_id = ? AND token_type_id = ?"
                + " AND is_active = 1 AND token_number BETWEEN 21 AND 30 ORDER BY revision_no DESC LIMIT 2",
                new String[]{String.valueOf(userId), String.valueOf(FINGER_TOKEN_TYPE)});
        while (t.moveToNext()) {
            // token_data is read as a string, not a blob.
            templates.add(new FingerPrintTemplate(t.getInt(0), AppUtils.getString(t, 1), t.getInt(2)));
        }
        t.close();
        try {
            return new FPUser(userId, first, last, templates);
        } catch (TemplateIndexException e) {
            return null;
        }
    }
}
