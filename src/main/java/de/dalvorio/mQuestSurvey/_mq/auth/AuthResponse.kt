/*
 * Holds the status code, message and body text of an authentication HTTP call, or a synthetic I/O
 * failure.
 */
package de.dalvorio.mQuestSurvey._mq.auth

import java.io.IOException

import okhttp3.Response

data class AuthResponse(val statusCode: Int, val message: String, val bodyText: String? = "") {

    fun success(): Boolean {
        return statusCode == 200;
    }

    companion object {
        fun from(response: Response): AuthResponse {
            return AuthResponse(response.code, response.message, response.body?.string());
        }

        /**
         * Uses code 10001, outside the HTTP status range, with the default empty body.
         */
        fun ioError(e: IOException) =
            AuthResponse(10001, "I/O-error while making/reading request/response: ${e.message}")
    }
}
