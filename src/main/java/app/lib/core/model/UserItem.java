package app.lib.core.model;

/**
 * A user who may sign in by hand, on the manual evacuation list.
 */
public class UserItem {
    public int userId;
    public String firstName;
    public String lastName;
    public String supplierName;
    public String mobile;

    public String getFullName() {
        return firstName + " " + lastName;
    }
}
