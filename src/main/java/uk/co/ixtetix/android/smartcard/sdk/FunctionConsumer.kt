package uk.co.ixtetix.android.smartcard.sdk

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to RxJava's Consumer so method references such as
 * ::getCardDataFromServerSuccess can be passed to subscribe.
 */
internal class FunctionConsumer<T>(private val callback: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        callback(t) // Use invoke operator to call lambda
    }
}
