/*
 * Stores one scheme configuration as a Realm object, filled either by the copying constructor from
 * a SchemeConfigDTO or field by field through setters after the empty constructor. The copying
 * constructor lowercases the id and turns an empty virtual read metadata string into null. It
 * copies each other value it reads from the DTO unchanged. The JSON strings are kept unparsed, so
 * readers must decode them. cardSchemeType is never filled from the DTO and stays 0 until
 * setCardSchemeType is called.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeConfigDTO;

public class RealmSchemeConfig extends RealmObject {

    /**
     * Primary key; because the copying constructor lowercases it, DTO ids that differ only in
     * letter case map to the same stored key.
     */
    @PrimaryKey
    @Required
    private String id;

    @Required
    private String name;

    private String short_name;

    private String description;

    private String memberIdentifierRegex;

    private String logo;

    private String logoThumbnail;

    private String dataEndpoint;

    private String supportTelephoneNumber;

    /**
     * This field and staticQRRegex have no setters, so an object built with the empty constructor
     * keeps false and null here.
     */
    private boolean isSearchable;

    @Required
    private String fullSchemeConfigJSON;

    @Required
    private String renderItemsJSON;

    private boolean isHidden;

    private String resolver;

    private String physicalReadMetadataJSON;

    private String virtualReadMetadataJSON;

    private String dataSchemaJSON;

    private String integrations;

    private String dateLastUpdated;

    /**
     * Defaults to 0, since neither constructor assigns it.
     */
    private int cardSchemeType;

    private String staticQRRegex;

    /**
     * Realm needs a public no-argument constructor to create instances when reading them back.
     */
    public RealmSchemeConfig() {
    }

    public RealmSchemeConfig(SchemeConfigDTO schemeConfigDTO) {
        // toLowerCase uses the default locale and throws NullPointerException on a null DTO id;
        // e.g. "Scheme-A" is stored as "scheme-a", so lookups by id must use the lowercased form.
        this.setId(schemeConfigDTO.id.toLowerCase());
        this.setName(schemeConfigDTO.name);
        this.setShort_name(schemeConfigDTO.short_name);
        this.setDescription(schemeConfigDTO.description);
        this.setLogo(schemeConfigDTO.logo);
        this.setLogoThumbnail(schemeConfigDTO.logoThumbnail);
        this.setSupportTelephoneNumber(schemeConfigDTO.supportTelephoneNumber);
        this.setDataEndpoint(schemeConfigDTO.dataEndpoint);
        this.setDateLastUpdated(schemeConfigDTO.dateLastUpdated);
        this.setFullSchemeConfigJSON(schemeConfigDTO.schemeConfigurationJSON);
        this.setRenderItemsJSON(schemeConfigDTO.renderItemsJSON);
        this.setPhysicalReadMetadataJSON(schemeConfigDTO.physicalReadMetadataJSON);
        // An empty virtual read metadata string is stored as null
        this.setVirtualReadMetadataJSON(schemeConfigDTO.virtualReadMetadataJSON == null || schemeConfigDTO.virtualReadMetadataJSON.length() == 0 ? null : schemeConfigDTO.virtualReadMetadataJSON);
        this.setResolver(schemeConfigDTO.resolver);
        this.setMemberIdentifierRegex(schemeConfigDTO.memberIdentifierRegex);
        this.setHidden(schemeConfigDTO.isHidden);
        this.setDataSchemaJSON(schemeConfigDTO.dataSchemaJSON);
        // The DTO's integrationsAsStringList is already a String and is stored as given.
        this.setIntegrations(schemeConfigDTO.integrationsAsStringList);
        // Assigned straight to the fields because the class has no setters for staticQRRegex or
        // isSearchable.
        this.staticQRRegex = schemeConfigDTO.staticQRRegex;
        this.isSearchable = schemeConfigDTO.isSearchable;
    }

    public String getStaticQRRegex() {
        return staticQRRegex;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getDataEndpoint() {
        return dataEndpoint;
    }

    public void setDataEndpoint(String dataEndpoint) {
        this.dataEndpoint = dataEndpoint;
    }

    public String getDataSchemaJSON() {
        return dataSchemaJSON;
    }

    public void setDataSchemaJSON(String dataSchemaJSON) {
        this.dataSchemaJSON = dataSchemaJSON;
    }

    public String getIntegrations() {
        return integrations;
    }

    public void setIntegrations(String integrations) {
        this.integrations = integrations;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public String getResolver() {
        return resolver;
    }

    public void setResolver(String resolver) {
        this.resolver = resolver;
    }

    public String getMemberIdentifierRegex() {
        return memberIdentifierRegex;
    }

    public void setMemberIdentifierRegex(String memberIdentifierRegex) {
        this.memberIdentifierRegex = memberIdentifierRegex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogoThumbnail() {
        return logoThumbnail;
    }

    public void setLogoThumbnail(String logoThumbnail) {
        this.logoThumbnail = logoThumbnail;
    }

    public String getDateLastUpdated() {
        return dateLastUpdated;
    }

    public void setDateLastUpdated(String dateLastUpdated) {
        this.dateLastUpdated = dateLastUpdated;
    }

    /**
     * Returns 0 unless setCardSchemeType was called, because the DTO constructor leaves this field
     * unset.
     */
    public int getCardSchemeType() {
        return cardSchemeType;
    }

    public void setCardSchemeType(int cardSchemeType) {
        this.cardSchemeType = cardSchemeType;
    }

    public String getFullSchemeConfigJSON() {
        return fullSchemeConfigJSON;
    }

    public void setFullSchemeConfigJSON(String fullSchemeConfigJSON) {
        this.fullSchemeConfigJSON = fullSchemeConfigJSON;
    }

    public String getRenderItemsJSON() {
        return renderItemsJSON;
    }

    public void setRenderItemsJSON(String renderItemsJSON) {
        this.renderItemsJSON = renderItemsJSON;
    }

    public String getPhysicalReadMetadataJSON() {
        return physicalReadMetadataJSON;
    }

    public void setPhysicalReadMetadataJSON(String physicalReadMetadataJSON) {
        this.physicalReadMetadataJSON = physicalReadMetadataJSON;
    }

    public String getVirtualReadMetadataJSON() {
        return virtualReadMetadataJSON;
    }

    public void setVirtualReadMetadataJSON(String virtualReadMetadataJSON) {
        this.virtualReadMetadataJSON = virtualReadMetadataJSON;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSupportTelephoneNumber() {
        return supportTelephoneNumber;
    }

    public void setSupportTelephoneNumber(String supportTelephoneNumber) {
        this.supportTelephoneNumber = supportTelephoneNumber;
    }

    /**
     * Read-only here: the value can only come from the DTO constructor.
     */
    public boolean isSearchable() { return isSearchable; }
}
