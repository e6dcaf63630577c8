/*
 * Reads a card end to end. An NFC intent carries a tag for the card AppHost holds as CS100200, and
 * SmartCardAPI.ReadCard runs the read as a task and hands the result to onPostExecute. The test
 * waits for that result, then checks the raw CardData and the CSCSCardInfo that CSCSMetadata
 * parses from it.
 */
package rpl.android.smartcard.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import co.brivatro.simeio.host.AppHost;
import co.brivatro.simeio.host.CardIsoDep;
import rpl.android.smartcard.api.async.ReadCardTask;
import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskParams;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.communication.api.CardData;
import rpl.android.smartcard.interfaces.ITaskProgress;
import rpl.android.smartcard.metadata.cscs.CSCSCardInfo;
import rpl.android.smartcard.metadata.cscs.CSCSMetadata;

@RunWith(RobolectricTestRunner.class)
public class CardReadTest {
    @Test
    public void aCscsCardIsReadOverItsSecureChannel() {
        // tagOf puts the registration number in the tag id; CardIsoDep's constructor looks the
        // card up by that id, so transceive reaches this card.
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.tagOf(AppHost.card("CS100200")));
        // A one-element array lets the anonymous callback hand back the result, since it can only
        // capture final locals.
        final AsyncTaskResult<?>[] read = new AsyncTaskResult<?>[1];
        new SmartCardAPI(RuntimeEnvironment.getApplication()).ReadCard(new ReadCardTask.IReadCardTaskEvents() {
            @Override
            public void onPostExecute(AsyncTaskResult<ReadCardTaskResult> result) {
                read[0] = result;
            }

            @Override
            public void onProgressUpdate(ITaskProgress... progress) {
            }
        }, new ReadCardTaskParams(tag, new CSCSMetadata(), null));
        // The read is asynchronous, so the assertions wait until the callback has stored a result,
        // and the test fails if the 10000 limit passes first.
        assertTrue(AppHost.waitFor(() -> read[0] != null, 10000));

        CardData card = ((ReadCardTaskResult) read[0].getResult()).CardData;
        assertNotNull(card.PrimaryApplet);
        assertEquals("43533130" + "43533130303230300000" + "0000", card.Serial);
        assertEquals(Long.valueOf(1768480200000L), card.LastUpdated);
        // The ATR stored by the read passes CSCSMetadata's own card check.
        assertTrue(new CSCSMetadata().CanReadCard(card.ATR));
        assertEquals("CSCS Data", new String(card.PrimaryApplet.AppletName));

        CSCSCardInfo info = (CSCSCardInfo) new CSCSMetadata().GetCardInfo(card);
        assertEquals("CS100200", info.CSCSRegNo);
        assertEquals("Ms E Evans", info.GetFullName());
        assertEquals("Dec 2030", info.ExpiryDate);
        // A card with no cancellation gives an empty string, not null.
        assertEquals("", info.CancelledDate);
        // Each qualification is its description and its expiry joined by |.
        assertEquals(Arrays.asList("Electrical Installation|Dec 2030", "Working at Height|Jun 2029"), info.Qualifications);
        assertEquals(1, info.Tests.size());
        assertEquals(60, info.Photo.getWidth());
    }
}
