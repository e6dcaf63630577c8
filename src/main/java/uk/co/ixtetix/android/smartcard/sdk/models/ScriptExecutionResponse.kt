/*
 * Pairs the optional card data with a list of applet checksums stored as raw byte arrays.
 */
package uk.co.ixtetix.android.smartcard.sdk.models

import uk.co.ixtetix.android.smartcard.sdk.common.CardData

data class ScriptExecutionResponse(
    val cardData: CardData?,
    val appletCheckSums: List<ByteArray>
)
