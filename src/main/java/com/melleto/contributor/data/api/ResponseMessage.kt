/*
 * Holds an integer request value alongside response data of any type.
 */
package com.melleto.contributor.data.api

data class ResponseMessage (val request: Int, val responseData: Any)
