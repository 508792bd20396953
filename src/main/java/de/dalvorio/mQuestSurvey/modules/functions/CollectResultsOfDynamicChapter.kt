package de.dalvorio.mQuestSurvey.modules.functions

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults
import de.dalvorio.mqp.qep.eval.function.TrailingLambda

class CollectResultsOfDynamicChapter(
    val di: DependencyInjection,
    val onNewSurveyElementContext: (Int, Int) -> Unit
) {
    /**
     * Executes the lambda with each iteration of the chapter provided by name.
     * Returns a list with the iteration results of the chapter where the iterations
     * were not skipped.
     */
    fun execute(name: String, trailingLambda: TrailingLambda): Any? {
        // Returns null, not an empty list, when there is no survey, task, dynamic chapter or
        // result set. An empty list means every iteration was skipped or evaluated to null.
        val survey = di.model().survey() ?: return null
        val task = survey.task ?: return null

        val chapter = di.bl().chapterBL().getChapterByVarname(name)
        if (chapter == null || !chapter.isDynamicChapter) return null

        val dynamicResults = survey.result.dynamicChapterResults[chapter.chapterId] as DynamicChapterResults?
        val dynamicIterations = dynamicResults?.sortedDynamicChapterIterations ?: return null

        val sequenceBL = di.bl().sequenceBL()

        return buildList {
            for (currentDynamicIteration in dynamicIterations) {
                val itemContextID = currentDynamicIteration.iterationId
                // Iterations outside the result sequence are never evaluated.
                if (!sequenceBL.isElementInResultSequence(itemContextID)) continue

                // The context must be switched before evaluating, so the lambda reads this
                // iteration's values. The caller resets it after the loop.
                onNewSurveyElementContext(chapter.chapterId, itemContextID)
                val item = trailingLambda.evaluate()

                // Null results are dropped, so the list can be shorter than the number of
                // iterations.
                if (item != null) add(item)
            }
        }
    }
}
