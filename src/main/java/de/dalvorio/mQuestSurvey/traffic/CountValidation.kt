/*
 * Checks a count change after it has been made and shows an OK dialog for each problem it finds.
 * One problem is a category limit being crossed. The other, when the questionnaire turns the stop
 * check on, is a rise in "out" at stop 1 or in "in" at the route's end stop. The increment
 * variants read the old and new values from a finished IncrementCommand. The correction variants
 * compare arrays of values before and after. CategoryLimits.exceeded decides each limit case, and
 * warnIfExceeded turns its result into the dialog text.
 */
package de.dalvorio.mQuestSurvey.traffic

import android.app.Activity
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.traffic.ui.commands.IncrementCommand
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory

/**
 * Checks a changed count and warns the counter: when it rises above the category's limit, and,
 * if the questionnaire asks for it, when someone gets out at the first stop or in at the last one.
 * Value arrays are in the order out, in, manning (count indicators 1, 2, 3).
 */
object CountValidation {

    /**
     * The command's old and new values go to exceeded as they are, so either may be null; without
     * a command nothing is checked.
     */
    fun validateLimitsOnIncrement(
        countIndicator: Int, category: CountConfig.Category, command: IncrementCommand?, controller: CountController, context: Activity
    ) {
        command ?: return
        warnIfExceeded(category, CountConfig.instance().getCategoryLimits(category)
            .exceeded(countIndicator, command.oldValue, command.newValue), context)
    }

    fun validateCountValueIncrement(countIndicator: Int, command: IncrementCommand?, controller: CountController, context: Activity) {
        command ?: return
        // A null value counts as 0, so a first count from null to 1 is a rise and a step from 3
        // down to 2 is not; only a rise leads to the stop check.
        if ((command.newValue ?: 0) > (command.oldValue ?: 0)) {
            validateStop(countIndicator, command.stopIdx, controller, context)
        }
    }

    fun validateLimitsOnCorrect(
        category: CountConfig.Category, oldValues: IntArray, newValues: IntArray, controller: CountController, context: Activity
    ) {
        val limits = CountConfig.instance().getCategoryLimits(category)
        // At most three columns are checked, fewer when an array is shorter. Slot i is count
        // indicator i + 1, e.g. oldValues[1] = 4 and newValues[1] = 6 are checked as column 2,
        // "in".
        for (i in 0 until minOf(3, oldValues.size, newValues.size)) {
            warnIfExceeded(category, limits.exceeded(i + 1, oldValues[i], newValues[i]), context)
        }
    }

    fun validateCountValueOnCorrect(stopIdx: Int, oldValues: IntArray, newValues: IntArray, controller: CountController, context: Activity) {
        // Only out and in, indicators 1 and 2, take part in the stop check; each column that rose
        // can show its own dialog.
        for (i in 0 until minOf(2, oldValues.size, newValues.size)) {
            if (newValues[i] > oldValues[i]) {
                validateStop(i + 1, stopIdx, controller, context)
            }
        }
    }

    /**
     * @param oldValues the manning counts before, by category index; nothing is checked without them
     * @param newValues the manning counts after, by category index
     */
    fun validateManningLimits(
        categories: Array<CountConfig.Category>, oldValues: IntArray?, newValues: IntArray?, controller: CountController, context: Activity
    ) {
        if (oldValues == null || newValues == null) {
            return
        }
        for (category in categories) {
            // A category whose index lies outside either array is skipped; manning is always
            // checked as count indicator 3.
            if (category.index < oldValues.size && category.index < newValues.size) {
                warnIfExceeded(category, CountConfig.instance().getCategoryLimits(category)
                    .exceeded(3, oldValues[category.index], newValues[category.index]), context)
            }
        }
    }

    private fun validateStop(countIndicator: Int, stopIdx: Int, controller: CountController, context: Activity) {
        if (!CountConfig.instance().validationAtFirstAndLastStop) {
            return
        }
        // Out at stop 1 gives the first-stop message and in at the end stop gives the last-stop
        // message; anything else returns with no dialog. With an end stop index of -1 the in case
        // can never match, since stops count from 1.
        val message = when {
            countIndicator == 1 && stopIdx == 1 -> I18NTexts.getI18NText("TRAFFIC_COUNT_OUT_AT_FIRST_STOP_MSG")
            countIndicator == 2 && stopIdx == controller.endStopIndex -> I18NTexts.getI18NText("TRAFFIC_COUNT_IN_AT_LAST_STOP_MSG")
            else -> return
        }
        DialogFactory.displayOkDialog(context, I18NTexts.getI18NText("TRAFFIC_COUNT_CHECK_TITLE"), message, 2, null)
    }

    private fun warnIfExceeded(category: CountConfig.Category, result: CategoryLimits.CheckResult, context: Activity) {
        if (!result.exceedsLimit) {
            return
        }
        val texts = category.columnTexts
        // Indicators 1 and 2 pick their own header; any other value, including 3, uses the third
        // header.
        val column = when (result.countIndicator) {
            1 -> texts.column1Header
            2 -> texts.column2Header
            else -> texts.column3Header
        }
        // The text is built as category name, column header, the localized message and then the
        // limit.
        DialogFactory.displayOkDialog(
            context,
            I18NTexts.getI18NText("TRAFFIC_COUNT_CHECK_TITLE"),
            "${category.name}, $column: ${I18NTexts.getI18NText("TRAFFIC_COUNT_LIMIT_EXCEEDED_MSG")} ${result.limit}",
            2,
            null
        )
    }
}
