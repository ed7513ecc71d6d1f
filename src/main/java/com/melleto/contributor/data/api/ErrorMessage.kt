/*
 * Holds an integer request value alongside an error payload of any type.
 */
package com.melleto.contributor.data.api

data class ErrorMessage (val request: Int, val error: Any)
