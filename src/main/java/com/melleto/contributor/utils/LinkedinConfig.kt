package com.melleto.contributor.utils

/**
 * The LinkedIn OAuth settings of the connect web view (client values are placeholders).
 */
object LinkedinConfig {
    const val authorizationUrl = "https://www.linkedin.com/oauth/v2/authorization"
    const val accessTokenUrl = "https://www.linkedin.com/oauth/v2/accessToken"
    const val clientId = "YOUR_LINKEDIN_CLIENT_ID"
    const val clientSecret = "YOUR_LINKEDIN_CLIENT_SECRET"
    const val redirectUri = "https://contributor.example/linkedin/callback"
    const val scope = "r_liteprofile"
}
