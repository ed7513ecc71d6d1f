/*
 * Sealed outcome of a data request: Success carries data, Error carries an exception and Loading
 * carries nothing. toString labels each case, and the when needs no else branch because all three
 * sealed cases are covered.
 */
package com.melleto.contributor.data.source

sealed class Result<out R> {

    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    object Loading : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "DataSourceException[exception=$exception]"
            Loading -> "Loading"
        }
    }
}
