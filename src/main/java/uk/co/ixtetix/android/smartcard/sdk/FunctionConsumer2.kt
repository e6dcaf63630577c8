/*
 * Wraps a lambda as an RxJava Consumer and passes every accepted value through to it.
 */
package uk.co.ixtetix.android.smartcard.sdk

import io.reactivex.functions.Consumer

internal class FunctionConsumer2 (private val callback:(Any)->Unit) : Consumer<Any> {

    override fun accept(o: Any) {
        callback(o)
    }
}
