package com.melleto.contributor.ext

import android.content.Intent

/*
 * Intent helpers shared by the screens.
 */

fun Intent.containsExtra(key: String): Boolean = extras?.containsKey(key) == true

fun Intent.hasExtraKey(key: String): Boolean = containsExtra(key)

@JvmName("hasExtraKeyOf")
fun hasExtraKey(intent: Intent, key: String): Boolean = intent.containsExtra(key)
