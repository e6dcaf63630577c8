/*
 * Persistent Realm table holding one row per aid, each pairing that aid with an atr string and an
 * integer weighting.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmAIDATR extends RealmObject {

    /**
     * Primary key: copyToRealm fails on a second row with the same aid, while copyToRealmOrUpdate
     * overwrites the existing row's atr and weighting.
     */
    @PrimaryKey
    @Required
    private String aid;

    @Required
    private String atr;

    /**
     * Reads 0 when built with the no-arg constructor and never set.
     */
    private int weighting;

    public RealmAIDATR() {
    }

    public RealmAIDATR(String aid, String atr, int weighting) {
        this.aid = aid;
        this.atr = atr;
        this.weighting = weighting;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAtr() {
        return atr;
    }

    public void setAtr(String atr) {
        this.atr = atr;
    }

    public int getWeighting() {
        return weighting;
    }

    public void setWeighting(int weighting) {
        this.weighting = weighting;
    }
}
