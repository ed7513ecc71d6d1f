package com.melleto.contributor.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine contexts for default, I/O, network and UI work.
 */
open class AppExecutors(
    val defaultContext: CoroutineContext = Dispatchers.Default,
    val ioContext: CoroutineContext = Dispatchers.IO,
    val networkContext: CoroutineContext = Executors.newFixedThreadPool(3).asCoroutineDispatcher(),
    val uiContext: CoroutineContext = Dispatchers.Main
)
