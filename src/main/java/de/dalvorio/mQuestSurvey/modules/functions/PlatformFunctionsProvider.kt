package de.dalvorio.mQuestSurvey.modules.functions

/**
 * Provides an instance of [PlatformFunctions], created on first use and shared.
 */
class PlatformFunctionsProvider {
    /**
     * The cache lives in the companion, so every instance returns the first AuditFunctions
     * created.
     */
    fun getFunctions(): PlatformFunctions = functions ?: AuditFunctions().also { functions = it }

    companion object {
        private var functions: PlatformFunctions? = null

        val provider = PlatformFunctionsProvider()
    }
}
