package app.lib.core.state.session;

import java.util.ArrayList;

/**
 * The user picked on an admin screen (enrolled list, evacuation), handed from one screen to the
 * next.
 */
public class UserFingerprintState {
    public static final UserFingerprintState current = new UserFingerprintState();

    public int userId = -1;
    public String firstName;
    public String lastName;
    public byte[] photo;
    public boolean editRights;
    /** The user_token_id of each of the user's finger templates. */
    public ArrayList<Integer> fingerTemplate;
    public int currentFPGUIDIndex;
    public int currentDeviceGuidIndex;
    public String evacuationTypeId;
    public String evacuationTypeName;

    private UserFingerprintState() {
    }

    public int getUserId() {
        return userId;
    }

    public CharSequence getTitle() {
        return evacuationTypeName == null ? "Evacuation" : evacuationTypeName;
    }

    /**
     * A sensor record field: the index, zero-padded on the left to width characters.
     */
    public String formatGuid(int index, int width) {
        return String.format("%0" + width + "d", index);
    }
}
