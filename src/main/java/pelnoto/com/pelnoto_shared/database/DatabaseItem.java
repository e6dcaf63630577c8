package pelnoto.com.pelnoto_shared.database;

/**
 * One sensor database user as its public fields list it.
 */
public class DatabaseItem {
    public String id;
    public String firstName;
    public String lastName;

    public DatabaseItem(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
