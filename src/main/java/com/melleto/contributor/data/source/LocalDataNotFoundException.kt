/*
 * A DataSourceException with a fixed message for data missing from local storage.
 */
package com.melleto.contributor.data.source

class LocalDataNotFoundException: DataSourceException("Data not found in local data source")
