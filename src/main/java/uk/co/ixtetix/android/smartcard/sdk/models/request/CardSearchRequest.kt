package uk.co.ixtetix.android.smartcard.sdk.models.request

import uk.co.ixtetix.android.smartcard.sdk.client.CardSearchTaskParams

class CardSearchRequest(params: CardSearchTaskParams) {
    // Capitalised to match the serialized field names of the request body
    var CardSchemes: List<String>
    var SearchFields: Map<String, String>

    /**
     * Takes the scheme list and search fields from params as given, without checks.
     */
    init {
        CardSchemes = params.cardSchemes
        SearchFields = params.searchFields
    }
}
