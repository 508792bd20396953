/*
 * Opens the traffic-count screens and dialogs for one stop: editing manning, correcting a count,
 * adding a comment and ending the ride. Most actions add one to a list index to get the stop
 * index. A manning edit is launched for a result and checked later in didEditManning. The
 * correction and comment dialogs report back through callbacks that run on the UI thread.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import android.app.Activity
import android.content.Intent
import de.dalvorio.mQuestSurvey.traffic.CountConfig
import de.dalvorio.mQuestSurvey.traffic.CountValidation
import de.dalvorio.mQuestSurvey.traffic.ui.activities.ManningActivity
import de.dalvorio.mQuestSurvey.traffic.ui.commands.ShowAddCommentDialogCommand
import de.dalvorio.mQuestSurvey.traffic.ui.commands.ShowCorrectCountDialogCommand
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController
import de.dalvorio.mQuestSurvey.ui.commands.ConfirmCommandCommando
import de.dalvorio.mQuestSurvey.ui.commands.StoppQuestioningCommando
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController

object CountActions {

  fun editManning(context: Activity, categoryIndex: Int) {
    // The selected list position plus one is the stop index, so position 0 becomes stop 1.
    val stopIdx = CountController.getInstance(context).selectedListIdx +1
    Intent(context, ManningActivity::class.java).apply {
      putExtra("stopIdx", stopIdx)
      putExtra("categoryIdx", categoryIndex)
      context.startActivityForResult(this, 99)
    }
  }

  fun didEditManning(context: Activity, data: Intent){
    val countController = CountController.getInstance(context)
    // Checks the old and new manning arrays from the returned intent against the limits of the
    // categories from getCategories(true).
    CountValidation.validateManningLimits(
        CountConfig.instance().getCategories(true),
        data.getIntArrayExtra("old_manning_values"),
        data.getIntArrayExtra("new_manning_values"),
        countController,
        context
    )

  }

  fun endRide(context: Activity) {
    // Unlike the other actions, the current questioning id is passed as it is, without adding one.
    val stopIdx = QuestioningController.getInstance().qningId
    ConfirmCommandCommando(
        context,
        stopIdx,
        14,
        null,
        null,
        StoppQuestioningCommando(context)
    ).startCommand()
  }

  fun correctCount(
      context: Activity,
      category: CountConfig.Category,
      listIndex: Int,
      newModule: Boolean,
      onComplete: () -> Unit
  ) {
    val stopIdx = listIndex +1
    val countController = CountController.getInstance(context)
    ShowCorrectCountDialogCommand(
            context,
            category,
            stopIdx,
            newModule,
            { dialog, oldValues, newValues ->
              context.runOnUiThread {
                // Limits are checked before count values, and onComplete runs only after both
                // checks.
                CountValidation.validateLimitsOnCorrect(category,oldValues,newValues,countController, context)
                CountValidation.validateCountValueOnCorrect(stopIdx,oldValues,newValues,countController,context)
                onComplete()
              }
            },
        )
        .startCommand()
  }

  fun addComment(context: Activity, listIndex: Int, onComplete:() -> Unit) {
    // The comment dialog gets listIndex plus one, the same stop index correctCount uses.
    ShowAddCommentDialogCommand(
            context,
            listIndex + 1,
            {
              context.runOnUiThread {
              onComplete()
              }
            },
        )
        .startCommand()
  }
}
