/*
 * Refreshes locally stored scheme data from the management service, but only when the device is
 * online. SchemeManager runs its base render image sync and its scheme configuration sync at the
 * same time on io threads. Their two Boolean results are zipped into one, and success is delivered
 * only when both are TRUE. Any other pair fails with SERVER_ERROR, and an exception from either
 * sync goes to handleError.
 */
package uk.co.ixtetix.android.smartcard.sdk;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import uk.co.ixtetix.android.smartcard.sdk.client.ISmartcardClientEventHandler;
import uk.co.ixtetix.android.smartcard.sdk.client.UpdateSchemeConfigTaskResult;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType;
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers;
import uk.co.ixtetix.android.smartcard.sdk.implementation.SchemeManager;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IManagementService;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager;

class UpdateSchemesTask extends SmartcardTask<UpdateSchemeConfigTaskResult> {
    private final String logTag = this.getClass().getSimpleName();
    private final IRealmManager realmManager;
    private Context context;
    private IManagementService managementService;

    public UpdateSchemesTask(Context context, ISmartcardClientEventHandler eventHandler, IManagementService managementService, HashMap<String, String> auditProperties, IRealmManager realmManager) {
        super(eventHandler, auditProperties);
        this.context = context;
        this.managementService = managementService;
        this.realmManager = realmManager;
    }

    public void startUpdate() {
        // The connectivity check runs before SchemeManager is created, so nothing is scheduled
        // when offline.
        if (Helpers.isOffline(context)) {
            fail(enumSmartcardClientErrorType.OFFLINE, "Unable to check for updates when the device is offline.");
            return;
        }

        // Process render images and scheme config updates. They do not need to occur sequentially.
        SchemeManager schemeManager = new SchemeManager(this.managementService, realmManager);
        // Each Single gets its own io subscription, so both syncs run in parallel and zip waits
        // for both values.
        Single<Boolean> syncBaseRenderImages = Single.fromCallable(schemeManager::syncBaseRenderImages).subscribeOn(Schedulers.io());
        Single<Boolean> syncSchemeConfigurations = Single.fromCallable(schemeManager::syncSchemeConfigurations).subscribeOn(Schedulers.io());

        // If either sync throws, zip errors out, the other result is discarded and handleError
        // runs.
        Single.zip(syncBaseRenderImages, syncSchemeConfigurations, UpdateSchemesTask::bothSucceeded)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onUpdateComplete, this::handleError);
    }

    private static Boolean bothSucceeded(Boolean result1, Boolean result2) throws Exception {
        // Only (TRUE, TRUE) yields true; for example (TRUE, FALSE) gives false, which
        // onUpdateComplete reports as SERVER_ERROR.
        return result1 == Boolean.TRUE && result2 == Boolean.TRUE;
    }

    private void handleError(Throwable cause) {
        // Unlike the render task, the failure carries a null result.
        failWithResult(null, "Unexpected exception while updates schemes. See inner cause.", cause);
    }

    private void onUpdateComplete(Boolean result) {
        if (result != Boolean.TRUE) {
            fail(enumSmartcardClientErrorType.SERVER_ERROR, "Unable to update the schemes.");
            return;
        }
        deliverResult(new UpdateSchemeConfigTaskResult());
    }
}
