// Stand-in for the R class of the LinkedIn sign-in library (com.kusu.linkedinlogin.R, not served):
// its app_name is the app's own.
package com.kusu.linkedinlogin

object R {
    object string {
        val app_name = com.melleto.contributor.production.R.string.app_name
    }
}
