// Stand-in (a Robolectric shadow, on the test source path only) for AppsFlyer's attribution
// servers, which this host cannot reach: a registered conversion listener is told the conversion
// data failed, as the SDK does when its servers do not answer, so a first launch goes on without
// attribution. (AFa1aSDK is the SDK's AppsFlyerLib.)
package com.melleto.contributor.standin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.appsflyer.AppsFlyerConversionListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.appsflyer.internal.AFa1aSDK")
class ShadowAppsFlyerConversion {

    @Implementation
    fun registerConversionListener(context: Context, listener: AppsFlyerConversionListener?) {
        Handler(Looper.getMainLooper()).post {
            listener?.onConversionDataFail("AppsFlyer's servers cannot be reached from this host")
        }
    }
}
