package de.dalvorio.mQuestSurvey.traffic

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import de.dalvorio.mQuest.base.ElementPropertiesReader
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.SurveyModel
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController
import de.dalvorio.mQuestSurvey.utils.MQuest2D

/**
 * The count settings of the traffic questionnaire of the current ride: its count categories, their
 * colours and limits, and the switches of the count screen. All of them are read from the
 * questionnaire's element properties given to one of the initialize methods.
 *
 * A category n (1 to 5) is configured by the property traffic_count_category_configuration_n as
 * "name;countable;column1;column2;column3;button1;button2;button3": countable holds one digit (0 or
 * 1) each for out, in and manning (default "110"); missing texts fall back to the app's labels and
 * a button to its column's text. Without any configured category the ride counts one category.
 */
class CountConfig private constructor() {

    private var properties: String? = null

    @JvmField
    val categoryColors = CategoryColors()

    private val limits = HashMap<Int, CategoryLimits>()

    /** A stop that was skipped gets zeros when a later stop is counted for the first time. */
    val stockUpSkippedStops: Boolean
        get() = property(MQuestPropertyKeys.TRAFFIC_STOP_STOCK_UP_WITH_ZERO_IF_SKIPPED, false)

    /** The column titles show the sums of the ride. */
    val showColumnSums: Boolean
        get() = property(MQuestPropertyKeys.TRAFFIC_COUNT_SCREEN_SHOW_COLUMN_SUMS, false)

    /** A long press on a count button takes one off. */
    val longPressToDecrement: Boolean
        get() = property(MQuestPropertyKeys.Traffic.COUNT_SCREEN_2_LONG_PRESS_DECREMENT, false)

    /** Nobody may get out at the first stop, and nobody in at the last one. */
    val validationAtFirstAndLastStop: Boolean
        get() = property(MQuestPropertyKeys.TRAFFIC_COUNT_VALIDATION_AT_FIRST_AND_LAST_STOP, false)

    /** The stop list ends with one empty stop more than the route has. */
    val addEmptyLastStop: Boolean
        get() = property(MQuestPropertyKeys.TRAFFIC_COUNT_LIST_ADD_EMPTY_LAST_STOP, false)

    /** The category selection of a ride is the preset of the next one. */
    val rememberSelection: Boolean
        get() = property(MQuestPropertyKeys.TRAFFIC_COUNT_CATEGORY_REMEMBER_SELECTION, false)

    private fun property(key: String, defaultValue: Boolean): Boolean =
        ElementPropertiesReader(properties).getElementProperty(key, defaultValue)

    private fun remember(questionnaire: IQuestionnaire?) {
        properties = questionnaire?.elementproperties
    }

    fun initializeCategories(questionnaire: IQuestionnaire?) {
        remember(questionnaire)
    }

    fun initializeCategoryColors(questionnaire: IQuestionnaire?) {
        remember(questionnaire)
        val reader = ElementPropertiesReader(properties)
        categoryColors.defaultColor = MQuest2D.parseColor(
            reader.getElementProperty(MQuestPropertyKeys.TRAFFIC_COUNT_CATEGORY_DEFAULT_COLOR, ""), Color.WHITE)
        categoryColors.selectedColors = split(
            reader.getElementProperty(MQuestPropertyKeys.TRAFFIC_COUNT_CATEGORY_SELECTED_COLORS, ""))
            .map { MQuest2D.parseColor(it, categoryColors.defaultColor) }
    }

    fun initializeCategoryLimits(questionnaire: IQuestionnaire?) {
        remember(questionnaire)
        val reader = ElementPropertiesReader(properties)
        limits.clear()
        for (index in 0 until MAX_CATEGORIES) {
            val value = reader.getElementProperty(MQuestPropertyKeys.TRAFFIC_COUNT_LIMIT_CAT_ + (index + 1), "")
            limits[index] = if (value.isEmpty()) noLimits() else parseLimits(value)
        }
    }

    fun getCategoryLimits(category: Category): CategoryLimits = limits[category.index] ?: noLimits()

