/*
 * Watches a directory tree and reports the first close-write or delete of a file inside the
 * recording folder to a FileOperationObserverListener. startWatching attaches a SingleFileObserver
 * to each directory, and each one forwards its events with full paths to onEvent. onEvent filters
 * those events, switches to the UI thread and reports only once.
 */
package com.melleto.screenrecorder.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.media.MediaScannerConnection.OnScanCompletedListener
import android.net.Uri
import android.os.FileObserver
import androidx.appcompat.app.AppCompatActivity
import com.melleto.screenrecorder.listener.FileOperationObserverListener
import logging.Logger
import java.io.File
import java.util.ArrayList
import java.util.Stack

class CompatFileObserver(private val mPath: String, private val activityContext: Context, private val recordingFolderName: String, private val fileOperationObserverListener: FileOperationObserverListener) :
  FileObserver(mPath, FileObserver.ALL_EVENTS) {
  private val mMask: Int = ALL_EVENTS

  private var mObservers: MutableList<SingleFileObserver>? = null
  /**
   * Shared by both branches and never cleared in this class, so each instance fires at most one
   * callback.
   */
  private var writeEventAlreadyTransmitted:Boolean = false

  override fun onEvent(event: Int, path: String?) {
    // This matches only an exact CLOSE_WRITE on a non-empty file whose direct parent is
    // recordingFolderName under getRecordingFolderParent; files in deeper subfolders do not match.
    if((File(path!!).parent == File(getRecordingFolderParent(activityContext), recordingFolderName).toString()) and (File(path).length() > 0) and (event == CLOSE_WRITE)){
      (activityContext as? AppCompatActivity)?.runOnUiThread {
        Logger.d("Event $event File $path CLOSE_WRITE Called On UI Thread")
        if(!writeEventAlreadyTransmitted) {
          writeEventAlreadyTransmitted = true
          // The listener fires after the media scan completes, not at close-write.
          MediaScannerConnection.scanFile(activityContext,
                                          arrayOf(File(path).toString()),
                                          null,
                                          object :OnScanCompletedListener{
                                            override fun onScanCompleted(path: String?, uri: Uri?) {
                                              Logger.d("Parameters Generated $path $uri Path ${uri?.path}")
                                              fileOperationObserverListener.onReceivedCloseWriteCallback()
                                            }
                                          })
        }
      }
    }

    else if((File(path!!).parent == File(getRecordingFolderParent(activityContext), recordingFolderName).toString()) and (event == DELETE)){
      (activityContext as? AppCompatActivity)?.runOnUiThread {
        Logger.d("Event $event File $path DELETE Called On UI Thread")

        if(!writeEventAlreadyTransmitted) {
          writeEventAlreadyTransmitted = true
          fileOperationObserverListener.onReceivedDeleteCallback()
        }
      }


    }
  }

  override fun startWatching() {
    if (mObservers != null) return

    mObservers = ArrayList()
    val stack: Stack<String> = Stack()

    stack.push(mPath)

    // This is a depth-first walk with a stack; each directory gets an observer, even one whose
    // listFiles returns null, but such a directory is not descended.
    while (!stack.isEmpty()) {
      val parent = stack.pop()
      mObservers!!.add(SingleFileObserver(parent, mMask))
      val path = File(parent)
      val files = path.listFiles() ?: continue
      for (file in files) {
        if (file.isDirectory && file.name != "." && file.name != "..") {
          stack.push(file.path)
        }
      }
    }
    // The inherited watch on mPath never starts, so all events arrive through SingleFileObserver.
    for (i in mObservers!!) i.startWatching()
  }

  override fun stopWatching() {
    if (mObservers == null) return

    for (i in mObservers!!) i.stopWatching()
    mObservers!!.clear()
    // Setting this to null lets a later startWatching rebuild the tree.
    mObservers = null
  }


  inner class SingleFileObserver
  /**
   * Set up a file observer to watch the given directory.
   */(val mPath: String,
     mask: Int
  ) : FileObserver(mPath, mask) {
    override fun onEvent(event: Int, path: String?) {
      if (path == null) return
      // Event names are relative to this directory, so mPath is prepended to form the path that
      // onEvent compares.
      this@CompatFileObserver.onEvent(event, "$mPath/$path")
    }
  }

}
