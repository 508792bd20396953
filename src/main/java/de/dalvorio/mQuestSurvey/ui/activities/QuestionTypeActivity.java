package de.dalvorio.mQuestSurvey.ui.activities;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Vector;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;

/**
 * The survey screen. Every survey element is shown in the list of the base class; a matrix
 * question is shown as a table with one row per sub-question and one radio button per choice.
 */
public class QuestionTypeActivity extends AbstractQuestionTypeActivity {

	private final Vector<RadioGroup> matrixRows = new Vector<>();

	/**
	 * Marks the checked radio button of each matrix row as the selected choice of its
	 * sub-question.
	 */
	@Override
	protected void prepareQuestionDependingResponse() {
		Vector subQuestions = getMatrixQuestions();
		for (int row = 0; row < matrixRows.size() && row < subQuestions.size(); row++) {
			ISurveyElement subQuestion = (ISurveyElement) subQuestions.get(row);
			IChoice[] choices = subQuestion.getChoices();
			if (choices == null || subQuestion.getResponse() == null) {
				continue;
			}
			RadioGroup group = matrixRows.get(row);
			for (int column = 0; column < choices.length; column++) {
				choices[column].setSelected(((RadioButton) group.getChildAt(column)).isChecked());
			}
			subQuestion.getResponse().setSelectedChoices(choices);
		}
	}

	@Override
	protected void initChoiceAnswerContainer() {
		LinearLayout container = findViewById(R.id.qntype_choice_answer_container);
		container.removeAllViews();
		matrixRows.clear();
		for (Object element : getMatrixQuestions()) {
			ISurveyElement subQuestion = (ISurveyElement) element;
			TextView label = new TextView(this);
			label.setText(getHtmlText(subQuestion.getText() == null ? "" : subQuestion.getText()));
			container.addView(label);
			RadioGroup group = new RadioGroup(this);
			group.setOrientation(LinearLayout.HORIZONTAL);
			IChoice[] choices = subQuestion.getChoices();
			for (int column = 0; choices != null && column < choices.length; column++) {
				RadioButton button = new RadioButton(this);
				button.setText(getHtmlText(choices[column].getText()));
				group.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				button.setChecked(choices[column].isSelected());
			}
			container.addView(group);
			matrixRows.add(group);
		}
	}

	private Vector getMatrixQuestions() {
		if (currentSurveyElement instanceof ICompositeQuestion) {
			return ((ICompositeQuestion) currentSurveyElement).getCompositeQnList();
		}
		return new Vector();
	}
}
