/*
 * Holds one questionnaire chapter: its attributes, which stay at -1, null or false until a setter
 * runs, plus the choices, commands and response that are set apart from the attributes through the
 * IBChapter setters. The chapter id also serves as the survey element id, and the parent field
 * also serves as the parent id. Messages pile up in one Vector through addMessage until
 * deleteMessages empties it. The class is Serializable, so every field here, the rotation schedule
 * and response included, is written with the chapter.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementor-class of IBChapter: a chapter of a questionnaire with its attributes and, when
 * presented as overview, its choices, commands and response.
 */
public class Chapter implements IBChapter, Serializable
{
	/**
	 * Kept fixed at 1 so that serialized chapters read back; a stream written under another value
	 * fails to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each int field starts at -1 and keeps it until its setter runs, so -1 is how callers can
	 * tell a value that was never set.
	 */
	private int chapterId = -1;
	private int parent = -1;
	private int type = -1;
	private int choiceType = -1;
	private String varname = null;
	private String name = null;
	private String text = null;
	private String header = null;
	private String elementProperties = null;
	private boolean quickclick = false;
	private boolean chapteroverview = false;
	private boolean dynamicChapter = false;
	private boolean complete = false;
	private boolean requiredMOutOfN = false;
	private String filterExpression = null;
	private String dynamicChapterIterationPrefix = null;
	private int chapterpermutation = -1;
	private int count = -1;
	private BRotationSchedule rotationsSchedule = null;
	private IChoice[] choices = null;
	private Hashtable<Integer, String> commands = null;
	private IBChapterResponse response = null;
	/**
	 * Created at construction so that addMessage never meets a null list; the raw Vector holds the
	 * IMessage objects that addMessage adds.
	 */
	private Vector messages = new Vector();

	public Chapter() {
		super();
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * Returns the chapter id, so setChapterId changes this value too.
	 */
	public int getSurveyElementId() {
		return chapterId;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	/**
	 * Same value as getParent.
	 */
	public int getParentId() {
		return parent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getChoiceType() {
		return choiceType;
	}

	public void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}

	public String getVarname() {
		return varname;
	}

	public void setVarname(String varname) {
		this.varname = varname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getElementProperties() {
		return elementProperties;
	}

	public void setElementProperties(String elementProperties) {
		this.elementProperties = elementProperties;
	}

	public boolean isQuickclick() {
		return quickclick;
	}

	public void setQuickclick(boolean quickclick) {
		this.quickclick = quickclick;
	}

	public boolean isChapteroverview() {
		return chapteroverview;
	}

	public void setChapteroverview(boolean chapteroverview) {
		this.chapteroverview = chapteroverview;
	}

	public boolean isDynamicChapter() {
		return dynamicChapter;
	}

	public void setDynamicChapter(boolean dynamicChapter) {
		this.dynamicChapter = dynamicChapter;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isRequiredMOutOfN() {
		return requiredMOutOfN;
	}

	public void setRequiredMOutOfN(boolean requiredMOutOfN) {
		this.requiredMOutOfN = requiredMOutOfN;
	}

	public String getFilterExpression() {
		return filterExpression;
	}

	public void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}

	public String getDynamicChapterIterationPrefix() {
		return dynamicChapterIterationPrefix;
	}

	public void setDynamicChapterIterationPrefix(String dynamicChapterIterationPrefix) {
		this.dynamicChapterIterationPrefix = dynamicChapterIterationPrefix;
	}

	public int getChapterpermutation() {
		return chapterpermutation;
	}

	public void setChapterpermutation(int chapterpermutation) {
		this.chapterpermutation = chapterpermutation;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public BRotationSchedule getRotationsSchedule() {
		return rotationsSchedule;
	}

	public void setRotationsSchedule(BRotationSchedule rotationsSchedule) {
		this.rotationsSchedule = rotationsSchedule;
	}

	/**
	 * Hands back the stored array itself, so a caller that writes into it changes the chapter's
	 * choices.
	 */
	public IChoice[] getChoices() {
		return choices;
	}

	public void setChoices(IChoice[] choices) {
		this.choices = choices;
	}

	public Hashtable<Integer, String> getCommands() {
		return commands;
	}

	public void setCommands(Hashtable<Integer, String> commands) {
		this.commands = commands;
	}

	/**
	 * Returns the IBChapterResponse given to setResponse, typed as the wider
	 * ISurveyElementResponse; null until setResponse runs.
	 */
	public ISurveyElementResponse getResponse() {
		return response;
	}

	public void setResponse(IBChapterResponse response) {
		this.response = response;
	}

	/**
	 * Returns the live Vector, not a copy: what a caller adds or removes changes the chapter's
	 * messages.
	 */
	public Vector getMessages() {
		return messages;
	}

	public void addMessage(IMessage message) {
		messages.addElement(message);
	}

	/**
	 * Empties the same Vector rather than replacing it, so a reference taken earlier from
	 * getMessages then sees an empty list.
	 */
	public void deleteMessages() {
		messages.removeAllElements();
	}
}
