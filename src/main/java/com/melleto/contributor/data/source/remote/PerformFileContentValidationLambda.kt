/*
 * Implements a suspend (Int, Any?) -> Any function that ignores both arguments and always returns
 * one fixed string.
 */
package com.melleto.contributor.data.source.remote

internal class PerformFileContentValidationLambda : suspend (
    Int,
    Any?
) -> Any {

    override suspend fun invoke(
        index: Int,
        value: Any?
    ): Any {
        return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
    }
}
