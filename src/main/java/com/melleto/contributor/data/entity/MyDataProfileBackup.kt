package com.melleto.contributor.data.entity

/**
 * Payload for passing while processing the backup request
 * @param requestOriginatedBy   - Origin of the backup request
 * @param myDataBackUpResponse
 */
data class MyDataProfileBackup(
    val requestOriginatedBy : String,
    val myDataBackUpResponse: MyDataBackUpResponse,
)
