/*
 * Wraps an HTTP reply for a card search, passing the raw body, status code and URL to the base
 * response and holding the cards in a list.
 */
package uk.co.ixtetix.android.smartcard.sdk.models.response

import uk.co.ixtetix.android.smartcard.sdk.common.CardData
import uk.co.ixtetix.android.smartcard.sdk.http.BaseHttpResponse

class CardSearchResponse(rawHttpResponse: String?, httpCode: Int, url: String?) :
    BaseHttpResponse(
        rawHttpResponse, httpCode, url
    ) {
    /**
     * Starts as an empty list, so callers see no results until it is assigned.
     */
    var resultList: List<CardData> = emptyList()
}
