/*
 * Runs a Facebook login for a caller that is an Activity or Fragment, then fetches the user's
 * profile with a Graph "me" request and reports it to a SignInListener. signIn creates the
 * CallbackManager, starts the login and registers the callback. The host must forward its activity
 * results to onActivityResult so the login outcome reaches that callback. On success the access
 * token feeds requestUserProfile, whose asynchronous response goes to the listener with the token
 * string. Cancellation and login errors go to the listener's onError.
 */
package com.melleto.contributor.ui.feature.home.my_data.social.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import org.json.JSONException
import org.json.JSONObject

/**
 * The caller's type is not checked when the helper is built; signIn accepts only an Activity or a
 * Fragment at runtime.
 */
class FbConnectHelper<T>(private val caller: T, signInListener: SignInListener) :
    LifecycleObserver {
    /**
     * Stays null until signIn runs, so onActivityResult does nothing before a sign-in has started.
     */
    private var callbackManager: CallbackManager? = null
    private val permissions =
        listOf("public_profile ", "email")
    private var loginManager: LoginManager? = null
    private var signInListener: SignInListener? = signInListener

    interface SignInListener {
        @Throws(JSONException::class)
        fun onSuccess(graphResponse: GraphResponse, strAccessToken: String)
        fun onError(errorMessage: String)
    }

    // Hands the profile response to the listener, then logs out of the Facebook session
    private fun onGraphResponse(accessToken: AccessToken, data: JSONObject?, response: GraphResponse?) {
        if (response != null) {
            // A null response skips the listener entirely, but the logout below still runs.
            signInListener?.onSuccess(response, accessToken.token)
        }

        LoginManager.getInstance().logOut()
    }

    private fun requestUserProfile(accessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(
            accessToken
        ) { data: JSONObject?, response: GraphResponse? ->
            onGraphResponse(
                accessToken,
                data,
                response
            )
        }

        val parameters = Bundle()
        // The Graph API returns only the comma-separated profile fields listed here.
        parameters.putString("fields", "id,birthday,email,first_name,gender,last_name,link,location,name")
        request.parameters = parameters
        // Runs off the calling thread; onGraphResponse is invoked later, after requestUserProfile
        // has already returned.
        request.executeAsync()
    }


    fun signIn() {
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()

        when (caller) {
            is Activity -> loginManager?.logInWithReadPermissions(caller, permissions)
            is Fragment -> loginManager?.logInWithReadPermissions(caller, permissions)
            else -> {
                // Thrown before any callback is registered, so the listener hears nothing in this
                // case.
                throw Exception("caller can be either Fragment or Activity")
            }
        }

        loginManager?.registerCallback(callbackManager!!, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                requestUserProfile(loginResult.accessToken)
            }

            override fun onCancel() {
                LoginManager.getInstance().logOut()
                signInListener!!.onError("user cancelled.")
            }

            override fun onError(exception: FacebookException) {
                // For an authorization failure while a token is still current, the session is
                // logged out before the error is reported.
                if (exception is FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }
                }
                (exception).message?.let { signInListener!!.onError(it) }
            }

        })
    }

    /**
     * The host must call this from its own onActivityResult, or the registered login callback
     * never receives the result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (callbackManager != null) {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
