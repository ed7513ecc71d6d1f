/*
 * Connects a Facebook or LinkedIn account to the user's profile and reports the outcome through
 * the SocialAuthView callbacks. The Facebook path goes through runWithNetworkCheck, then
 * FbConnectHelper sign-in, then fbCallback, which passes the user id to the presenter. The
 * LinkedIn path needs onStart to have run first: it builds the authorization URL with a random
 * state and creates the dialog and WebView. openAuthPage then shows the login page, and
 * RedirectWebViewClient catches the redirect, checks the state and stores the code.
 * exchangeCodeForToken trades that code for a token, and fetchLinkedinProfile reads the id and
 * hands it to the presenter on the main thread. The LinkedIn steps share the state, code and URL
 * fields, so they must run in that order.
 */
package com.melleto.contributor.ui.feature.home.my_data.social

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.GraphResponse
import com.melleto.contributor.AppComponent
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.SocialConnectFragment
import com.melleto.contributor.ext.capitalized
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.withNetworkCheck
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.social.facebook.FbConnectHelper
import com.melleto.contributor.utils.LinkedinConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.json.JSONTokener
import java.io.OutputStreamWriter
import java.net.URL
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

class SocialAppConnectFragment : SocialConnectFragment(), SocialAuthView {

    /**
     * Created in setupFacebookHelper and registered as a lifecycle observer; it is null until
     * then, which is why callers use safe calls.
     */
    private var fbConnectHelper: FbConnectHelper<SocialAppConnectFragment>? = null
    private var listener: SocialConnectFragment.SocialConnectActionListener? = null
    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: SocialAuthPresenter

    // region Linkedin
    private var loadingPending: Boolean = false
    /**
     * The WebView and dialog are created together in setupWebView, the URL in startLinkedinAuth,
     * and the code in handleRedirectUrl.
     */
    lateinit var linkedinWebView: WebView
    lateinit var linkedIndialog: Dialog
    lateinit var linkedinAuthURLFull: String
    lateinit var linkedinCode: String
    /**
     * Generated once and then reused on later onStart calls, so the state in a redirect matches
     * the one in the URL that was loaded.
     */
    private var linkedinState: String? = null
    // endregion

    override fun setupFacebookHelper() {
        fbConnectHelper = FbConnectHelper(this, fbCallback)
        lifecycle.addObserver(fbConnectHelper!!)
    }

    override fun bindActionListener(actionListener: SocialConnectFragment.SocialConnectActionListener) {
        listener = actionListener
    }

    override fun getActionListener(): SocialConnectFragment.SocialConnectActionListener? = listener

