package rpl.android.smartcard.metadata.cscs;

/**
 * One test line from the card, as stored.
 */
public class CSCSTest {
    public String Description;

    public CSCSTest(String line) {
        Description = line;
    }
}
