/*
 * Read-only view of a parsed card's holder details, identifiers, expiry and validity flags, and
 * photo.
 */
package rpl.android.smartcard.interfaces;

import android.graphics.Bitmap;

public interface ICardInfo {
	String GetFullName();
	String GetCardNo();
	String GetSchemeId();
	String GetSerial();
	Boolean HasExpired();
	Boolean IsValid();
	Bitmap GetPhoto();
}
