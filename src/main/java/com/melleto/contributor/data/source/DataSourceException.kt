/*
 * Open base of the local and remote data exceptions; the message defaults to null.
 */
package com.melleto.contributor.data.source

open class DataSourceException: Exception {
  constructor(message: String? = null) : super(message)
}
