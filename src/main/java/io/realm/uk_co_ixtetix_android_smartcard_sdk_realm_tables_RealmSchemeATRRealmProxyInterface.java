/*
 * Declares the accessors that the RealmSchemeATR proxy implements and that other code casts to
 * when it reads or writes the three persisted fields.
 */
package io.realm;

public interface uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface {
    public String realmGet$historicBytes();
    public void realmSet$historicBytes(String value);
    public int realmGet$weighting();
    public void realmSet$weighting(int value);
    public String realmGet$schemeId();
    public void realmSet$schemeId(String value);
}