    /**
     * @param onlyConfigured true for the categories the questionnaire configures, false for all five
     */
    fun getCategories(onlyConfigured: Boolean): Array<Category> {
        val reader = ElementPropertiesReader(properties)
        val categories = ArrayList<Category>()
        for (index in 0 until MAX_CATEGORIES) {
            val value = reader.getElementProperty(MQuestPropertyKeys.TRAFFIC_COUNT_CATEGORY_CONFIGURATION_PREFIX + (index + 1), "")
            if (value.isNotEmpty() || !onlyConfigured) {
                categories.add(parseCategory(index, value))
            }
        }
        if (categories.isEmpty()) {
            categories.add(parseCategory(0, ""))
        }
        return categories.toTypedArray()
    }

    /**
     * @param selection one flag per category index; null selects all
     */
    fun getSelectedCategories(onlyConfigured: Boolean, selection: BooleanArray?): Array<Category> =
        getCategories(onlyConfigured).filter { selection == null || (it.index < selection.size && selection[it.index]) }
            .toTypedArray()

    /**
     * The labels of the out and in columns of the first count screen; a questionnaire text
     * property with the app text's key replaces it.
     */
    fun getCountLabelConfig(questionnaire: IQuestionnaire?, defaultOutLabel: String, defaultInLabel: String): Texts =
        Texts(SurveyModel.getQuestionnaireTextProperty(questionnaire, "OUTGOING_LABEL", defaultOutLabel),
            SurveyModel.getQuestionnaireTextProperty(questionnaire, "INCOMING_LABEL", defaultInLabel))

    private fun parseCategory(index: Int, value: String): Category {
        val tokens = split(value)
        fun token(i: Int, defaultValue: String) = tokens.getOrNull(i)?.takeIf { it.isNotEmpty() } ?: defaultValue
        val name = token(0, I18NTexts.getI18NText("COUNT_MODULE_LABEL") + if (index > 0) " " + (index + 1) else "")
        val countable = token(1, "110")
        val column1 = token(2, I18NTexts.getI18NText("OUTGOING_LABEL"))
        val column2 = token(3, I18NTexts.getI18NText("INCOMING_LABEL"))
        val column3 = token(4, I18NTexts.getI18NText("TRAFFIC_MANNING_LABEL"))
        return Category(index, name, BooleanArray(3) { countable.getOrNull(it) == '1' },
            Category.ColumnTexts(column1, column2, column3, token(5, column1), token(6, column2), token(7, column3)))
    }

    private fun split(value: String): List<String> =
        if (value.isEmpty()) emptyList() else TextUtils.split(value, ";").map { it.trim() }

    /**
     * A count category, e.g. adults or bicycles. index runs from 0 to 4, userIndex from 1 to 5.
     */
    class Category(val index: Int, val name: String, private val countable: BooleanArray, val columnTexts: ColumnTexts) {

        @JvmField
        val userIndex = index + 1

        /**
         * @param countIndicator 1 out, 2 in, 3 manning
         */
        fun canCount(countIndicator: Int): Boolean = countIndicator in 1..3 && countable[countIndicator - 1]

        class ColumnTexts(
            @JvmField val column1Header: String,
            @JvmField val column2Header: String,
            @JvmField val column3Header: String,
            @JvmField val button1Label: String,
            @JvmField val button2Label: String,
            @JvmField val button3Label: String
        )

        object Selection {
            /**
             * @return true if the current ride counts at least one of the questionnaire's categories
             */
            @JvmStatic
            fun available(context: Context): Boolean =
                CountConfig.instance().getSelectedCategories(true, CountController.getInstance(context).categorySelection).isNotEmpty()
        }
    }

    /**
     * Background colours of the categories while selected, by category index.
     */
    class CategoryColors {
        internal var defaultColor = Color.WHITE
        internal var selectedColors: List<Int> = emptyList()

        fun getSelectedCategoryColor(index: Int): Int = selectedColors.getOrNull(index) ?: defaultColor
    }

    class Texts(@JvmField val outLabel: String, @JvmField val inLabel: String)

    companion object {
        private const val MAX_CATEGORIES = 5

        private val instance = CountConfig()

        @JvmStatic
        fun instance(): CountConfig = instance
    }
}
