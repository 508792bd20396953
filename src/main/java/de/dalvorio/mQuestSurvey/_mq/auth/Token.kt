package de.dalvorio.mQuestSurvey._mq.auth

import android.content.Context
import android.util.Base64

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys.Auth
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO

import org.json.JSONObject

/**
 * The OpenID Connect tokens of the signed-in user, as stored under the mqkc_* properties.
 * Expirations are absolute times in milliseconds; a token is valid while it is present and not
 * expired.
 */
class Token(
    val accessToken: String,
    val refreshToken: String,
    private val accessTokenExpiration: Long,
    private val refreshTokenExpiration: Long
) {

    fun hasValidAccessToken(): Boolean =
        accessToken.isNotEmpty() && System.currentTimeMillis() < accessTokenExpiration

    fun hasValidRefreshToken(): Boolean =
        refreshToken.isNotEmpty() && System.currentTimeMillis() < refreshTokenExpiration

    /**
     * The claim of the access token (the JWT payload) as text, or "" when the token or the claim
     * is missing.
     */
    fun resolve(claimName: String): String {
        val parts = accessToken.split('.')
        if (parts.size < 2) {
            return ""
        }
        return try {
            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
            JSONObject(payload).optString(claimName, "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Reads and writes the token properties.
     */
    object DAO {

        private val dao: IMQuestPropertiesDAO
            get() = AbstractQuestioningBaseFactory.getInstance().mQuestPropertiesDAO

        fun load(context: Context): Token {
            val dao = dao
            return Token(
                dao.getUTF(Auth.MQKC_ACCESS_TOKEN, true, true) ?: "",
                dao.getUTF(Auth.MQKC_REFRESH_TOKEN, true, true) ?: "",
                dao.getLong(Auth.MQKC_ACCESS_TOKEN_EXPIRATION, true, true) ?: 0L,
                dao.getLong(Auth.MQKC_REFRESH_TOKEN_EXPIRATION, true, true) ?: 0L
            )
        }

        /**
         * Stores each parameter of a token response under "mqkc_" + its name, and the expirations
         * (expires_in, refresh_expires_in seconds) as absolute times.
         */
        fun store(context: Context?, tokenResponse: String) {
            val json = JSONObject(tokenResponse)
            val dao = dao
            val now = System.currentTimeMillis()
            for (name in json.keys()) {
                dao.setUTF("mqkc_$name", json.get(name).toString(), true)
            }
            dao.setLong(Auth.MQKC_ACCESS_TOKEN_EXPIRATION, now + json.optLong("expires_in") * 1000, true)
            dao.setLong(Auth.MQKC_REFRESH_TOKEN_EXPIRATION, now + json.optLong("refresh_expires_in") * 1000, true)
        }

        /**
         * Removes every token property.
         */
        fun clear(context: Context) {
            val dao = dao
            for (key in listOf(Auth.MQKC_ACCESS_TOKEN, Auth.MQKC_ID_TOKEN, Auth.MQKC_ACCESS_TOKEN_EXPIRATION,
                    Auth.MQKC_REFRESH_TOKEN, Auth.MQKC_REFRESH_TOKEN_EXPIRATION, Auth.MQKC_SESSION_STATE,
                    Auth.MQKC_NOT_BEFORE_POLICY, Auth.MQKC_TOKEN_TYPE, Auth.MQKC_SCOPE, Auth.MQKC_EXPIRES_IN,
                    Auth.MQKC_REFRESH_EXPIRES_IN)) {
                dao.removeProperty(key, true)
            }
        }
    }
}
