package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Or;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.CommandType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Quick test ("goto") mode: the questioning jumps to a goto target. Before the target is shown, the
 * questions it refers to (in its precondition, its conditions and its included answers) are asked
 * in questioning order, whatever their own preconditions say, so that the target is shown with
 * values the tester chose. Once the target is reached, the questioning goes on as usual, but the
 * way back ends at the first question of the quick test.
 */
public class QuickTestBL {
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(QuickTestBL.class);

	private final DependencyInjection di;

	private boolean quickTestActive = false;
	/** Id of the survey the quick test runs in; a start command of another survey ends it. */
	private long surveyId = -1;
	private int gotoTargetId = -1;
	private boolean gotoTargetReached = false;
	private int firstQnOfQuickTest = -1;
	/** Ids of the referenced questions, in questioning order, asked before the goto target. */
	private Vector references = new Vector();
	/** Index in references of the referenced question shown last, -1 before the first one. */
	private int referenceIndex = -1;
	/** Result of the last handleQuickTestOnNext call. */
	private int nextQuestionId = -1;
	/** Element id to the id of the element it was reached from, while the quick test runs. */
	private final Hashtable predecessors = new Hashtable();

	public QuickTestBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * True while a quick test runs in the current survey. A quick test of another survey ends here.
	 */
	public boolean isQuickTestActive() {
		if (quickTestActive) {
			Survey survey = di.model().survey();
			if (survey == null || survey.getSurveyId() != surveyId) {
				reset();
			}
		}
		return quickTestActive;
	}

	/**
	 * Starts a quick test with the given goto target.
	 *
	 * @param startId the goto target (question or chapter overview)
	 * @param refs the ids of the questions to ask before the target, or null
	 */
	public void initQuickTest(int startId, Vector refs) {
		quickTestActive = true;
		Survey survey = di.model().survey();
		surveyId = survey != null ? survey.getSurveyId() : -1;
		gotoTargetId = startId;
		gotoTargetReached = false;
		firstQnOfQuickTest = -1;
		references = refs != null ? new Vector(refs) : new Vector();
		references.removeElement(Integer.valueOf(startId));
		referenceIndex = -1;
		nextQuestionId = -1;
		predecessors.clear();
	}

	/**
	 * Called when a survey (re)starts. A quick test that ran in the same survey is started again on
	 * the new result: its goto target is returned. Otherwise any quick test ends and null is
	 * returned.
	 */
	public Integer initializeAndGetGotoId() {
		Integer gotoId = null;
		Survey survey = di.model().survey();
		if (quickTestActive && survey != null && survey.getSurveyId() == surveyId) {
			gotoId = Integer.valueOf(gotoTargetId);
		}
		reset();
		return gotoId;
	}

	private void reset() {
		quickTestActive = false;
		surveyId = -1;
		gotoTargetId = -1;
		gotoTargetReached = false;
		firstQnOfQuickTest = -1;
		references = new Vector();
		referenceIndex = -1;
		nextQuestionId = -1;
		predecessors.clear();
	}

	/**
	 * Returns the goto id if it can be reached in this questioning: -1 (finish) stays -1, any other
	 * id must be an element of the questioning tree. An id that cannot be reached gives -1, so it
	 * differs from the requested one unless -1 was requested.
	 */
	public int validateGotoTarget(int gotoId, IBQuestionnaire questionnaire, IBResult result) {
		if (gotoId == -1 || result == null) {
			return -1;
		}
		SortedHashtable qningTree = result.getQuestioningTree();
		if (qningTree != null && di.bl().treeBL().elementExists(gotoId, qningTree)) {
			return gotoId;
		}
		log.info("Goto target " + gotoId + " is not part of the questioning");
		return -1;
	}

	public void setGotoTargetReached(boolean reached) {
		this.gotoTargetReached = reached;
	}

	public boolean isGotoTargetReached() {
		return gotoTargetReached;
	}

	public void setFirstQnOfQuickTest(int id) {
		this.firstQnOfQuickTest = id;
	}

