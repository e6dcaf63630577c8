package uk.co.ixtetix.android.smartcard.sdk

import android.annotation.SuppressLint
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.co.ixtetix.android.smartcard.sdk.client.GetValidatedCardDataTaskResult
import uk.co.ixtetix.android.smartcard.sdk.client.ISmartcardClientEventHandler
import uk.co.ixtetix.android.smartcard.sdk.client.ValidateCardTaskResult
import uk.co.ixtetix.android.smartcard.sdk.common.CardData
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IManagementService
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetValidatedCardDataResponse
import java.net.HttpURLConnection
import java.util.HashMap

internal class GetValidatedCardDataHandler(clientDelegate: ISmartcardClientEventHandler<GetValidatedCardDataTaskResult>,
                                           private val managementService: IManagementService,
                                           configOptions: HashMap<String, String>?,
                                           private val realmManager: IRealmManager) : SmartcardTask<GetValidatedCardDataTaskResult>(clientDelegate, configOptions) {

    private var startTimeMillis: Long = 0

    /**
     * The Disposable returned by subscribe is discarded, so a fetch that has started cannot be
     * cancelled from here.
     */
    @SuppressLint("CheckResult")
    fun fetchValidatedCardData(validateCardTaskResult: ValidateCardTaskResult) {

        // Both deliverResult and reportError log time elapsed since this mark, so a second call
        // before completion overwrites it.
        startTimeMillis = System.currentTimeMillis()

        // The HTTP call runs on the io scheduler, while handleResponse and reportInternalError run
        // on the main thread.
        val fn = Single.fromCallable { this.callGetValidatedCardData(validateCardTaskResult) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Any exception thrown by the service call reaches reportInternalError instead of
        // handleResponse.
        fn.subscribe(FunctionConsumer2({ this.handleResponse(it as GetValidatedCardDataResponse) }), FunctionConsumer2({ reportInternalError(it as Throwable) }))
    }

    /**
     * Handler for any exceptions arising out of execution in response fetch thread.
     *
     * @param e Caught exception which has arisen during the get card data task.
     */
    private fun reportInternalError(e: Throwable) {
        e.printStackTrace()
        logError("Exception thrown while getting card data.")
        logDebug(Helpers.getExceptionDetails(e))
        // Every unexpected exception maps to INTERNAL_ERROR; the details go to the logs and the
        // initiator only sees "Internal error."
        val err = enumSmartcardClientErrorType.INTERNAL_ERROR
        logException(null, err, "Unexpected error occurred while getting card data from the server.", e)
        reportError("Internal error.", err)
    }

    /**
     * HTTP call, run on the io scheduler.
     * @param getValidatedCardDataTaskParams validation result of the card whose data is to be retrieved
     * @return object containing response code and message (formatted if possible) from management service
     */
    private fun callGetValidatedCardData(getValidatedCardDataTaskParams: ValidateCardTaskResult): GetValidatedCardDataResponse {
        return managementService.GetValidatedCardData(getValidatedCardDataTaskParams)
    }

    /**
     * Process response from the get validated card data HTTP call. If all seems good report the card data
     * to task initiator. Else report some kind of error.
     * @param response containing HTTP code, error message or formatted data stored as a CardData model instance.
     */
    private fun handleResponse(response: GetValidatedCardDataResponse) {

        // Every non-success status ends in reportError, and the return keeps a failed response
        // from reaching deliverResult.
        if (!response.isHTTPSuccess) {

            when (response.httpCode) {
                // For 406 the trimmed server response body becomes the error message.
                HttpURLConnection.HTTP_NOT_ACCEPTABLE -> reportError(response.rawHttpResponseTrimmed, enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD)
                // 401 and 403 are reported identically.
                HttpURLConnection.HTTP_UNAUTHORIZED -> reportError("Access was denied.", enumSmartcardClientErrorType.UNAUTHORISED)
                HttpURLConnection.HTTP_FORBIDDEN -> reportError("Access was denied.", enumSmartcardClientErrorType.UNAUTHORISED)
                HttpURLConnection.HTTP_BAD_REQUEST -> reportError("API version not specified.", enumSmartcardClientErrorType.SERVER_ERROR)
                HttpURLConnection.HTTP_INTERNAL_ERROR -> reportError("An error occurred while processing the request.", enumSmartcardClientErrorType.SERVER_ERROR)
                422 -> reportError("Validation failed.", enumSmartcardClientErrorType.SERVER_ERROR)
                502 -> reportError("Cannot retrieve card data from upstream data source.", enumSmartcardClientErrorType.SERVER_ERROR)
                else -> reportError("An error occurred while processing the request [http:" + response.httpCode + "] - " + response.rawHttpResponseTrimmed + ")].", enumSmartcardClientErrorType.SERVER_ERROR)
            }
            return
        }


        val cardData = response.data

        cardData?.let {
            val schemeConfig = realmManager.getSchemeConfig(it.scheme.identifier)

            if (schemeConfig == null) { //Safety guard.
                reportError("The scheme for this card is not recognised.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_SCHEME)
                return
            }
        }

        /*
        Safety catch. With no card data and no card sync required the server gave no usable result.
         Report as yet unknown error to task initiator.
         */
        if (cardData == null && !response.isCardSyncRequired) {
            reportError("Server was unable to supply card data. Error cause was unspecified.", enumSmartcardClientErrorType.SERVER_ERROR)
        } else {
            deliverResult(cardData, response.isCardSyncRequired)
        }

    }

    /**
     * Pack up result ready for delivery to task initiator.
     * @param cardData card data retrieved from the server.
     * @param syncRequired whether the card needs to be synced.
     */
    private fun deliverResult(cardData: CardData?, syncRequired: Boolean) {
        val result = GetValidatedCardDataTaskResult(cardData, syncRequired)
        // Elapsed milliseconds, e.g. a start of 1000 and a finish of 1350 give "took: 350".
        val msg = String.format("Get data from server took: %d", System.currentTimeMillis() - startTimeMillis)
        logDebug(msg)
        notifySuccess(result)
    }

    /**
     * Report error in requested operation.
     * @param messageStr formal described error message.
     * @param err general error type.
     */
    private fun reportError(messageStr: String, err: enumSmartcardClientErrorType) {
        val msg = String.format("Get data from server took: %d", System.currentTimeMillis() - startTimeMillis)
        logDebug(msg)
        notifyError(err, messageStr)
    }

}
