package app.client.core.models;

/**
 * A row of the home screen's signed-in list.
 */
public class SignedInUser {
    public int userId;
    public String firstName;
    public String lastName;
    public String carRegistration;
    public String loginTime;
    public String supplierName;
    public String zoneName;
    public String tradeName;
    public String userTypeName;
}
