/*
 * Supplies BaseActivity with the activity_main layout, itself as host context and a container id
 * of -1; its null screen name means BaseActivity tracks no screen view.
 */
package com.melleto.contributor

import android.content.Context
import android.view.View
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.production.R

class MainActivity : BaseActivity() {

    override fun getScreenName(): String? =
        null

    override fun getLayoutResId(): Int =
        R.layout.activity_main

    override fun getContainerResId(): Int =
        -1

    private val viewCache = mutableMapOf<Int, View?>()

    override fun getHostContext(): Context =
        this

}
