/*
 * Holds a card's cplc, atr and applet checksums; only the three-argument constructor sets it as
 * valid.
 */
package uk.co.ixtetix.android.smartcard.sdk.client

class ValidateCardTaskResult {
    var cplc: ByteArray? = null
    var atr: ByteArray? = null
    var appletCheckSums: List<ByteArray>? = null
    /**
     * Stays false when the no-argument constructor is used.
     */
    var isValid: Boolean = false

    constructor()

    constructor(cplc: ByteArray, atr: ByteArray, checksums: List<ByteArray>) {
        this.cplc = cplc
        this.atr = atr
        this.appletCheckSums = checksums
        this.isValid = true
    }
}
