/*
 * Registers the SDK's seven Realm table classes as one module, so a Realm configuration given this
 * module uses exactly these tables as its schema.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.modules;

import io.realm.annotations.RealmModule;

import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmIntegrationConfig;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmRenderImage;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSchemeATR;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSchemeConfig;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSyncStatus;

/**
 * library = true is the Realm setting for a module shipped inside a library, which then depends on
 * modules being listed explicitly.
 */
@RealmModule(classes = {RealmSDKConfig.class, RealmRenderImage.class, RealmSyncStatus.class, RealmSchemeConfig.class, RealmIntegrationConfig.class, RealmSchemeATR.class, RealmAIDATR.class}, library = true)
public class SDKRealmModule {
}
