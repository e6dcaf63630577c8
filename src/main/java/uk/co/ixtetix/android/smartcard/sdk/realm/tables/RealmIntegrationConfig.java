/*
 * Stores one integration configuration as a Realm row, built either by copying an
 * IntegrationConfigDTO or field by field through the setters. The row is keyed by id, which the
 * DTO constructor lower-cases. The descriptive, logo and JSON fields are held as plain strings,
 * with no parsing or validation here.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import uk.co.ixtetix.android.smartcard.sdk.models.dto.IntegrationConfigDTO;

public class RealmIntegrationConfig extends RealmObject {

    /**
     * Primary key, so each id has at most one row; the primary key of an object already managed by
     * Realm cannot be changed through setId.
     */
    @PrimaryKey
    @Required
    private String id;

    @Required
    private String name;

    private String description;

    private String logo;
    private String logoThumbnail;

    private String supportTelephoneNumber;
    private String dateLastUpdated;
    private String physicalReadMetadataJSON;
    private String dataSchemaJSON;

    /**
     * Required: a DTO whose fullIntegrationConfigJSON is null yields an object that Realm rejects
     * when it is stored, unlike the nullable JSON fields above.
     */
    @Required
    private String fullIntegrationConfigJSON;

    /**
     * Copies every DTO field by reference; dto and dto.id must be non-null, or this throws
     * NullPointerException.
     */
    public RealmIntegrationConfig(IntegrationConfigDTO dto) {
        // Lower-casing makes "ABC" and "abc" the same key, so queries by id must lower-case too;
        // setId below stores its argument unchanged.
        this.id = dto.id.toLowerCase();

        this.name = dto.name;
        this.description = dto.description;
        this.logo = dto.logo;
        this.logoThumbnail = dto.logoThumbnail;
        this.supportTelephoneNumber = dto.supportTelephoneNumber;
        this.dateLastUpdated = dto.dateLastUpdated;
        this.physicalReadMetadataJSON = dto.physicalReadMetadataJSON;
        this.dataSchemaJSON = dto.dataSchemaJSON;
        this.fullIntegrationConfigJSON = dto.fullIntegrationConfigJSON;
    }

    /**
     * Realm needs a public no-argument constructor to create managed proxies when it reads rows
     * back.
     */
    public RealmIntegrationConfig() {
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

    public String getDateLastUpdated() {
        return dateLastUpdated;
    }

    public void setDateLastUpdated(String dateLastUpdated) {
        this.dateLastUpdated = dateLastUpdated;
    }

    public String getPhysicalReadMetadataJSON() {
        return physicalReadMetadataJSON;
    }

    public void setPhysicalReadMetadataJSON(String physicalReadMetadataJSON) {
        this.physicalReadMetadataJSON = physicalReadMetadataJSON;
    }

    public String getDataSchemaJSON() {
        return dataSchemaJSON;
    }

    public void setDataSchemaJSON(String dataSchemaJSON) {
        this.dataSchemaJSON = dataSchemaJSON;
    }

    public String getFullIntegrationConfigJSON() {
        return fullIntegrationConfigJSON;
    }

    public void setFullIntegrationConfigJSON(String fullIntegrationConfigJSON) {
        this.fullIntegrationConfigJSON = fullIntegrationConfigJSON;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogoThumbnail() {
        return logoThumbnail;
    }

    public void setLogoThumbnail(String logoThumbnail) {
        this.logoThumbnail = logoThumbnail;
    }

    public String getSupportTelephoneNumber() {
        return supportTelephoneNumber;
    }

    public void setSupportTelephoneNumber(String supportTelephoneNumber) {
        this.supportTelephoneNumber = supportTelephoneNumber;
    }
}
