/*
 * Adds one to a shared IntRef counter every time it is invoked.
 */
package com.melleto.contributor.utils

import kotlin.jvm.internal.Ref

class IncrementCounterThree(private val counter: Ref.IntRef) : () -> Unit {

    fun increment() {
        counter.element++
    }

    override operator fun invoke() = increment()

}
