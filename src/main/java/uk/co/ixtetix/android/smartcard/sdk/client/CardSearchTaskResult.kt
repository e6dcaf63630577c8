/*
 * Carries the list of card data that a card search returns.
 */
package uk.co.ixtetix.android.smartcard.sdk.client

import uk.co.ixtetix.android.smartcard.sdk.common.CardData

class CardSearchTaskResult(val resultList: List<CardData>)
