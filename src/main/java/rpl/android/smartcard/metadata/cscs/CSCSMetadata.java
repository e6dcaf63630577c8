/*
 * Describes how to read CSCS cards and turns their raw applet data into usable values. CanReadCard
 * picks cards by their ATR, and the three *AppletMetadata methods give the applet AIDs, the keys
 * from CSCSKeyMangler and the data-store layouts to read. GetCardInfo decodes the primary applet's
 * XML and photo into a CSCSCardInfo. GetQualificationData and GetRenderData each call it again on
 * the same CardData before building their lists or string maps. The SkillSight applet is described
 * and read only when the SkillSightAccess class can be loaded.
 */
package rpl.android.smartcard.metadata.cscs;

import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import rpl.android.smartcard.communication.api.AppletData;
import rpl.android.smartcard.communication.api.AppletMetadata;
import rpl.android.smartcard.communication.api.CardData;
import rpl.android.smartcard.communication.api.DataStoreMetadata;
import rpl.android.smartcard.interfaces.ICardInfo;
import rpl.android.smartcard.interfaces.IMetadata;
import rpl.android.util.HexHelpers;

public class CSCSMetadata implements IMetadata {

	
	/**
	 * Shared by SecondaryAppletMetadata, which asks for this applet, and GetQualificationData,
	 * which finds its data among the secondary applets by this same AID.
	 */
	private static byte[] skillSightAid = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x75, (byte) 0x00, (byte) 0x05, (byte) 0x00, (byte) 0x01, (byte) 0x01 };

	/**
	 * Turns the ATR bytes to hex, then to ASCII, and accepts the card when that text contains
	 * "cscs" in any case. atr must be non-null because its length is read first.
	 */
	public boolean CanReadCard(byte[] atr) {
		String hexAtr = HexHelpers.getHexString(atr,atr.length);
		boolean result = false;
		String asciiString = HexHelpers.ConvertHexStringToAscii(hexAtr);

		if (StringUtils.isNotEmpty(asciiString) && asciiString.toLowerCase().contains("cscs")) {
			result = true;
		}

		return result;
	}

	// Returns the text between the element's open tag and its close tag ("</>" when compact)
	private static String extractXmlValue(String source, String element, boolean isCompact){
		// Only the first open tag and the first close tag after it count. With compact true,
		// source "<A>1</><B>2</>" and element A give "1". An absent open tag gives "", and an
		// absent close tag makes substring throw, which returns null.
		try{
			String openTag = "<" + element + ">";
			String closeTag = isCompact?"</>":"</" + element + ">";

			if(source.contains(openTag)==false){
				source = "";
			}else{
				int startIndex = source.indexOf( openTag ) + openTag.length();
				int endIndex = source.indexOf( closeTag, startIndex );

				source = source.substring( startIndex, endIndex) ; 
			}

			return source;
		}catch(Exception ex){
			return null;
		}
	}

	/**
	 * Without a primary applet no card fields are filled. The first XML entry and the first photo
	 * entry are each read only when non-null.
	 */
	public ICardInfo GetCardInfo(CardData cardData) {
		CSCSCardInfo result = new CSCSCardInfo();

		if (cardData.PrimaryApplet != null) {
			String xmlData = null;

			if (cardData.PrimaryApplet.XmlDataList.get(0) != null) {
				// The spaces are removed from the BytesToString output so that
				// ConvertHexStringToAscii gets one unbroken hex string, which yields the XML text.
				xmlData = HexHelpers.BytesToString(cardData.PrimaryApplet.XmlDataList.get(0).Data).replace(" ","");
				xmlData = HexHelpers.ConvertHexStringToAscii(xmlData);

				result.CSCSRegNo = extractXmlValue(xmlData,"RegNo",true);
				result.Title = extractXmlValue(xmlData,"Title",true);
				result.Initial = extractXmlValue(xmlData,"Initial",true);
				result.Surname = extractXmlValue(xmlData,"Surname",true);
				result.LogoID = extractXmlValue(xmlData,"LogoID",true);
				result.ExpiryDate = extractXmlValue(xmlData,"ExpiryDate",true);
				result.CancelledDate = extractXmlValue(xmlData,"CancelledDate",true);
				result.Colour = extractXmlValue(xmlData,"Colour",true);
				result.Scheme = extractXmlValue(xmlData,"Scheme",true);
				result.Type = extractXmlValue(xmlData,"Type",true);
				result.IssuedBy = extractXmlValue(xmlData,"IssuedBy",true);
				result.Foil = extractXmlValue(xmlData,"Foil",true);
				result.Top = extractXmlValue(xmlData,"Top",true);
				result.Bottom = extractXmlValue(xmlData,"Bottom",true);
				result.PrintDate = extractXmlValue(xmlData,"PrintDate",true);
				result.Env = extractXmlValue(xmlData,"Env",true);

				// Back and Tests are read with their full close tags because their contents hold
				// several <Line>...</> entries, and a compact read would stop at the first "</>".
				String backData = CSCSMetadata.extractXmlValue(xmlData,"Back",false);
				String testData = CSCSMetadata.extractXmlValue(xmlData,"Tests",false);

				result.SerialNo = cardData.Serial;

				// Now, pull the Qualifications off the back.
				int startIndex = backData.indexOf("<Line>");

				while(startIndex != -1){
					// Skips the six characters of "<Line>". For backData
					// "<Line>Q1|E1</><Line>Q2</>" the loop yields "Q1|E1" then "Q2", each search
					// starting from the previous "</>".
					startIndex = startIndex + 6;
					int endIndex = backData.indexOf("</>", startIndex);
					String line = backData.substring(startIndex, endIndex);
					result.Qualifications.add(line);
					CSCSQualification qualification = new CSCSQualification(line, null);
					result.CSCSQualifications.add(qualification);
					startIndex = backData.indexOf("<Line>", endIndex);
				}

				startIndex = testData.indexOf("<Line>");

				while(startIndex != -1){
					startIndex = startIndex + 6;
					int endIndex = testData.indexOf("</>", startIndex);
					String line = testData.substring(startIndex, endIndex);
					result.Tests.add(line);
					CSCSTest test = new CSCSTest(line);
					result.CSCSTests.add(test);
					startIndex = testData.indexOf("<Line>", endIndex);
				}

			}

			if (cardData.PrimaryApplet.PhotoDataList.get(0) != null) {
				result.PhotoData = cardData.PrimaryApplet.PhotoDataList.get(0).Data;
				// BitmapFactory returns null for bytes it cannot decode, which leaves Photo null
				// while PhotoData keeps the raw bytes.
				result.Photo = BitmapFactory.decodeByteArray(result.PhotoData, 0, result.PhotoData.length);
			}
		}

		return result;
	}

	/**
	 * Returns a fresh parse's primary qualifications, then its tests, then any SkillSight
	 * qualifications, in that order.
	 */
	public List GetQualificationData(CardData data) {
		List result = new ArrayList();
		
		CSCSCardInfo cardData = (CSCSCardInfo) this.GetCardInfo(data);
		
		for(CSCSQualification qualification:(List<CSCSQualification>) cardData.CSCSQualifications){
			result.add(qualification);
		}
		
		for(CSCSTest test:(List<CSCSTest>) cardData.CSCSTests){
			result.add(test);
		}
		
		// When SkillSightAccess cannot be loaded, ClassNotFoundException skips all secondary
		// parsing and only the primary entries are returned.
		try{
			// see if the class with the SkillsSight implementation is present
			Class.forName ( "rpl.android.smartcard.metadata.skillsight.SkillSightAccess" );
		
			for(AppletData theData:data.SecondaryApplets){
				if(Arrays.equals(theData.AID, skillSightAid)){
					if (theData.XmlDataList.get(0) != null) {
						// Same hex-to-text steps as for the primary XML, after which the text is
						// handed to SkillSightXMLPullParserHandler as UTF-8 bytes.
						String xmlData = HexHelpers.BytesToString(theData.XmlDataList.get(0).Data).replace(" ","");
				
						xmlData = HexHelpers.ConvertHexStringToAscii(xmlData);
						
						ByteArrayInputStream stream = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
						
						SkillSightXMLPullParserHandler parser = new SkillSightXMLPullParserHandler();
				
						List parsedData = parser.parse(stream);
							
						for(SkillSightQualification qualification:(List<SkillSightQualification>) parsedData){
							result.add(qualification);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch ( ClassNotFoundException e ) {
		}
		
		
		return result;
	}

	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Writes two uppercase digits per byte, high nibble first, so the output is twice the input
	 * length. Byte -1 masks to 255 and gives "FF", and byte 10 gives "0A".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	/**
	 * Builds the string map used to render the card from a fresh GetCardInfo parse. The photo,
	 * logo and qualification keys are added only when there is data for them.
	 */
	public HashMap GetRenderData(CardData data) {

		HashMap result = new HashMap();

		CSCSCardInfo cardData = (CSCSCardInfo) this.GetCardInfo(data);

		result.put("printdate", cardData.PrintDate);
		result.put("top", cardData.Top.toUpperCase());
		// Unlike GetFullName, this does not skip blank parts, so Title "T", a blank Initial and
		// Surname "S" give "T  S" with two spaces.
		result.put("fullname", cardData.Title + ' ' + cardData.Initial + ' ' + cardData.Surname);
		result.put("regno", cardData.CSCSRegNo);
		result.put("colour", cardData.Colour);
		result.put("bottom", cardData.Bottom);
		result.put("expirydatemonthyear", cardData.ExpiryDate);

		if(cardData.PhotoData != null && cardData.PhotoData.length > 0){
			result.put("photo", bytesToHex( cardData.PhotoData) );
		}

		result.put("scheme", cardData.Scheme);
		result.put("foil", cardData.Foil);

		if(StringUtils.isBlank(cardData.LogoID)==false){
			result.put("logo",cardData.LogoID);
		}

		if(cardData.Qualifications != null && cardData.Qualifications.size()>0){
			StringBuilder descriptionArray = new StringBuilder();
			StringBuilder expiryDateArray = new StringBuilder();

			descriptionArray.append("[");
			expiryDateArray.append("[");
			Iterator <String>qualifications = cardData.Qualifications.iterator();

			while(qualifications.hasNext()){
				String item = qualifications.next();

				// Each raw line is split at a literal "|", so lines "Q1|E1" and "Q2" give
				// [{Q1}{Q2}] and [{E1}{}]. A line with three or more parts keeps its whole text as
				// the description. split drops trailing empty parts, so "Q3|" counts as one part.
				String[] itemValues = item.split( Pattern.quote("|") );

				if(itemValues.length == 2){
					descriptionArray.append("{");
					descriptionArray.append(itemValues[0]);
					descriptionArray.append("}");

					expiryDateArray.append("{");
					expiryDateArray.append(itemValues[1]);
					expiryDateArray.append("}");
				}else{
					descriptionArray.append("{");
					descriptionArray.append(itemValues.length==1?itemValues[0]:item);
					descriptionArray.append("}");
					expiryDateArray.append("{");
					expiryDateArray.append("}");
				}
			}

			descriptionArray.append("]");
			expiryDateArray.append("]");

			result.put("qualificationslist",descriptionArray.toString());
			result.put("qualificationsexpirylist",expiryDateArray.toString());
		}

		// Expired ?
		Date now = new Date();
		boolean parsed = false;
		Date expiryDate = null;

		// Uses the same month-end rule as CSCSCardInfo.HasExpired. A date matching neither format
		// leaves expiryDate null, and the card is then not reported expired.
		SimpleDateFormat f = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
		try {
			expiryDate = f.parse(cardData.ExpiryDate);
			parsed = true;
		}catch(Exception e){	

		}

		if (parsed == false) {
			f = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
			try {
				expiryDate = f.parse(cardData.ExpiryDate);
				parsed = true;
			}catch(Exception e){	

			}
		}

		if(parsed==true){
			Calendar c = Calendar.getInstance();
			c.setTime(expiryDate);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.MONTH, 1);
			expiryDate = c.getTime();
		}

		// A non-blank CancelledDate wins over the expiry check, so a cancelled card always reports
		// expired "0".
		if(StringUtils.isBlank(cardData.CancelledDate)==false){
			result.put("cancelled", "1");
			result.put("expired", "0");
		}else{
			result.put("cancelled", "0");

			if(expiryDate != null){
				if(now.after( expiryDate)){
					result.put("expired", "1");
				}else{
					result.put("expired", "0");
				}
			}else{
				result.put("expired", "0");
			}
		}

		result.put("inexpirygraceperiod", "0");
		result.put("env", cardData.Env);

		return result;
	}

	/**
	 * The primary applet has one photo store with ID 1 and one XML store with ID 0, each of length
	 * 2048, and its session and MAC keys come from CSCSKeyMangler.
	 */
	public AppletMetadata PrimaryAppletMetadata() {
		AppletMetadata primaryApplet = new AppletMetadata();

		primaryApplet.Name = "CSCS Data";
		primaryApplet.AID = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x75, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x02, (byte) 0x01 };
		primaryApplet.SessionTDESKey = CSCSKeyMangler.GetSessionTDESKey();
		primaryApplet.MACTDesKey = CSCSKeyMangler.GetMACTDESKey();

		primaryApplet.PhotoDataStores = new ArrayList();

		DataStoreMetadata photoDataStore = new DataStoreMetadata();

		photoDataStore.ID = 1;
		photoDataStore.Length = 2048;
		primaryApplet.PhotoDataStores.add(photoDataStore);

		primaryApplet.XmlDataStores = new ArrayList();
		
		DataStoreMetadata xmlDataStore = new DataStoreMetadata();
		xmlDataStore.ID = 0;
		xmlDataStore.Length = 2048;
		primaryApplet.XmlDataStores.add(xmlDataStore);

		return primaryApplet;
	}

	/**
	 * Returns an empty list when SkillSightAccess cannot be loaded. Otherwise it returns one
	 * applet with skillSightAid and the same store layout and keys as the primary applet.
	 */
	public List SecondaryAppletMetadata() {
		List result = new ArrayList();
		
		try{
			// see if the class with the SkillsSight implementation is present
			Class.forName ( "rpl.android.smartcard.metadata.skillsight.SkillSightAccess" );

			AppletMetadata secondaryApplet = new AppletMetadata();

			secondaryApplet.Name = "SkillSight";
			secondaryApplet.AID = skillSightAid;
			secondaryApplet.SessionTDESKey = CSCSKeyMangler.GetSessionTDESKey();
			secondaryApplet.MACTDesKey = CSCSKeyMangler.GetMACTDESKey();

			secondaryApplet.PhotoDataStores = new ArrayList();

			DataStoreMetadata photoDataStore = new DataStoreMetadata();

			photoDataStore.ID = 1;
			photoDataStore.Length = 2048;
			secondaryApplet.PhotoDataStores.add(photoDataStore);

			secondaryApplet.XmlDataStores = new ArrayList();
			
			DataStoreMetadata xmlDataStore = new DataStoreMetadata();
			xmlDataStore.ID = 0;
			xmlDataStore.Length = 2048;
			secondaryApplet.XmlDataStores.add(xmlDataStore);

			result.add(secondaryApplet);
		} catch ( ClassNotFoundException e ) {
		}
		
		return result;
	}

	/**
	 * This applet has a shorter AID than the others, a single XML store with ID 1 and length
	 * 20048, and an empty but non-null photo store list.
	 */
	public AppletMetadata ThirdPartyAppletMetadata() {
		AppletMetadata thirdPartyApplet = new AppletMetadata();

		thirdPartyApplet.Name = "ThirdParty";
		thirdPartyApplet.AID = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x75, (byte) 0x00, (byte) 0x01 };

		thirdPartyApplet.SessionTDESKey = CSCSKeyMangler.GetSessionTDESKey();
		thirdPartyApplet.MACTDesKey = CSCSKeyMangler.GetMACTDESKey();

		thirdPartyApplet.XmlDataStores = new ArrayList();

		DataStoreMetadata xmlDataStore = new DataStoreMetadata();

		xmlDataStore.ID = 1;
		xmlDataStore.Length = 20048;
		thirdPartyApplet.XmlDataStores.add(xmlDataStore);
		thirdPartyApplet.PhotoDataStores = new ArrayList();

		return thirdPartyApplet;
	}
}
