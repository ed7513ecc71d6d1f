/*
 * Login credentials plus a token and platform name, serialized under their property names.
 */
package com.melleto.contributor.data.api.request

data class LoginRequest(
  val username: String,
  val password: String,
  val token: String,
  val platform: String
)
