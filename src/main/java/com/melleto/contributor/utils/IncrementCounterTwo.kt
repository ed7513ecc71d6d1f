/*
 * Adds one to the shared IntRef each time it is invoked.
 */
package com.melleto.contributor.utils

import kotlin.jvm.internal.Ref

class IncrementCounterTwo(private val counter: Ref.IntRef) : () -> Unit {

    fun increment() {
        counter.element++
    }

    override operator fun invoke() = increment()

}
