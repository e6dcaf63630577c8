package app.core.main.model;

import java.util.ArrayList;

/**
 * A user on the enrolled list, with their finger tokens.
 */
public class UserListItem {
    public int userId;
    public String firstName;
    public String lastName;
    public String fullName;
    public String mobile;
    public String companyName;
    public String trade;
    public String userType;
    public String isActive;
    /** The fingers (1 to 10) the user's templates are of. */
    public ArrayList<String> fingerprints;
    /** The user_token_id of each template. */
    public ArrayList<Integer> fingerTemplate;

    public void setTokenNumbers(ArrayList<String> tokenNumbers) {
        fingerprints = tokenNumbers;
    }

    public void setTokenIds(ArrayList<Integer> tokenIds) {
        fingerTemplate = tokenIds;
    }
}
