/*
 * Tests how CSCSMetadata reads a card whose primary applet holds a tagged text record and a photo.
 * GetCardInfo gives a CSCSCardInfo, GetRenderData gives a map of string fields for display, and
 * CanReadCard chooses cards by their ATR bytes. Expiry and cancellation flags are checked both
 * under the default locale and under French.
 */
package rpl.android.smartcard.metadata.cscs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rpl.android.smartcard.communication.api.AppletData;
import rpl.android.smartcard.communication.api.CardData;
import rpl.android.smartcard.communication.api.DataStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSCSMetadataTest {
    /**
     * Builds a card with the given expiry and cancellation dates. Tags close with </>, and each
     * Back line is a qualification written either as description|expiry or as just a description.
     * The photo store holds the bytes 1, 2, 3.
     */
    private static CardData card(String expiry, String cancelled) {
        String xml = "<RegNo>CS100200</><Title>MR</><Initial>J</><Surname>SMITH</><ExpiryDate>" + expiry
                + "</><CancelledDate>" + cancelled + "</><Colour>Gold</><Scheme>CSCS</><Type>Supervisor</>"
                + "<Top>gold card</><Bottom>Site Supervisor</>"
                + "<Back><Line>Working at height|Mar 2099</><Line>First aid</></Back>"
                + "<Tests><Line>HS&amp;E 2020</></Tests>";
        CardData data = new CardData();
        data.Serial = "4790512345";
        data.PrimaryApplet = new AppletData();
        data.PrimaryApplet.XmlDataList = new ArrayList<>();
        data.PrimaryApplet.XmlDataList.add(new DataStore(0, xml.getBytes(StandardCharsets.US_ASCII)));
        data.PrimaryApplet.PhotoDataList = new ArrayList<>();
        data.PrimaryApplet.PhotoDataList.add(new DataStore(1, new byte[] {1, 2, 3}));
        return data;
    }

    @Test
    public void cardXmlIsParsedIntoCardInfo() {
        CSCSCardInfo info = (CSCSCardInfo) new CSCSMetadata().GetCardInfo(card("Mar 2099", ""));

        assertEquals("CS100200", info.GetCardNo());
        // Title, initial and surname are joined with single spaces.
        assertEquals("MR J SMITH", info.GetFullName());
        assertEquals("Supervisor", info.Type);
        // The serial comes from CardData.Serial, not from the text record.
        assertEquals("4790512345", info.GetSerial());
        assertEquals(2, info.Qualifications.size());
        assertEquals("Working at height", ((CSCSQualification) info.CSCSQualifications.get(0)).Description);
        // A Back line is split at | into Description and ExpiryDate.
        assertEquals("Mar 2099", ((CSCSQualification) info.CSCSQualifications.get(0)).ExpiryDate);
        assertEquals(1, info.Tests.size());
        assertFalse(info.HasExpired());
        // Jan 2001 is past, so the same card with that expiry has expired.
        assertTrue(((CSCSCardInfo) new CSCSMetadata().GetCardInfo(card("Jan 2001", ""))).HasExpired());
    }

    @Test
    public void renderDataFlagsExpiredAndCancelledCards() {
        HashMap valid = new CSCSMetadata().GetRenderData(card("Mar 2099", ""));
        assertEquals("0", valid.get("expired"));
        // Each list is rendered as [ then one {item} per qualification then ], and the line
        // without an expiry gives empty braces in the expiry list.
        assertEquals("[{Working at height}{First aid}]", valid.get("qualificationslist"));
        assertEquals("[{Mar 2099}{}]", valid.get("qualificationsexpirylist"));
        // The photo goes out as two hex digits per byte.
        assertEquals("010203", valid.get("photo"));

        assertEquals("1", new CSCSMetadata().GetRenderData(card("Jan 2001", "")).get("expired"));
        // The card's English month names are read whatever the device's language.
        Locale deviceLocale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            // Under French the flag still reads 1, so Jan is parsed as English.
            assertEquals("1", new CSCSMetadata().GetRenderData(card("Jan 2001", "")).get("expired"));
            assertTrue(((CSCSCardInfo) new CSCSMetadata().GetCardInfo(card("Jan 2001", ""))).HasExpired());
        } finally {
            Locale.setDefault(deviceLocale);
        }

        HashMap cancelled = new CSCSMetadata().GetRenderData(card("Jan 2001", "05 May 2010"));
        assertEquals("1", cancelled.get("cancelled"));
        // A cancelled card shows expired as 0 even though its expiry is in 2001, so cancellation
        // takes the place of the expiry flag.
        assertEquals("0", cancelled.get("expired"));
    }

    @Test
    public void onlyCscsCardsAreTaken() {
        byte[] cscs = "\u0081CSCS card".getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(new CSCSMetadata().CanReadCard(cscs));
        assertFalse(new CSCSMetadata().CanReadCard("\u0081other".getBytes(StandardCharsets.ISO_8859_1)));
        // CSCSSyncHost accepts the same ATR.
        assertTrue(new CSCSSyncHost("http://127.0.0.1", "token").CanSyncCard(cscs));
    }
}
