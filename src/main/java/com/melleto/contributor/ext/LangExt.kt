package com.melleto.contributor.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

/*
 * Language-level helpers shared by the screens and the background work.
 */

/** The text with its first letter in upper case ("facebook" gives "Facebook"). */
fun String.capitalized(): String =
    replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

/** What follows the last dot of a file name ("logo.png" gives "png"); the whole name without a dot. */
fun String.fileExtension(): String = substringAfterLast('.')

/** Starts [block] on its own in the background; nobody waits for it. */
fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = CoroutineScope(Dispatchers.IO).launch(block = block)

/** Waits until this job has no running children but [except], including children started meanwhile. */
suspend fun Job.joinChildren(except: Job? = null) {
    while (true) {
        val running = children.filter { it !== except }.toList()
        if (running.isEmpty()) return
        running.forEach { it.join() }
    }
}
