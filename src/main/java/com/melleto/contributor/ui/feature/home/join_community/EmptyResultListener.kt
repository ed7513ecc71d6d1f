/*
 * A result listener that ignores every result, used as a default.
 */
package com.melleto.contributor.ui.feature.home.join_community

import com.melleto.contributor.helper.view.listener.ResultListener

class EmptyResultListener : ResultListener {
    override fun onResult(resultData: Any?) {
        //NO-OP
    }
}
