package com.melleto.contributor.ext

import com.google.gson.Gson
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.source.APIError
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.CoroutineContext

/**
 * Runs [block] on [context] and pairs what it returns with [request]. A non-2xx answer, thrown
 * as [HttpException] or returned as a [Response], becomes a [RemoteDataSourceException] holding
 * the backend's [APIErrorBase]; any other failure comes back as it was thrown.
 */
suspend fun remoteCall(
    context: CoroutineContext,
    request: Int,
    argument: Any?,
    block: suspend (Any?) -> Any?
): Result<ResponseMessage> = withContext(context) {
    try {
        when (val answer = block(argument)) {
            is Response<*> ->
                if (answer.isSuccessful) Result.Success(ResponseMessage(request, answer.body() ?: Unit))
                else Result.Error(answer.toException())
            else -> Result.Success(ResponseMessage(request, answer ?: Unit))
        }
    } catch (exception: HttpException) {
        Result.Error(exception.response()?.toException() ?: exception)
    } catch (exception: Exception) {
        Result.Error(exception)
    }
}

suspend fun CoroutineContext.remoteCall(request: Int, argument: Any?, block: suspend () -> Any?) =
    remoteCall(this, request, argument) { block() }

private fun Response<*>.toException(): RemoteDataSourceException {
    val body: ResponseBody? = errorBody()
    val text = body?.string().orEmpty()
    val error = try {
        Gson().fromJson(text, APIErrorBase::class.java)?.takeIf { it.error != null }
    } catch (exception: Exception) {
        null
    } ?: APIErrorBase(text, APIError(code().toString(), message(), null))
    return RemoteDataSourceException(
        code(),
        body?.contentType() ?: MediaType.get("application/json"),
        error
    )
}

/** The backend's message for a failed call (its error's message, else its detail), else the exception's own. */
fun Exception.errorText(): String =
    ((this as? RemoteDataSourceException)?.error as? APIErrorBase)?.let { it.error.message ?: it.detail }
        ?: message.orEmpty()
