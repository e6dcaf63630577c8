/*
 * Extends the base HTTP response with the card data, smartcard id and sync flag from a validated
 * card data reply.
 */
package uk.co.ixtetix.android.smartcard.sdk.models.response

import uk.co.ixtetix.android.smartcard.sdk.common.CardData
import uk.co.ixtetix.android.smartcard.sdk.http.BaseHttpResponse

class GetValidatedCardDataResponse(
    rawHttpResponse: String?,
    httpCode: Int,
    url: String?
) : BaseHttpResponse(rawHttpResponse, httpCode, url) {
    /**
     * These three fields are not set by the constructor, so they stay null, null and false until
     * assigned later.
     */
    var data: CardData? = null
    var smartcardId: String? = null
    var isCardSyncRequired: Boolean = false
}
