package co.brivatro.simeio.host;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import standin.CscsCard;

/**
 * The device's NFC reader: a tag it makes for a stand-in CSCS card carries the card's
 * registration number as its id, and the IsoDep connection to that tag talks to the card.
 */
@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {
    private CscsCard card;

    /** The tag a card gives when it is held to the reader. */
    public static Tag tagOf(CscsCard card) {
        return Tag.createMockTag(card.regNo.getBytes(StandardCharsets.US_ASCII),
                new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP}, new android.os.Bundle[]{new android.os.Bundle(), new android.os.Bundle()}, 0L);
    }

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        super.__constructor__(tag);
        card = AppHost.card(new String(tag.getId(), StandardCharsets.US_ASCII));
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        if (card == null) {
            return super.transceive(data);
        }
        return card.transceive(data);
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        return card == null ? null : card.historicalBytes();
    }
}
