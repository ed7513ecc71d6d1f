package com.melleto.screenrecorder.ext

import android.content.Context
import com.melleto.screenrecorder.utils.getRecordingFolderParent
import java.io.File

/**
 * The folder a recording session writes into, under the parent the file observer watches.
 */
fun getRecordingFolder(context: Context, folderName: String): File =
    File(getRecordingFolderParent(context), folderName)
