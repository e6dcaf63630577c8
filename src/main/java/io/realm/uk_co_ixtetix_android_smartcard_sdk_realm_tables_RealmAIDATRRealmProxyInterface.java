/*
 * Accessors for aid, atr and weighting that the proxy implements and its static copy code calls
 * through casts.
 */
package io.realm;

public interface uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface {
    public String realmGet$aid();
    public void realmSet$aid(String value);
    public String realmGet$atr();
    public void realmSet$atr(String value);
    public int realmGet$weighting();
    public void realmSet$weighting(int value);
}
