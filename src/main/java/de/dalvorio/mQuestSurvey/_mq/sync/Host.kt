/*
 * Works out the gateway host name from stored configuration. get reads the GATEWAY_HOST property
 * and, when the HOST_MAPPING flag is set, rewrites known legacy, old and new hosts to one of the
 * three new hosts with the mandator value as leading label. Unknown hosts pass through unchanged.
 * Every step fetches the properties DAO through MQuest.getInstance on the given context.
 */
package de.dalvorio.mQuestSurvey._mq.sync

import android.content.Context

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl
import de.dalvorio.mQuestSurvey.context.MQuest

object Host
{

    /**
     * <tenant_id>.<family>.<stage>
     *
     * # Vergangenheit
     *
     * LEGACY_HOST_PROD_QS4, LEGACY_HOST_PROD_QS3, OLD_HOST_PROD,
     * OLD_HOST_STAGING, OLD_HOST_DEV
     *
     * # Zukunft
     *
     * NEW_HOST_PROD, NEW_HOST_STAGING, NEW_HOST_DEV
     *
     */

    private const val LEGACY_HOST_PROD_QS4 = "legacy-four.example"
    private const val LEGACY_HOST_PROD_QS3 = "legacy-three.example"

    private const val OLD_HOST_PROD = "survey.example"
    private const val OLD_HOST_STAGING = "staging.survey.example"
    private const val OLD_HOST_DEV = "survey.dev.example"

    private const val NEW_HOST_PROD = "platform.example"
    private const val NEW_HOST_STAGING = "staging.platform.example"
    private const val NEW_HOST_DEV = "platform-dev.example"

    fun get(context: Context): String
    {
        val loaded  = load(context)
        // Both the host and the mapping flag are read on every call, so changed properties take
        // effect on the next call.
        return if (mappingEnabled(context)) map(loaded, context) else loaded
    }

    fun get(): String
    {
        // Needs the env adaptor factory instance to be an EnvAdaptorAndroidImpl with a non-null
        // applicationContext; otherwise the cast or the !! throws.
        return get((AbstractEnvAdaptorFactory.getInstance() as EnvAdaptorAndroidImpl).applicationContext!!)
    }

    private fun load(context: Context): String
    {
        return MQuest.getInstance(context).baseFactory.mQuestPropertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true)
    }

    private fun mappingEnabled(context: Context): Boolean
    {
        return MQuest.getInstance(context).baseFactory.mQuestPropertiesDAO.getBoolean(MQuestConfigurationKeys.HOST_MAPPING, true, true)
    }

    private fun map(host: String, context: Context): String
    {
        return when (host)
        {
            // Example: with mandator t1, both LEGACY_HOST_PROD_QS3 and OLD_HOST_PROD become
            // t1.platform.example.
            LEGACY_HOST_PROD_QS3, LEGACY_HOST_PROD_QS4, NEW_HOST_PROD, OLD_HOST_PROD -> {
                withTenantPrefix(NEW_HOST_PROD, context)
            }

            NEW_HOST_DEV, OLD_HOST_DEV -> {
                withTenantPrefix(NEW_HOST_DEV, context)
            }

            NEW_HOST_STAGING, OLD_HOST_STAGING -> {
                withTenantPrefix(NEW_HOST_STAGING, context)
            }

            else -> host
        }
    }

    // Reads the mandator on each call and joins it to host with a dot.
    private fun withTenantPrefix(host: String, context: Context): String
    {
        return "${MQuest.getInstance(context).baseFactory.mQuestPropertiesDAO.mandator}.${host}"
    }

}
