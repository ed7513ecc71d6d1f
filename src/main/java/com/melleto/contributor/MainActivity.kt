package com.melleto.contributor

import android.content.Context
import android.view.View
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.production.R

class MainActivity : BaseActivity() {

    override val screenName: String?
        get() = null

    override val layoutResId: Int
        get() = R.layout.activity_main

    override val containerResId: Int
        get() = -1

    private val viewCache = mutableMapOf<Int, View?>()

    override val hostContext: Context
        get() = this

}
