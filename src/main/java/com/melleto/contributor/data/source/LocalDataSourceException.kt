/*
 * Local-source failure whose error text also becomes the exception message.
 */
package com.melleto.contributor.data.source

class LocalDataSourceException(val error: String) : DataSourceException(error)
