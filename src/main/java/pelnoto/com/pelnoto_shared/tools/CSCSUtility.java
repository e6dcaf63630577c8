/*
 * Turns a smart card read result into a CardInfo whose cardNum holds either the card number or one
 * of two fixed status strings, so callers can test the outcome with cardExpiredOrInvalid instead
 * of re-checking the card. Both static readers take the card data from the task result, ask its
 * metadata for the card info, and check validity before expiry. An invalid card therefore reports
 * "not valid" even if it has also expired. NFCCardInfo is a separate field holder that works out
 * its own expiry from a month-and-year string.
 */
package pelnoto.com.pelnoto_shared.tools;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.SyncCardResult;
import rpl.android.smartcard.interfaces.ICardInfo;
import rpl.android.smartcard.metadata.cscs.CSCSCardInfo;

public class CSCSUtility {
    /**
     * The metadata is asked for the card info twice, once as the general interface and once cast
     * to the CSCS type, and both go into the returned CardInfo.
     */
    public static CardInfo getCardInfo(AsyncTaskResult<ReadCardTaskResult> result) {
        //got the result from card
        ReadCardTaskResult readCardTaskResult = result.getResult();
        ICardInfo cardInfo = readCardTaskResult.Metadata.GetCardInfo(readCardTaskResult.CardData);
        CSCSCardInfo cscsCardInfo = (CSCSCardInfo) readCardTaskResult.Metadata.GetCardInfo(readCardTaskResult.CardData);
        if (!cardInfo.IsValid())
            return new CardInfo(cardInfo, cscsCardInfo, cardNotValid);
        if (cardInfo.HasExpired())
            return new CardInfo(cardInfo, cscsCardInfo, cardExpired);

        return new CardInfo(cardInfo, cscsCardInfo, cardInfo.GetCardNo());
    }
    /**
     * Follows the same steps as getCardInfo, for a result that comes from a sync instead of a
     * direct read.
     */
    public static CardInfo getCardInfoFROMAPI(AsyncTaskResult<SyncCardResult> result) {
        //got the result from card
        ReadCardTaskResult readCardTaskResult = result.getResult();
        ICardInfo cardInfo = readCardTaskResult.Metadata.GetCardInfo(readCardTaskResult.CardData);
        CSCSCardInfo cscsCardInfo = (CSCSCardInfo) readCardTaskResult.Metadata.GetCardInfo(readCardTaskResult.CardData);
        if (!cardInfo.IsValid())
            return new CardInfo(cardInfo, cscsCardInfo, cardNotValid);
        if (cardInfo.HasExpired())
            return new CardInfo(cardInfo, cscsCardInfo, cardExpired);

        return new CardInfo(cardInfo, cscsCardInfo, cardInfo.GetCardNo());
    }
    /**
     * Compares cardNum by content against the two status strings, so it only recognises CardInfo
     * objects built with those constants, and any real card number gives false.
     */
    public static boolean cardExpiredOrInvalid(CardInfo cardInfo) {
        return cardInfo.cardNum.equals(cardExpired) || cardInfo.cardNum.equals(cardNotValid);
    }
    /**
     * Plain public fields for one card's data; only the expiry check does real work, and IsValid
     * reports true whatever the fields hold.
     */
    public static class NFCCardInfo {
        public Bitmap CardFront;
        public Bitmap CardBack;
        public String XMLData;
        public ArrayList Qualifications = new ArrayList();
        public ArrayList Tests = new ArrayList();
        public String Schema;
        public String Type;
        public String LogoID;
        public String Scheme;
        public byte[] CardATR;
        public byte[] PhotoData;
        public String IssuedBy;
        public Boolean HasExpired;
        public String SerialNo;
        public String CardNum;
        public int ImageDataCheckSum;
        public String Bottom;
        public String Env;
        public String Colour;
        public String Foil;
        public String Top;
        public String PrintDate;
        public String Title;
        public String Initial;
        public String Surname;
        public String ExpiryDate;
        public String CancelledDate; //Cancelled Date
        public Bitmap Photo;
        public String CSCSRegNo; //CSCS Registration Number
        public int XmlDataCheckSum;
        public String FullName;
        public List CSCSQualifications = new ArrayList();
        public List CSCSTests = new ArrayList();
        public Boolean IsValid() {
            return true;
        }
        public String GetSchemeId() {
            return Scheme;
        }
        public String GetCardNo() {
            return CSCSRegNo;
        }
        public String GetSerial() {
            return SerialNo;
        }
        /**
         * Reads ExpiryDate first as a short month name and year, then as a full month name and
         * year, both in the default locale; if neither parses, the card is treated as not expired.
         */
        public Boolean HasExpired() {
            Date now = new Date();
            boolean success = false;
            Date d = null;
            try {
                d = new SimpleDateFormat("MMM yyyy").parse(ExpiryDate);
                success = true;
            } catch (Exception e) {}

            if (!success) {
                try {
                    d = new SimpleDateFormat("MMMM yyyy").parse(ExpiryDate);
                    success = true;
                } catch (Exception e) {}
            }

            Date expDate = (success) ? d : null;

            // the card stays valid until the start of the month after the expiry month
            if (expDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(expDate);
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // For an ExpiryDate of "Mar" plus a year, the parsed first of March becomes
                // midnight on the first of April, and the card counts as expired only once the
                // current time is after that.
                calendar.add(Calendar.MONTH, 1);
                expDate = calendar.getTime();
            }

            return expDate != null && now.after(expDate);
        }
        /**
         * Each present part is followed by a space, so Title "Mr", Initial "J" and no Surname give
         * "Mr J " with a trailing space, and all three null give an empty string.
         */
        public String GetFullName() {
            return (this.Title != null ? this.Title + " ":"") + (this.Initial != null ? this.Initial + " ":"") + (this.Surname != null ? this.Surname:"");
        }
        public Bitmap GetPhoto() {
            return Photo;
        }
    }
    /**
     * Immutable result of the static readers; cardNum is either the card number or one of the
     * status constants below.
     */
    public static class CardInfo {
        public final ICardInfo iCardInfo;
        public final CSCSCardInfo cscsCardInfo;
        public final String cardNum;

        public CardInfo(ICardInfo iCardInfo, CSCSCardInfo cscsCardInfo, String cardNum) {
            this.iCardInfo = iCardInfo;
            this.cscsCardInfo = cscsCardInfo;
            this.cardNum = cardNum;
        }
    }

    /**
     * These texts are stored in cardNum as markers, and cardExpiredOrInvalid matches them by
     * equals.
     */
    public static final String cardNotValid = "Card Not Valid";
    public static final String cardExpired = "Card Has Expired";
}
