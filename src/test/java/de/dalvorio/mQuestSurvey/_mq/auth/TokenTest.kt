/*
 * Tests Token.DAO's storing and loading of a sign-in token response against an in-memory property
 * map instead of the database. setUp builds a dynamic proxy of the properties DAO interface backed
 * by the map and installs it through a fresh base factory, so every DAO call in a test touches
 * only that map; tearDown resets the factory. response builds a JSON token response whose tokens
 * carry a Base64URL payload holding the claims.
 */
package de.dalvorio.mQuestSurvey._mq.auth

import android.util.Base64

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory

import java.lang.reflect.Proxy

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A token response of the sign-in server is stored under the mqkc_* properties and read back:
 * validity follows the expirations, claims come from the access token.
 */
@RunWith(RobolectricTestRunner::class)
class TokenTest {

    private val properties = HashMap<String, Any?>()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Properties kept in a map, in place of the SQLite properties table.
        val dao = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMQuestPropertiesDAO::class.java)) { _, m, a ->
            when {
                m.name.startsWith("set") -> { properties[a[0] as String] = a[1]; null }
                m.name == "removeProperty" -> { properties.remove(a[0] as String); null }
                else -> properties[a[0] as String]
            }
        } as IMQuestPropertiesDAO
        // Resetting before setting makes this factory, not one left over from an earlier test, the
        // one getInstance returns.
        AbstractQuestioningBaseFactory.reset()
        AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(object : QuestioningBaseDefaultFactory() {
            override fun getMQuestPropertiesDAO() = dao
        })
    }

    @After
    fun tearDown() = AbstractQuestioningBaseFactory.reset()

    @Test
    fun storedResponseGivesValidTokensAndClaims() {
        // Both lifetimes, 300 s and 1800 s, reach past the load that follows, so both tokens count
        // as valid.
        Token.DAO.store(context, response(expiresIn = 300, refreshExpiresIn = 1800))
        val token = Token.DAO.load(context)

        assertTrue(token.hasValidAccessToken())
        assertTrue(token.hasValidRefreshToken())
        assertEquals("demo", token.resolve("preferred_username"))
        // A claim missing from the payload resolves to an empty string, not to null.
        assertEquals("", token.resolve("email"))
        assertEquals("Bearer", properties["mqkc_token_type"])
    }

    @Test
    fun expiredAccessTokenNeedsRefreshAndClearedTokenNeedsLogin() {
        // With expires_in 0, the access token already counts as invalid at the load, while the
        // refresh token keeps its 1800 s.
        Token.DAO.store(context, response(expiresIn = 0, refreshExpiresIn = 1800))
        assertFalse(Token.DAO.load(context).hasValidAccessToken())
        assertTrue(Token.DAO.load(context).hasValidRefreshToken())

        // After clear, the refresh token is no longer valid and the claims fall back to empty
        // strings.
        Token.DAO.clear(context)
        assertFalse(Token.DAO.load(context).hasValidRefreshToken())
        assertEquals("", Token.DAO.load(context).resolve("preferred_username"))
    }

    private fun response(expiresIn: Int, refreshExpiresIn: Int): String {
        // URL-safe, without padding and without wrapping: the segment form a token parser expects
        // between the two dots.
        val payload = Base64.encodeToString("""{"preferred_username":"demo","sub":"demo"}""".toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // Only the middle segment carries the claims. trimMargin strips the leading margins and
        // keeps the line breaks, which JSON reads as whitespace.
        return """{"access_token":"eyJhbGciOiJIUzI1NiJ9.$payload.c2ln","expires_in":$expiresIn,
            |"refresh_token":"r.$payload.c2ln","refresh_expires_in":$refreshExpiresIn,"token_type":"Bearer",
            |"scope":"openid offline_access","not-before-policy":0}""".trimMargin()
    }
}
