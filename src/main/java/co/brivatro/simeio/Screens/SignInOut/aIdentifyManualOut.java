/*
 * Overrides only two hooks of aIdentifyManualIn: the query that fills the user list and the flag
 * that marks the screen as signing in.
 */
package co.brivatro.simeio.Screens.SignInOut;

import lib.app.core.state.model.AppState;

/**
 * The users signed in with a manual token; picking one signs them out.
 */
public class aIdentifyManualOut extends aIdentifyManualIn {
    @Override
    protected String usersQuery() {
        // A user appears once only if active, holding an active manual token, and with an open
        // time log that started after the bound parameter. A user with no supplier still appears
        // with a null supplier name.
        return "SELECT DISTINCT tu.user_id, tu.first_name, tu.last_name, S.supplier_name FROM tblUserTokens as tfp"
                + " JOIN tblUsers as tu ON tu.user_id = tfp.user_id JOIN tblTimeLogs as tt ON tu.user_id = tt.user_id"
                + " LEFT JOIN tblSuppliers as S ON S.supplier_id = tu.supplier_id"
                + " WHERE tu.is_active = 1 AND tfp.is_active = 1 AND tt.logoff_date is NULL AND tt.login_date > ?"
                + " AND tfp.token_type_id = " + MANUAL_TOKEN_TYPE
                + " ORDER BY tu.first_name COLLATE NOCASE, tu.last_name COLLATE NOCASE";
    }

    @Override
    protected boolean signingIn() {
        return false;
    }
}
