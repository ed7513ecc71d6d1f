/*
 * A DataSourceException with a fixed message for data missing from the remote source.
 */
package com.melleto.contributor.data.source

class RemoteDataNotFoundException: DataSourceException("Data not found in remote data source")
