package com.melleto.contributor.ext

import android.content.Intent

/*
 * Intent helpers shared by the screens.
 */

fun Intent.containsExtra(key: String): Boolean = extras?.containsKey(key) == true