    override fun getScreenName(): String? {
        val bundleType = arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")
        // The result is "PV_", then the type after capitalized(), then "_CONNECT"; any other type,
        // or no argument at all, gives null.
        return when (bundleType) {
            "linkedin", "facebook" -> String.format(
                "%1\$s_%2\$s_%3\$s",
                "PV",
                arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")?.capitalized(),
                "connect".toUpperCase(Locale.getDefault())
            )
            else -> null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = SocialAuthPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideProfileRepository(activity as BaseActivity)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with null data are not forwarded, so the helper never sees them.
        if (data != null) {
            fbConnectHelper?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        if (loadingPending) {
            (activity as? BaseActivity)?.launch {
                // Waits one second before hiding the loader and clearing the flag.
                delay(1000)
                (activity as? BaseActivity)?.setLoadingVisible(false)
                loadingPending = false
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_social_connect
    }

    fun runWithNetworkCheck() {
        // When online, shows the loader and starts sign-in; when offline, shows a snackbar whose
        // colour falls back to the onboarding community primary if getPrimaryColor returns null.
        withNetworkCheck({
            (activity as BaseActivity).setLoadingVisible(true)
            fbConnectHelper?.signIn()
        }) {
            view?.showSnackbar(getString(R.string.message_offline_network), color =
            getPrimaryColor() ?: (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
        }
    }

    override fun showSuccess() {
        // Tracking
        with(AnalyticsManager.get(requireContext())) {
            trackEvent("VIEW_SCREEN", "SCREEN_NAME",
                String.format("%1\$s_%2\$s_%3\$s",
                    "PV",
                    getBundleType()?.capitalized(),
                    "SUCCESS"
                ))
        }

        (activity as? SocialVerificationActivity)?.showSuccessFragment(
            R.drawable.ic_award,
            getString(R.string.label_profile_validation_connect_success_title),
            getString(R.string.label_profile_validation_connect_success_message, getBundleType()?.capitalized()),
            android.R.string.ok
        )
    }

    override fun showFailure() {
        // Tracking
        with(AnalyticsManager.get(requireContext())) {
            trackEvent("VIEW_SCREEN", "SCREEN_NAME",
                String.format("%1\$s_%2\$s_%3\$s",
                    "PV",
                    getBundleType()?.capitalized(),
                    "FAILURE"
                ))
        }

        (activity as? SocialVerificationActivity)?.showFailureFragment(
            R.drawable.ic_claimed_user,
            getString(R.string.label_profile_validation_connect_account_claimed, getBundleType()?.capitalized()),
            getString(R.string.label_profile_validation_cs),
            R.string.label_contact_support
        )
    }

    /**
     * The object is built once, on first access from setupFacebookHelper.
     */
    val fbCallback by lazy {
        object : FbConnectHelper.SignInListener {

            override fun onSuccess(graphResponse: GraphResponse, strAccessToken: String) {
                (activity as BaseActivity).setLoadingVisible(false)

                // getString throws JSONException if the raw response has no "id".
                val response = JSONObject(graphResponse.rawResponse)
                val userId = response.getString("id")
                // Without a bundle type the account is not connected.
                getBundleType()?.let {
                    presenter.connectSocialAccount(userId, it)
                }
            }

            override fun onError(errorMessage: String) {
                (activity as BaseActivity).setLoadingVisible(false)
                // Cancellation is recognised by comparing the message with a string resource; a
                // cancelled sign-in shows no snackbar.
                if (getString(R.string.user_cancelled_error) != errorMessage) {
                    view?.showSnackbar(errorMessage, color =
                        getPrimaryColor() ?: (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
                }
            }
        }
    }

    override fun resetState() {}

    override fun onStart() {
        super.onStart()
        // The URL is rebuilt on every start but keeps the same state; the dialog and WebView are
        // created only the first time.
        startLinkedinAuth()
        if (!::linkedIndialog.isInitialized) setupWebView()
    }

    // region Linkedin
    fun startLinkedinAuth() {
        val state = linkedinState ?: newLinkedinState().also { linkedinState = it }

        // The scope and redirect URI are inserted as stored, without URL encoding here.
        linkedinAuthURLFull = LinkedinConfig.authorizationUrl + "?response_type=code&client_id=${LinkedinConfig.clientId}" +
                "&scope=${LinkedinConfig.scope}&state=$state&redirect_uri=${LinkedinConfig.redirectUri}"
    }

    private fun newLinkedinState(): String {
        // 16 random bytes encode to 22 URL-safe Base64 characters with no padding, so the state
        // needs no escaping in the query string.
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return "linkedin" + Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    /**
     * Depends on startLinkedinAuth and setupWebView having run, which onStart ensures.
     */
    fun openAuthPage() {
        // Call the load Url of the WebView and show the WebView
        linkedinWebView.loadUrl(linkedinAuthURLFull)
        linkedIndialog.show()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        linkedIndialog = Dialog(requireContext())
        linkedinWebView = WebView(requireContext())
        linkedinWebView.isVerticalScrollBarEnabled = false
        linkedinWebView.isHorizontalScrollBarEnabled = false
        // JavaScript is on so the LinkedIn login page works, and the client intercepts the
        // redirect back to the app.
        linkedinWebView.webViewClient = RedirectWebViewClient()
        linkedinWebView.settings.javaScriptEnabled = true

        linkedIndialog.setContentView(linkedinWebView)
    }

    /**
     * An inner class, so it can reach the fragment's LinkedIn fields and methods.
     */
    inner class RedirectWebViewClient : WebViewClient() {

        /**
         * This overload is used from API 21; the String overload below covers older versions with
         * the same logic.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            // Returning true stops the WebView from loading the redirect URI itself; any other URL
            // loads normally.
            if (url.startsWith(LinkedinConfig.redirectUri)) {
                handleRedirectUrl(url)
                // Close the dialog after getting the authorization code
                if (url.contains("?code=")) {
                    linkedIndialog.dismiss()
                }
                return true
            }
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith(LinkedinConfig.redirectUri)) {
                handleRedirectUrl(url)
                // Close the dialog after getting the authorization code
                if (url.contains("?code=")) {
                    linkedIndialog.dismiss()
                }
                return true
            }
            return false
        }

        fun handleRedirectUrl(url: String) {
            try {
                val uri: Uri = Uri.parse(url)

                // This is a substring test on the whole URL, so any URL containing "code" anywhere
                // takes this branch before the error check.
                if (url.contains("code")) {
                    val expectedState = linkedinState
                    // With no stored state or a different returned state, the method returns
                    // before storing a code or making a request.
                    if (expectedState == null || uri.getQueryParameter("state") != expectedState) {
                        Log.e("Error: ", "state mismatch")
                        return
                    }
                    // A missing code parameter becomes an empty string.
                    linkedinCode = uri.getQueryParameter("code").orEmpty()
                    exchangeCodeForToken()
                } else if (url.contains("error")) {
                    val error: String = uri.getQueryParameter("error").orEmpty()
                    Log.e("Error: ", error)
                }
            } catch (e: Exception) {
                // Any parse failure is swallowed here, so no error reaches the caller.
                Log.d("TAG","handleUrl: ")
            }
        }

    }

    fun exchangeCodeForToken() {
        // The work runs on the Default dispatcher, and opening the connection and writing the body
        // switch to IO.
        GlobalScope.launch(Dispatchers.Default) {
            try {
            // Build the parameters for the POST request
            val postParams = "grant_type=authorization_code&code=${URLEncoder.encode(linkedinCode, "UTF-8")}&redirect_uri=${LinkedinConfig.redirectUri}&client_id=${LinkedinConfig.clientId}&client_secret=${LinkedinConfig.clientSecret}"

            // Create a URL object for the token endpoint
            val url = URL(LinkedinConfig.accessTokenUrl)

            // Open a connection to the token endpoint
            val connection = withContext(Dispatchers.IO) {
                // Opening the connection does not yet send anything.
                url.openConnection() as HttpsURLConnection
            }

            // Set the request properties for the POST request
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.doInput = true
            connection.doOutput = true

            // Write the POST parameters to the connection
            OutputStreamWriter(connection.outputStream).also { writer ->
                withContext(Dispatchers.IO) {
                    writer.write(postParams)
                    writer.flush()
                }
            }

            // Read the response from the server
            val response = connection.inputStream.bufferedReader().use { it.readText() }

            // Parse the response JSON and extract the access token
            val jsonResponse = JSONTokener(response).nextValue() as JSONObject
            val accessToken = jsonResponse.getString("access_token")
            val expiresIn = jsonResponse.getInt("expires_in")


            // Print the expiration time of the access token
            Log.d("expires in: ", expiresIn.toString())

            // Switches to Main to start the profile fetch, which then launches its own background
            // coroutine.
            withContext(Dispatchers.Main) { fetchLinkedinProfile(accessToken) }
            } catch (e: Exception) {
                Log.e("Error: ", e.toString())
            }
        }

    }

    fun fetchLinkedinProfile(token: String) {
        GlobalScope.launch(Dispatchers.Default) {
            try {
            // The token goes into the query as oauth2_access_token, and the projection asks for
            // id, name and profile picture fields.
            val url = URL(String.format("https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))&oauth2_access_token=%s", token))
            val connection = withContext(Dispatchers.IO) {
                url.openConnection() as HttpsURLConnection
            }
            connection.requestMethod = "GET"
            connection.doInput = true
            connection.doOutput = false

            val response = connection.inputStream.bufferedReader().use { it.readText() }
            val jsonResponse = JSONTokener(response).nextValue() as JSONObject
            // getString throws rather than returning null when "id" is absent, so this let always
            // runs when the id is present.
            jsonResponse.getString("id")?.let { userId ->
                getBundleType()?.let {
                    // The isAdded check keeps the presenter from being called if the fragment was
                    // detached while the requests ran.
                    withContext(Dispatchers.Main) { if (isAdded) presenter.connectSocialAccount(userId, it) }
                }
            }
            } catch (e: Exception) {
                Log.e("Error: ", e.toString())
            }
        }
    }
    // endregion

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The dialog and WebView are set together in setupWebView, so checking the dialog also
        // covers the WebView.
        if (::linkedIndialog.isInitialized) {
            linkedIndialog.dismiss()
            linkedinWebView.destroy()
        }
        super.onDestroy()
    }
}
