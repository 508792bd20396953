package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;

import java.util.Hashtable;

/**
 * Business-model view of a question. It adds conditions, answer sets and setters to IQuestion.
 */
public interface IBQuestion extends IQuestion
{
	Condition[] getConditions();

	Precondition getPrecondition();

	/**
	 * Included answers come from the question named by getAnswersIncludeAnswersQuest. Direct
	 * answers are listed on this question itself.
	 */
	IBChoiceAnswer[] getIncludedAnswers();

	int[] getAnswerCodings();

	int getAnswersIncludeAnswersQuest(); // id of the question that gives the answers

	int getAnswersIncludeAnswersType(); // question type of the included answers

	int getCharacters();

	boolean isUpdateallowed();

	long getImageId();

	long getHelpImageId();

	@Override
	String getHint();

	String getDefaultvalue();

	IBChoiceAnswer[] getDirectAnswers();

	String getMore();

	@Override
	String getHelp();

	String getAttachment();

    boolean isTextContainsLink();

	boolean isRequired();

	int getDynchoiceorder();

	/**
	 * The commands are a raw Hashtable, so keys and values are not typed.
	 */
	void setCommands(Hashtable commands);

	String getAutoCompletionFilter();

	boolean isUsedForIdent();

	boolean isAclEntryRequired();

	/** Return a list of disabled commands for this question or null, if no commands are disabled */
	Hashtable getDisabledCommands();

	boolean isRequiredMOutOfN();

	/**
	 * These setters replace the answer arrays; callers own the arrays they pass in.
	 */
	void setAllChoiceAnswers(IChoiceAnswer[] allChoiceAnswers);

	void setCodedAnswers(IBChoiceAnswer[] directAnswers);

	void setDirectAnswers(IBChoiceAnswer[] directAnswers);

	void setIncludedAnswers(IBChoiceAnswer[] includedAnswers);

	void setAutoCompletionFilter(String autoCompletionFilter);

	void setAnswerCodings(int[] answerCodings);

	/**
	 * set response of question, normally used with questions having the pipe function (piped from question without
	 * answer)
	 */
	void setResponse(IBResponse response);

	void setText(String text);

	void setHeader(String header);

	void setAttachment(String attachment);

	void setAclEntryRequired(boolean aclEntryRequired);

	void setHelp(String help);

	void setHint(String hint);

	int getPersistId();

	int getChapterId();

}
