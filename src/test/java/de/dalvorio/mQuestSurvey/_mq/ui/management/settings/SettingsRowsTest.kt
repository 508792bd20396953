/*
 * Tests the two settings row composables on their own. Each is set as the content of a compose
 * rule, with a callback that records what the row saves. setUp installs a default base factory so
 * the dialog button texts can be looked up, and tearDown resets it. The selection test opens the
 * row, picks an option and saves; the input test checks the masked display, replaces the text with
 * padded input and confirms.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.InputRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SelectionRow

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The settings rows as the settings pages call them: a selection row saves the option chosen in
 * its dialog, an input row masks a password and saves the trimmed input of its dialog.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsRowsTest {

    /**
     * createComposeRule hosts the content itself, unlike the empty rule used by the activity
     * tests.
     */
    @get:Rule
    val compose = createComposeRule()

    /** The dialog buttons take their texts from the language bundle of the base factory. */
    @Before
    fun setUp() {
        AbstractQuestioningBaseFactory.reset()
        AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(QuestioningBaseDefaultFactory())
    }

    @After
    fun tearDown() = AbstractQuestioningBaseFactory.reset()

    @Test
    fun selectionRowSavesTheOptionChosenInItsDialog() {
        var saved: FontSize? = null
        compose.setContent {
            // The row starts at 16, so choosing 20 is a change the callback must report.
            SelectionRow(title = "Font size", options = FontSize.getAllAvailable(), selected = FontSize(16), onSave = { saved = it })
        }
        compose.onNodeWithText("Font size").performClick()
        compose.onNodeWithText(FontSize(20).displayValue).performScrollTo().performClick()
        compose.onNodeWithText("Save").performClick()

        // If onSave never ran, saved stays null and the assertion fails.
        assertEquals(20, saved?.value)
    }

    @Test
    fun maskedInputRowHidesTheValueAndSavesTrimmedInput() {
        var saved: String? = null
        compose.setContent {
            InputRow(title = "Password", value = "secret", masked = true, onSave = { saved = it })
        }
        // The mask shows five asterisks while the value has six characters.
        compose.onNodeWithText("*****").assertIsDisplayed()
        compose.onNodeWithText("Password").performClick()
        // Leading and trailing spaces are added so the saved value shows the trimming.
        compose.onNode(hasSetTextAction()).performTextReplacement("  new-secret ")
        compose.onNodeWithText(I18NTexts.getI18NText("OK_COMMAND_LABEL")).performClick()

        assertEquals("new-secret", saved)
    }
}
