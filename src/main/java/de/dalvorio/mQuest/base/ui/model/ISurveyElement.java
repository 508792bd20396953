package de.dalvorio.mQuest.base.ui.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of a survey as the questioning UI shows it: a question or a chapter.
 */
public interface ISurveyElement {

	int getSurveyElementId();

	int getParentId();

	int getType();

	int getChoiceType();

	String getVarname();

	String getHeader();

	String getText();

	IChoice[] getChoices();

	/**
	 * @return the element properties as <code>key=value</code> lines
	 */
	String getElementProperties();

	ISurveyElementResponse getResponse();

	Hashtable getCommands();

	/**
	 * @return the {@link IMessage}s to show with the element
	 */
	Vector getMessages();

	void addMessage(IMessage message);

	void deleteMessages();

	boolean isQuickclick();
}
