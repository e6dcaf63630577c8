/*
 * Holds one card's decoded contents as public fields, filled by CSCSMetadata.GetCardInfo, and
 * answers the ICardInfo getters from them. Qualifications and tests are kept both as raw line text
 * and as typed objects. HasExpired is the one method that computes its answer.
 */
package rpl.android.smartcard.metadata.cscs;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import rpl.android.smartcard.interfaces.ICardInfo;

public class CSCSCardInfo implements ICardInfo {

	public String SerialNo;
	public String XMLData;
	public int XmlDataCheckSum;
	public byte[] PhotoData;
	public int ImageDataCheckSum;
	public byte[] CardATR;

	// The fields on the front
	public String CSCSRegNo;
	public String Title;
	public String Initial;
	public String Surname;
	public String LogoID;
	public String ExpiryDate;
	public String CancelledDate;
	public String Colour;
	public String Scheme;
	public String Type;
	public String IssuedBy;
	public String Foil;
	public String Top;
	public String Bottom;
	public String PrintDate;
	public String Env;

	// The back - list of qualifications and tests
	public ArrayList Qualifications = new ArrayList();
	/**
	 * Raw <Line> texts from the Tests section; CSCSTests holds the typed copies in the same order.
	 */
	public ArrayList Tests = new ArrayList();

	public Bitmap Photo;
	public Bitmap CardFront;
	public Bitmap CardBack;

	// Typed qualification and test lists
	public List CSCSQualifications = new ArrayList();
	public List CSCSTests = new ArrayList();

	/**
	 * Drops blank parts, so Title T, a blank Initial and Surname S give "T S".
	 */
	public String GetFullName() {
		return (StringUtils.isNotBlank(Title)?Title + " ":"" ) + 
				(StringUtils.isNotBlank(Initial)?Initial + " ":"" ) + 
				(StringUtils.isNotBlank(Surname)?Surname:"" );
	}

	public String GetCardNo() {
		return CSCSRegNo;
	}

	public String GetSchemeId() {
		return Scheme;
	}

	public String GetSerial() {
		return SerialNo;
	}

	public Boolean HasExpired() {
		boolean result = false;

		Date now = new Date();

		Date expiryDate = null;
		boolean parsed = false;
		SimpleDateFormat f;

		// Short month names are tried before full ones. A null or unparseable ExpiryDate leaves
		// expiryDate null and the result false.
		if (parsed == false) {
			f = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
			try {
				expiryDate = f.parse(ExpiryDate);
				parsed = true;
			}catch(Exception e){	

			}
		}

		if (parsed == false) {
			f = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
			try {
				expiryDate = f.parse(ExpiryDate);
				parsed = true;
			}catch(Exception e){	

			}
		}

		if(parsed==true){
			// The card is valid until the end of the expiry month
			Calendar c = Calendar.getInstance();
			c.setTime(expiryDate);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			// An ExpiryDate in March gives a cutoff at the start of April, so the card is not yet
			// expired on the last day of March.
			c.add(Calendar.MONTH, 1);
			expiryDate = c.getTime();
		}

		if(expiryDate != null){
			if(now.after( expiryDate)){
				result = true;
			}else{
				result = false;
			}
		}

		return result;
	}

	/**
	 * True for every card; expiry is not consulted here.
	 */
	public Boolean IsValid() {
		return true;
	}

	public Bitmap GetPhoto() {
		return Photo;
	}

}
