package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Resolves the questioning progress variable: the questioning progress as an
 * int value between 0 and 100.
 */
public class QuestioningProgressVarResolver implements IVariableResolver {

	private final DependencyInjection di;

	public QuestioningProgressVarResolver(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Returns progress of result as an integer between 0 and 100
	 */
	public Object solveVar(String varName) {
		Survey survey = di.model().survey();
		Integer result = 0;
		if (survey == null) {
			return result;
		}
		ISurveyElement currentElement = survey.state().currentSurveyElement();
		if (currentElement == null) {
			return result;
		}
		// Question ids in tree key order; chapters are expanded in place.
		Vector<Integer> sequenceOfQuestioningPoint = getTreeAsSequence(
				survey.state().result().getQuestioningTree(), survey);

		int index = sequenceOfQuestioningPoint.indexOf(currentElement
				.getSurveyElementId());

		// When the current element is not in the questioning tree, the position of the last entry
		// of the result tree's sequence in the questioning sequence is used as index instead.
		if (index == -1) {
			// current question not found...use last element of resulttree
			Vector<Integer> sequenceOfResultTree = getTreeAsSequence(survey
					.state().result().getResultTree(), survey);
			if (sequenceOfResultTree.size() > 0) {
				index = sequenceOfQuestioningPoint.indexOf(sequenceOfResultTree.lastElement());
			} else {
				index = -1;
			}
		}
		if (index == -1) {
			// current question not found (first question!)...
			return result;
		}
		// Example: index 4 in a sequence of 10 gives 5 / 10 = 0.5, so 50; the int cast truncates.
		float fResult = (float) (index + 1) / (float) sequenceOfQuestioningPoint
				.size();
		result = (int) (fResult * 100);
		return result;
	}

	private Vector<Integer> getTreeAsSequence(SortedHashtable tree, Survey survey) {
		Vector<Integer> sequence = new Vector<Integer>();
		buildSequenceFromTree(tree, sequence, survey);
		return sequence;
	}

	/**
	 * A key is a chapter when the questionnaire knows it as one; its value is then a nested tree.
	 * All other keys are appended as questions.
	 */
	private void buildSequenceFromTree(SortedHashtable tree,
			Vector<Integer> destination, Survey survey) {
		Enumeration keys = tree.keys();
		if (keys != null) {
			while (keys.hasMoreElements()) {
				Integer elementCode = (Integer) keys.nextElement();
				if (elementCode != null) {
					if (survey.getQuestionnaire().getChapter(elementCode) != null) {
						// containing child elements for this chapter
						SortedHashtable childrenTree = (SortedHashtable) tree
								.get(elementCode);
						buildSequenceFromTree(childrenTree, destination, survey);
					} else {
						// is question --> add
						destination.addElement(elementCode);
					}
				}
			}
		}
	}
}
