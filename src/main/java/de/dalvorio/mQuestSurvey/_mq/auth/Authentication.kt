/*
 * Process-wide singleton that refreshes the stored token when needed. prepare must run first:
 * before it, refreshAuthentication throws on the unset lateinit field, and once the weakly held
 * context is collected it returns an error. On a 200 reply the response body is stored as the new
 * token.
 */
package de.dalvorio.mQuestSurvey._mq.auth

import android.content.Context

import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.OkHttpClient

class Authentication {

    private lateinit var contextRef: WeakReference<Context>

    fun refreshAuthentication(): AuthResult =
        contextRef.get()?.let { context ->
            val token = Authenticathor.getToken(context)

            // Refreshes only when the access token is invalid and the refresh token valid; any
            // other case, both invalid included, returns Valid.
            if (!token.hasValidAccessToken() && token.hasValidRefreshToken()) {
                refreshToken(token, context)
            } else {
                AuthResult.Valid
            }
        } ?: AuthResult.Error("Context missing!")

    private fun refreshToken(token: Token, context: Context): AuthResult {
        val requestInput = AuthRequest.Input.build(context)
        val refreshToken: String = token.refreshToken

        val refreshResponse = refreshTokenRequest(refreshToken, requestInput)

        if (refreshResponse.success()) {
            Authenticathor.storeToken(context, refreshResponse.bodyText)
            return AuthResult.Valid
        } else {
            return AuthResult.Error(refreshResponse.message, refreshResponse.statusCode)
        }
    }

    private fun refreshTokenRequest(refreshToken: String, requestInput: AuthRequest.Input): AuthResponse {
        val request = AuthEndpoints.refreshRequest(requestInput, refreshToken)
        val client = OkHttpClient()

        // execute blocks the calling thread; an IOException becomes error code 10001 rather than
        // propagating.
        return try {
            val response = client.newCall(request).execute();
            AuthResponse.from(response)
        } catch (e: IOException) {
            AuthResponse.ioError(e)
        }
    }

    fun prepare(context: Context) {
        contextRef = WeakReference(context)
    }

    companion object {
        private val instance: Authentication = Authentication()

        fun getInstance(): Authentication = instance
    }

}
