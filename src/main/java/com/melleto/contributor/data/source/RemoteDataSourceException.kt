/*
 * Remote failure holding a status code, a MediaType and an error whose toString() becomes the
 * message.
 */
package com.melleto.contributor.data.source

import okhttp3.MediaType

class RemoteDataSourceException(val code: Int, val contentType: MediaType, val error: Any) :
  DataSourceException(error.toString())
