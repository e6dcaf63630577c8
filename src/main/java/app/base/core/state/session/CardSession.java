package app.base.core.state.session;

/**
 * The sign-in or sign-out in progress: who is signing, how they were identified, and the WBS
 * they picked.
 */
public class CardSession {
    public static final CardSession current = new CardSession();

    /** How the signature screen captures. */
    public static class Options {
        public boolean autoCapture;
    }

    public final Options options = new Options();
    public int userId = -1;
    public String name = "";
    public int supplierId;
    public byte[] photo;
    public boolean signIn;
    public boolean cardSignIn;
    public int pendingUserId = -1;
    public int zoneId = -1;
    public final java.util.Set<Integer> selectedWbs = new java.util.LinkedHashSet<>();
    public int selectedCount;

    private CardSession() {
    }

    public void reset() {
        userId = -1;
        name = "";
        supplierId = 0;
        photo = null;
        signIn = false;
        cardSignIn = false;
        pendingUserId = -1;
        zoneId = -1;
        selectedWbs.clear();
        selectedCount = 0;
    }
}
