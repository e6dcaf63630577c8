/*
 * Holds the card schemes and search field values for a card search, built from either a list of
 * schemes or a single scheme.
 */
package uk.co.ixtetix.android.smartcard.sdk.client

import java.util.ArrayList
import java.util.Arrays

class CardSearchTaskParams {
    var cardSchemes: List<String>

    var searchFields: Map<String, String>

    constructor (cardSchemes: ArrayList<String>, searchFields:Map<String, String>) {
        this.cardSchemes = cardSchemes
        this.searchFields = searchFields
    }

    constructor (cardScheme: String, searchFields: Map<String, String> ) {
        // Wraps the single scheme in a fixed-size list with one element.
        cardSchemes = Arrays.asList(cardScheme)
        this.searchFields = searchFields
    }
}
