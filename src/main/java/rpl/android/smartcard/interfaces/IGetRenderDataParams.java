/*
 * Inputs for a render data request: last update date, scheme and platform.
 */
package rpl.android.smartcard.interfaces;

import java.util.Date;

public interface IGetRenderDataParams {
	Date GetLastUpdated();
	String GetCardSchemeName();
	String GetPlatform();
}
