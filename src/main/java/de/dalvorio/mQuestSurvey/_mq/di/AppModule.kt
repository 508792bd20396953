/*
 * Supplies Hilt bindings for view models: the application context yields MQuest, whose baseFactory
 * in turn yields the properties DAO and the string encoder, while AuthHelper simply wraps the
 * context. No provider has a scope annotation, so each injection runs its provider again.
 */
package de.dalvorio.mQuestSurvey._mq.di

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.qualifiers.ApplicationContext

import de.dalvorio.core.mese.security.ICxStringEncoder
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey.context.MQuest

@Module
@InstallIn(ViewModelComponent::class)
class AppModule
{

    @Provides
    fun provideMQuest(@ApplicationContext context: Context): MQuest
    {
        return MQuest.getInstance(context)
    }

    // Factory-derived bindings depend on this one, so the DAO and encoder all come from the
    // baseFactory of the MQuest.getInstance result.
    @Provides
    fun provideBaseFactory(mQuest: MQuest): AbstractQuestioningBaseFactory
    {
        return mQuest.baseFactory
    }

    @Provides
    fun providePropertyDao(baseFactory: AbstractQuestioningBaseFactory): IMQuestPropertiesDAO
    {
        return baseFactory.mQuestPropertiesDAO
    }

    @Provides
    fun provideCxStringEncoder(baseFactory: AbstractQuestioningBaseFactory): ICxStringEncoder
    {
        return baseFactory.cxStringEncoder
    }

    @Provides
    fun provideAuthHelper(@ApplicationContext context: Context): AuthHelper
    {
        return AuthHelper(context)
    }

}
