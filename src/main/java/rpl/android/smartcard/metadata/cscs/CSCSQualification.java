package rpl.android.smartcard.metadata.cscs;

/**
 * One qualification line from the back of the card, "description|expiry".
 */
public class CSCSQualification {
    public String Description;
    public String ExpiryDate;

    /**
     * A null expiryDate takes the expiry from the line.
     */
    public CSCSQualification(String line, String expiryDate) {
        String[] parts = line.split("\\|", 2);
        Description = parts[0];
        ExpiryDate = expiryDate != null ? expiryDate : (parts.length > 1 ? parts[1] : "");
    }
}
