/*
 * Runs the OAuth form of the capture instructions screen on top of CaptureInstructionsFragment,
 * which gets its event observer from getEventObserver. A WrappedEvent of type
 * SHOW_START_OAUTH_ACTION makes it call the page's showUpload script with empty params and then
 * hide the parent fragment's loader. The page's start-twitter-capture link is turned into a
 * START_TWITTER_LOGIN screen event on the shared event view model.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture

import android.view.View
import androidx.lifecycle.Observer
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.ext.callJs
import com.melleto.contributor.helper.EventObserver
import com.melleto.contributor.ui.feature.home.survey.capture.CaptureInstructionsFragment

class OAuthCaptureInstructionsFragment : CaptureInstructionsFragment() {

    private val screenEventObserver: Observer<in ScreenEvent> =
        EventObserver<WrappedEvent> { event: WrappedEvent ->
            if (event.type == "SHOW_START_OAUTH_ACTION") {
                webView?.callJs(
                    functionName = "showUpload",
                    params = "{}"
                )
                {
                    // The script callback can run after the fragment is no longer added, and
                    // requireParentFragment throws then, so the loader is hidden only while
                    // isAdded holds.
                    if (isAdded) {
                        (requireParentFragment() as? BaseFragment)?.hideLoader()
                    }
                }
            }
        }

    override fun getEventObserver(): Observer<in ScreenEvent> {
        return screenEventObserver
    }

    override fun onLinkAction(linkAction: String) {
        // Any other link action is ignored.
        when (linkAction) {
            "start-twitter-capture" -> eventViewModel.sendEvent(ScreenEvent("START_TWITTER_LOGIN"))
        }
    }

    companion object


    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
