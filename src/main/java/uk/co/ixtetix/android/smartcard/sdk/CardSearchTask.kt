/*
 * Runs one card search against the management service off the main thread and turns the outcome
 * into either a result or a typed error for the client delegate. Search records the start time,
 * then the blocking service call runs on the IO scheduler and its outcome is delivered on the
 * Android main thread. An HTTP failure is mapped by status code to a message and error type, and a
 * missing result list or a thrown exception becomes an internal error. Every path ends in either
 * reportResult or reportError, and overlapping searches share and overwrite one start time.
 */
package uk.co.ixtetix.android.smartcard.sdk

import android.annotation.SuppressLint
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import uk.co.ixtetix.android.smartcard.sdk.client.CardSearchTaskParams
import uk.co.ixtetix.android.smartcard.sdk.client.CardSearchTaskResult
import uk.co.ixtetix.android.smartcard.sdk.client.ISmartcardClientEventHandler
import uk.co.ixtetix.android.smartcard.sdk.common.CardData
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IManagementService
import uk.co.ixtetix.android.smartcard.sdk.models.response.CardSearchResponse

internal class CardSearchTask(
    clientDelegate: ISmartcardClientEventHandler<CardSearchTaskResult?>,
    private val managementService: IManagementService,
    configOptions: HashMap<String?, String?>?
) :
    SmartcardTask<CardSearchTaskResult?>(clientDelegate, configOptions) {


    /**
     * Set at the start of each Search and read by both completion paths to compute the elapsed
     * milliseconds they log.
     */
    private var searchStartTime: Long = 0


    @SuppressLint("CheckResult")
    fun Search(searchTaskParams: CardSearchTaskParams) {
        searchStartTime = System.currentTimeMillis()
        // The returned Disposable is not kept, so once started the search runs to completion; the
        // consumer adapters let plain member functions serve as RxJava callbacks.
        Single.fromCallable { callCardSearch(searchTaskParams) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                FunctionConsumer(::getCardDataFromServerSuccess),
                FunctionConsumer(::getCardDataFromServerError)
            )
    }

    /**
     * Runs on an IO thread and returns whatever the service produced, including non-success
     * responses; only a thrown exception reaches the error handler.
     */
    private fun callCardSearch(searchTaskParams: CardSearchTaskParams): CardSearchResponse {
        val response = managementService.CardSearch(searchTaskParams)
        return response
    }

    /**
     * The exception detail goes to the log and exception channels, while the delegate only sees
     * the generic reason with INTERNAL_ERROR.
     */
    private fun getCardDataFromServerError(t: Throwable) {
        t.printStackTrace()
        logError("Exception thrown while getting card data.")
        log(Helpers.getExceptionDetails(t))
        val errorType = enumSmartcardClientErrorType.INTERNAL_ERROR
        logException(
            null, errorType, "Unexpected error occurred while getting card data from the server.", t
        )
        reportFailure("Internal error.", errorType)
    }

    private fun getCardDataFromServerSuccess(response: CardSearchResponse) {
        // Each non-success status maps to one reason and type; for example 401 and 403 both become
        // UNAUTHORISED, while 406 passes the trimmed response body through as the reason.
        if (!response.isHTTPSuccess) {
            when (response.httpCode) {
                HttpURLConnection.HTTP_BAD_REQUEST -> reportFailure(
                    "API version not specified.",
                    enumSmartcardClientErrorType.SERVER_ERROR
                )

                HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    reportFailure("Access was denied.", enumSmartcardClientErrorType.UNAUTHORISED)
                }

                HttpURLConnection.HTTP_INTERNAL_ERROR -> reportFailure(
                    "An error occurred while processing the request.",
                    enumSmartcardClientErrorType.SERVER_ERROR
                )

                HttpURLConnection.HTTP_NOT_ACCEPTABLE -> reportFailure(
                    response.getRawHttpResponseTrimmed(),
                    enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD
                )

                // 422 has no HttpURLConnection constant, so the literal code is matched.
                422 -> reportFailure(
                    "Validation failed.",
                    enumSmartcardClientErrorType.SERVER_ERROR
                )

                HttpURLConnection.HTTP_BAD_GATEWAY -> reportFailure(
                    "Cannot retrieve card data from upstream data source.",
                    enumSmartcardClientErrorType.SERVER_ERROR
                )

                else ->                 // Unknown responses from API
                    reportFailure(
                        "An error occurred while processing the request [http:" + response.httpCode + "] - " + response.getRawHttpResponseTrimmed() + ")].",
                        enumSmartcardClientErrorType.SERVER_ERROR
                    )
            }
            return
        }
        // A successful status with no result list is still a failure; an empty list is passed on
        // as a normal result.
        if (response.resultList == null) {
            reportFailure("No card data available.", enumSmartcardClientErrorType.INTERNAL_ERROR)
            return
        }

        handleResults(response.resultList)
    }
    private fun handleResults(cardList: List<CardData>?) {
        val taskResult = CardSearchTaskResult(cardList)
        val searchDuration: Long = System.currentTimeMillis() - searchStartTime

        log(String.format("Card search took: %d", searchDuration))

        reportResult(taskResult)
    }

    /**
     * The duration text is only logged; the delegate receives the caller's reason unchanged.
     */
    private fun reportFailure(reason: String, errorType: enumSmartcardClientErrorType) {
        val searchDuration: Long = System.currentTimeMillis() - searchStartTime
        val finalReason: String =
            String.format("Card Search took: %d", searchDuration)

        log(finalReason)

        reportError(errorType, reason)
    }

}
