package uk.co.ixtetix.android.smartcard.sdk.client

import uk.co.ixtetix.android.smartcard.sdk.common.CardData

/**
 * Result delivered to task initiator
 */
class GetValidatedCardDataTaskResult(val cardData: CardData?, val isCardSyncRequired: Boolean)