	/**
	 * Collects the ids of the questions the given question refers to and that come before it in the
	 * questioning: the questions of its precondition, the question variables of its condition
	 * formulas and the question its answers are included from. They are returned once each, in
	 * questioning order.
	 */
	public Vector collectReferences(IBQuestion question, final IBQuestionnaire questionnaire, final IBResult result) {
		Vector candidates = new Vector();
		if (question.getPrecondition() != null && question.getPrecondition().getOr() != null) {
			Or[] ors = question.getPrecondition().getOr();
			for (int i = 0; i < ors.length; i++) {
				And[] ands = ors[i].getAnd();
				for (int j = 0; ands != null && j < ands.length; j++) {
					candidates.addElement(Integer.valueOf(ands[j].getQuestionId()));
				}
			}
		}
		Condition[] conditions = question.getConditions();
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			if (!StringUtil.isNullOrEmptyString(conditions[i].getFormula())) {
				Vector ids = di.bl().expressionBL().getQuestionIdsOutOfFormula(conditions[i].getFormula());
				if (ids != null) {
					candidates.addAll(ids);
				}
			}
		}
		if (question.getAnswersIncludeAnswersQuest() >= 0) {
			candidates.addElement(Integer.valueOf(question.getAnswersIncludeAnswersQuest()));
		}

