/*
 * Pairs an optional File with an optional Uri; either may be null.
 */
package com.melleto.contributor.data.entity

import android.net.Uri
import java.io.File

class FileProxy(val file: File?, val uri: Uri?)
