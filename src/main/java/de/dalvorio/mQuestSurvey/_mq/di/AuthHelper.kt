/*
 * Loads the stored Token through Token.DAO using the held context.
 */
package de.dalvorio.mQuestSurvey._mq.di

import android.content.Context

import de.dalvorio.mQuestSurvey._mq.auth.Token

class AuthHelper(val context: Context)
{

    fun getToken(): Token
    {
        return Token.DAO.load(context)
    }

}