		final SortedHashtable qningTree = result.getQuestioningTree();
		final int targetId = question.getQuestionId();
		Vector refs = new Vector();
		for (int i = 0; i < candidates.size(); i++) {
			Integer id = (Integer) candidates.elementAt(i);
			if (id.intValue() == targetId || refs.contains(id)
					|| di.dao().questionnaireDao().getQuestion(id.intValue(), questionnaire) == null) {
				continue;
			}
			// only questions asked before the target can be answered on the way to it
			if (qningTree != null
					&& di.bl().sequenceBL().getFirstInSeqTree(id.intValue(), targetId, qningTree, questionnaire, result) == id.intValue()) {
				refs.addElement(id);
			}
		}
		Collections.sort(refs, new Comparator() {
			public int compare(Object o1, Object o2) {
				int id1 = ((Integer) o1).intValue();
				int id2 = ((Integer) o2).intValue();
				if (id1 == id2) {
					return 0;
				}
				return di.bl().sequenceBL().getFirstInSeqTree(id1, id2, qningTree, questionnaire, result) == id1 ? -1 : 1;
			}
		});
		return refs;
	}

	/**
	 * Commands that move forward through the quick test: next, quick test and jump to a chapter.
	 */
	public boolean isValidNextCmd(int command) {
		return command == CommandType.NEXT || command == CommandType.QUICK_TEST
				|| command == CommandType.SELECT_CHAPTER_OVERVIEW_DEST;
	}

	/**
	 * Decides on the element retrieved for targetId, whose preconditions gave nextId. Before the goto
	 * target is reached, a referenced question and the target itself are shown whatever their
	 * preconditions say; getNextQuestionID then returns nextId. Otherwise the preconditions decide
	 * and getNextQuestionID returns targetId.
	 */
	public IBQuestion handleQuickTestOnNext(Survey survey, IBQuestion question, int targetId, int nextId) {
		nextQuestionId = targetId;
		if (!gotoTargetReached && (targetId == gotoTargetId || references.contains(Integer.valueOf(targetId)))) {
			nextQuestionId = nextId;
		}
		return question;
	}

	public int getNextQuestionID() {
		return nextQuestionId;
	}

	/**
	 * The next question before the goto target is reached: the referenced question after the one
	 * shown last, or the goto target when all were shown.
	 */
	public int getNextPreGotoQuestionId() {
		if (referenceIndex + 1 < references.size()) {
			return ((Integer) references.elementAt(referenceIndex + 1)).intValue();
		}
		return gotoTargetId;
	}

	/**
	 * Notes the element retrieved by a forward command as shown: it is reached from the current
	 * element, and it moves the quick test on if it is a referenced question or the goto target.
	 */
	public void setupPredecessor(int command, ISurveyElement currentElement, ISurveyElement element, Survey survey) {
		if (!isQuickTestActive() || element == null || !isValidNextCmd(command)) {
			return;
		}
		int elementId = element.getSurveyElementId();
		// the first element of the quick test has no predecessor inside it
		if (command != CommandType.QUICK_TEST && currentElement != null && currentElement.getSurveyElementId() != elementId) {
			predecessors.put(Integer.valueOf(elementId), Integer.valueOf(currentElement.getSurveyElementId()));
		}
		markShown(elementId);
	}

	/**
	 * Notes a chapter overview shown during the quick test. It keeps the element it was first
	 * entered from, so coming back to the overview from one of its own elements does not change its
	 * way back.
	 */
	public void setPredecessor(ISurveyElement currentElement, int chapterId, IBQuestionnaire questionnaire, IBResult result) {
		if (!isQuickTestActive()) {
			return;
		}
		if (currentElement != null && currentElement.getSurveyElementId() != chapterId
				&& !isBelow(currentElement.getSurveyElementId(), chapterId, questionnaire)) {
			predecessors.put(Integer.valueOf(chapterId), Integer.valueOf(currentElement.getSurveyElementId()));
		}
		markShown(chapterId);
	}

	private boolean isBelow(int elementId, int chapterId, IBQuestionnaire questionnaire) {
		int[] path = di.bl().treeBL().getIdPathToElement(elementId, questionnaire.getQuestionnaireTree());
		for (int i = 0; path != null && i < path.length - 1; i++) {
			if (path[i] == chapterId) {
				return true;
			}
		}
		return false;
	}

	private void markShown(int elementId) {
		if (elementId == gotoTargetId) {
			gotoTargetReached = true;
			referenceIndex = references.size() - 1;
		} else if (!gotoTargetReached && references.contains(Integer.valueOf(elementId))) {
			referenceIndex = references.indexOf(Integer.valueOf(elementId));
		}
	}

	/**
	 * Puts the quick test reference mark in front of the text of a referenced question shown before
	 * the goto target, so the tester sees why it is asked.
	 */
	public void checkAndMarkAsReferencedQuestion(IBQuestion question, Survey survey) {
		if (gotoTargetReached || !references.contains(Integer.valueOf(question.getQuestionId()))) {
			return;
		}
		String mark = di.dao().propertyDao().getI18NText("QUICK_TEST_REF_MARK");
		String text = question.getText();
		if (StringUtil.isNullOrEmptyString(mark) || (text != null && text.startsWith(mark))) {
			return;
		}
		question.setText(text != null ? mark + " " + text : mark);
	}

	/**
	 * Navigation from a chapter overview during the quick test. The way back ends at the first
	 * element of the quick test; going forward, the overview becomes the predecessor of the
	 * selected target.
	 */
	public int handleChapterNavigation(Survey survey, int chapterId, int nextElementId, int command) {
		if (command == CommandType.PREVIOUS) {
			return handlePrevious(chapterId, nextElementId);
		}
		if (nextElementId != chapterId && nextElementId >= 0) {
			predecessors.put(Integer.valueOf(nextElementId), Integer.valueOf(chapterId));
		}
		return nextElementId;
	}

	/**
	 * The target of a backward step: the element the current one was reached from in the quick
	 * test, else the target found by the sequence. The first element of the quick test is not left
	 * backwards. Going back before the goto target resumes the referenced questions from there.
	 */
	public int handlePrevious(int currentId, int targetOfBackward) {
		if (currentId == firstQnOfQuickTest) {
			return currentId;
		}
		Integer predecessor = (Integer) predecessors.get(Integer.valueOf(currentId));
		int target = predecessor != null ? predecessor.intValue() : targetOfBackward;
		int index = references.indexOf(Integer.valueOf(target));
		if (currentId == gotoTargetId || (index >= 0 && !gotoTargetReached)) {
			gotoTargetReached = target == gotoTargetId;
			if (index >= 0) {
				referenceIndex = index;
			}
		}
		return target;
	}

	/**
	 * Applied to the next element once the goto target was reached: a step past the end of the
	 * questioning is kept, any other target becomes the successor of the current element, so the way
	 * back follows the quick test.
	 */
	public int postGotoTargetAction(int nextElementId, Survey survey) {
		ISurveyElement current = survey.state().currentSurveyElement();
		if (nextElementId >= 0 && current != null && current.getSurveyElementId() != nextElementId) {
			predecessors.put(Integer.valueOf(nextElementId), Integer.valueOf(current.getSurveyElementId()));
		}
		return nextElementId;
	}
}
