/*
 * Lists getter and setter pairs for the persisted fields of a scheme configuration record. Most of
 * the fields are strings, alongside an int card scheme type and two booleans. Code that casts an
 * object to this interface reads and writes its fields through these pairs.
 */
package io.realm;

public interface uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeConfigRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$short_name();
    public void realmSet$short_name(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$virtualReadMetadataJSON();
    public void realmSet$virtualReadMetadataJSON(String value);
    public String realmGet$physicalReadMetadataJSON();
    public void realmSet$physicalReadMetadataJSON(String value);
    public String realmGet$staticQRRegex();
    public void realmSet$staticQRRegex(String value);
    public String realmGet$dataSchemaJSON();
    public void realmSet$dataSchemaJSON(String value);
    public String realmGet$resolver();
    public void realmSet$resolver(String value);
    public String realmGet$logo();
    public void realmSet$logo(String value);
    public String realmGet$logoThumbnail();
    public void realmSet$logoThumbnail(String value);
    /**
     * Declared as a primitive int, so unlike the String fields it cannot hold null.
     */
    public int realmGet$cardSchemeType();
    public void realmSet$cardSchemeType(int value);
    public String realmGet$fullSchemeConfigJSON();
    public void realmSet$fullSchemeConfigJSON(String value);
    public String realmGet$dataEndpoint();
    public void realmSet$dataEndpoint(String value);
    public String realmGet$memberIdentifierRegex();
    public void realmSet$memberIdentifierRegex(String value);
    public String realmGet$dateLastUpdated();
    public void realmSet$dateLastUpdated(String value);
    public String realmGet$renderItemsJSON();
    public void realmSet$renderItemsJSON(String value);
    public String realmGet$integrations();
    public void realmSet$integrations(String value);
    /**
     * Both flags are primitive booleans, so each always has a value.
     */
    public boolean realmGet$isSearchable();
    public void realmSet$isSearchable(boolean value);
    public boolean realmGet$isHidden();
    public void realmSet$isHidden(boolean value);
    public String realmGet$supportTelephoneNumber();
    public void realmSet$supportTelephoneNumber(String value);
}
