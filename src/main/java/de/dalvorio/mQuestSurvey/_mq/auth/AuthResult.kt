/*
 * Authentication outcome: valid, or an error with details and code (default -1).
 */
package de.dalvorio.mQuestSurvey._mq.auth

sealed interface AuthResult {

    data object Valid : AuthResult

    data class Error(
        val details: String,
        val code: Int = -1,
    ) : AuthResult

}
