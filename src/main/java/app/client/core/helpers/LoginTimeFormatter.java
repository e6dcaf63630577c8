package app.client.core.helpers;

import app.client.core.models.SignedInUser;

/**
 * How the signed-in list shows when someone signed in: "HH:mm" of a stored date.
 */
public class LoginTimeFormatter {
    public static void applyLoginDate(String loginDate, SignedInUser user) {
        String[] parts = loginDate.split(" ");
        user.loginTime = parts.length > 1 && parts[1].length() >= 5 ? parts[1].substring(0, 5) : loginDate;
    }
}
