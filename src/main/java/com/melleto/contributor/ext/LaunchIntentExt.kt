package com.melleto.contributor.ext

import android.content.Context
import android.content.Intent
import com.melleto.contributor.utils.OneShotService

/** Hands [intent] to the background one-shot work (OneShotService reads its bundle type). */
fun Context.launchIntent(intent: Intent) = OneShotService.enqueue(this, intent)
