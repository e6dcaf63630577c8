/*
 * Stores one ATR historic-bytes pattern with its weighting and the scheme it belongs to; with no
 * primary key, duplicate rows are kept.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.tables;

import io.realm.RealmObject;
import io.realm.annotations.Required;

import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeATRDTO;

public class RealmSchemeATR extends RealmObject {

    private int weighting;

    @Required
    private String historicBytes;

    @Required
    private String schemeId;

    public RealmSchemeATR(SchemeATRDTO atrdto) {
        this.historicBytes = atrdto.historicBytes;
        this.weighting = atrdto.weighting;
    }

    public RealmSchemeATR() {
    }

    public int getWeighting() {
        return weighting;
    }

    public void setWeighting(int weighting) {
        this.weighting = weighting;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public String getHistoricBytes() {
        return historicBytes;
    }

    public void setHistoricBytes(String historicBytes) {
        this.historicBytes = historicBytes;
    }
}
