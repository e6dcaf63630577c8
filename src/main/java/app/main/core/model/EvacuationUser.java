package app.main.core.model;

/**
 * Someone signed in, on the evacuation list.
 */
public class EvacuationUser {
    public int uid;
    public String validTillDate;
    public String validTillTime;
    public String firstName;
    public String lastName;
    public String searchString;
    public String department;
    public String template;
    public String photoRef;
}
