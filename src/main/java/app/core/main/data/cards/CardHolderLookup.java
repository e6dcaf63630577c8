package app.core.main.data.cards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.lib.core.database.DatabaseHelper;
import rpl.android.smartcard.metadata.cscs.CSCSCardInfo;

/**
 * Who holds a CSCS card, and the card's records. A card is a tblUserTokens token of type
 * CSCS_TOKEN_TYPE whose token_data is the card's registration number and whose token_number says
 * whether the card signs its holder in alone (1) or with their fingerprint (2).
 */
public class CardHolderLookup {
    public static final int CSCS_TOKEN_TYPE = 50;
    public static final int SINGLE = 1;
    public static final int DUAL = 2;

    /** Whether the token the last lookup found is active; true when it found none. */
    public static boolean tokenActive = true;

    public enum Result { failed, single, dual }

    public static class Match {
        public Result result;
        public int userId;
    }

    public static class CardHolder {
        public int userId;
    }

    private final DatabaseHelper db;

    public CardHolderLookup(Context context) {
        db = new DatabaseHelper(context);
    }

    private Cursor cardTokens(String cardNumber) {
        return db.query("SELECT user_id, is_active, token_number FROM tblUserTokens WHERE token_type_id = ? AND token_data = ?",
                new String[]{String.valueOf(CSCS_TOKEN_TYPE), cardNumber});
    }

    /** The card's holder, or null when no one holds it. */
    public CardHolder find(String cardNumber) {
        Match match = findMatch(cardNumber);
        if (match == null) {
            return null;
        }
        CardHolder holder = new CardHolder();
        holder.userId = match.userId;
        return holder;
    }

    /**
     * How the card signs in: null for an unknown card, failed when it is held by more than one
     * user.
     */
    public Match findMatch(String cardNumber) {
        Match match = null;
        tokenActive = true;
        Cursor c = cardTokens(cardNumber);
        if (c != null) {
            if (c.moveToFirst()) {
                match = new Match();
                match.userId = c.getInt(0);
                tokenActive = false;
                match.result = c.getInt(2) == DUAL ? Result.dual : Result.single;
                do {
                    tokenActive |= c.getInt(1) == 1;
                    if (c.getInt(0) != match.userId) {
                        match.result = Result.failed;
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return match;
    }

    /** Whether an operative is registered with this card number without a card token. */
    public boolean isOperativeCard(String cardNumber) {
        return !findUserIds(cardNumber).isEmpty();
    }

    public boolean hasCscsCard(int userId) {
        boolean found = false;
        Cursor c = db.query("SELECT 1 FROM tblUserTokens WHERE token_type_id = ? AND user_id = ?",
                new String[]{String.valueOf(CSCS_TOKEN_TYPE), String.valueOf(userId)});
        if (c != null) {
            found = c.moveToFirst();
            c.close();
        }
        return found;
    }

    public void deleteCscs(int userId) {
        String[] args = {String.valueOf(userId)};
        db.database.delete("tblUserTokens", "token_type_id = " + CSCS_TOKEN_TYPE + " AND user_id = ?", args);
        db.database.delete("tblUserCSCSCards", "user_id = ?", args);
    }

    private ArrayList<Integer> findUserIds(String cardNumber) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = db.query("SELECT user_id FROM tblUsers WHERE cscs_reg_no = ?", new String[]{cardNumber});
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
            c.close();
        }
        return ids;
    }

    /** The users registered with the card's number. */
    public ArrayList<Integer> findUserIds(CSCSCardInfo card, Context context) {
        return findUserIds(card.CSCSRegNo);
    }

    /** The authority's qualification named on the card, added when the device has not got it. */
    public int findQualificationListId(int qualificationAuthId, String bottom) {
        Cursor c = db.query("SELECT qualification_list_id FROM tblQualifications WHERE qualification_auth_id = ?"
                + " AND qualification_name = ?", new String[]{String.valueOf(qualificationAuthId), bottom});
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("qualification_auth_id", qualificationAuthId);
        values.put("qualification_name", bottom);
        return (int) db.insert("tblQualifications", values, "qualification_list_id,qualification_auth_id,qualification_name");
    }

    public int saveUserQualification(CSCSCardInfo card, int userId, int qualificationListId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("qualification_list_id", qualificationListId);
        values.put("card_number", card.CSCSRegNo);
        values.put("expiry_date", card.ExpiryDate);
        return (int) db.insert("tblUserQualifications", values, "user_qualification_id,user_id,qualification_list_id,card_number,expiry_date");
    }

    public int saveQualificationDoc(int generalId, int userQualificationId) {
        ContentValues values = new ContentValues();
        values.put("general_id", generalId);
        values.put("user_qualification_id", userQualificationId);
        return (int) db.insert("UserQualificationDocs", values, "qualification_doc_id,general_id,user_qualification_id");
    }

    /** Saves the card as the user's sign-in token. */
    public long saveCscsCardLegacy(CSCSCardInfo card, int userId) {
        ContentValues user = new ContentValues();
        user.put("cscs_reg_no", card.CSCSRegNo);
        db.update("tblUsers", user, "user_id = ?", new String[]{String.valueOf(userId)});
        ContentValues token = new ContentValues();
        token.put("user_id", userId);
        token.put("token_type_id", CSCS_TOKEN_TYPE);
        token.put("token_number", SINGLE);
        token.put("token_data", card.CSCSRegNo);
        token.put("revision_no", 1);
        token.put("is_active", 1);
        return db.insert("tblUserTokens", token, "user_token_id,user_id,token_type_id,token_number,token_data,revision_no,is_active");
    }

    /** Saves the card's details as well as its sign-in token. */
    public long saveCscsCard(CSCSCardInfo card, int userId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("reg_no", card.CSCSRegNo);
        values.put("card_type", card.Type);
        values.put("colour", card.Colour);
        values.put("expiry_date", card.ExpiryDate);
        values.put("cancelled_date", card.CancelledDate);
        long id = db.insert("tblUserCSCSCards", values, "cscs_card_id,user_id,reg_no,card_type,colour,expiry_date,cancelled_date");
        return id > 0 ? saveCscsCardLegacy(card, userId) : id;
    }
}
