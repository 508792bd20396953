/*
 * Holds a questionnaire's definition: descriptive and upload settings, counters and flags, plus
 * tables of chapters, questions, codings, commands, text properties and localizations. Element
 * properties are kept as raw text and parsed lazily into a cached Properties object, which the
 * setter discards and which, being transient, is rebuilt after deserialization. Setting the
 * current language rewrites the texts of every BQuestion in the questions table from the
 * localizations, so questions and localizations must be in place before that call for the texts to
 * change. Lookups by id box the int into an Integer key.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Implementor-class of IBQuestionnaire: a questionnaire with its tree of chapter and question
 * ids, its chapters, questions, codings, commands and properties.
 */
public class BQuestionnaire implements IBQuestionnaire
{
	private static final long serialVersionUID = 1L;

	private String questionnaireId = null;
	private String uuid = null;
	private String password = null;
	private String questionnairedesc = null;
	private String elementproperties = null;
	private String currentLanguage = null;
	private String[] languages = null;
	private String[] globalvars = null;
	private String questionDefaultHeader = null;
	private String uploadurl = null;
	private String uploadHost = null;
	private int uploadMediaPort = -1;
	private String more = null;
	private String providingCode = null;
	private long lastSaved = 0;
	private long created = 0;
	private int type = -1;
	private int version = -1;
	private int persistId = -1;
	private int checksum = 0;
	private int startQuestionId = -1;
	private boolean keepCanceledResult = false;
	/**
	 * The tree and chapter tables start empty rather than null, so lookups work on a fresh
	 * instance, though the setters may still replace them with null.
	 */
	private SortedHashtable questionnaireTree = new SortedHashtable();
	private SortedHashtable chapters = new SortedHashtable();
	private Hashtable questions = new Hashtable();
	private Hashtable codings = new Hashtable();
	private Hashtable commands = new Hashtable();
	private Hashtable textproperties = new Hashtable();
	private Hashtable localizations = new Hashtable();
	/**
	 * Transient, so it is null after deserialization, and getProperty rebuilds it from
	 * elementproperties on first use.
	 */
	private transient Properties properties = null;

	public BQuestionnaire() {
		super();
	}

	public String getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(String questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getQuestionnairedesc() {
		return questionnairedesc;
	}

	public void setQuestionnairedesc(String questionnaireDesc) {
		this.questionnairedesc = questionnaireDesc;
	}

	public String getElementproperties() {
		return elementproperties;
	}

	public void setElementproperties(String elementproperties) {
		this.elementproperties = elementproperties;
		// Drops the parsed cache so the next getProperty call parses the new text instead of
		// answering from the old one.
		this.properties = null;
	}

	/**
	 * @return the value of a questionnaire property, read from the element properties
	 */
	public String getProperty(String propName) {
		// Parses once per cache reset. With null element properties the cache stays an empty
		// Properties, so every lookup returns null without parsing again.
		if (properties == null) {
			properties = new Properties();
			if (elementproperties != null) {
				try {
					// Properties.load reads key=value or key:value lines, so for example the line
					// a=1 makes getProperty("a") return "1".
					properties.load(new StringReader(elementproperties));
				} catch (IOException e) {
					// a StringReader does not fail
				}
			}
		}
		return properties.getProperty(propName);
	}

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * Sets the language of the questionnaire's texts: each question takes the texts that the
	 * localizations (key to a map of language code to text) give for the language, under the keys
	 * varname_text, varname_header, varname_help, varname_hint and varname_code of its choice answers.
	 */
	public void setCurrentLanguage(String currentLanguage) {
		this.currentLanguage = currentLanguage;
		// The language is stored even when nothing can be localized, because with no localizations
		// or no questions table the method stops here.
		if (localizations == null || localizations.isEmpty() || questions == null) {
			return;
		}
		// Only BQuestion entries are rewritten, and other values in the table are skipped.
		for (Object element : questions.values()) {
			if (element instanceof BQuestion) {
				BQuestion question = (BQuestion) element;
				// Keys are built from the variable name, so for varname q1 the text is looked up
				// under q1_text and an answer coded 2 under q1_2.
				String prefix = question.getVarname() + "_";
				// Each text is replaced by its localization, and the current text is kept when the
				// key has no entry. Calling again with another language therefore overwrites texts
				// that were already localized, and a key missing for that language leaves the
				// previous language's text in place.
				question.setText(localized(prefix + "text", question.getText()));
				question.setHeader(localized(prefix + "header", question.getHeader()));
				question.setHelp(localized(prefix + "help", question.getHelp()));
				question.setHint(localized(prefix + "hint", question.getHint()));
				IBChoiceAnswer[] answers = question.getDirectAnswers();
				// The loop condition handles a null answer array and leaves the answers untouched.
				for (int i = 0; answers != null && i < answers.length; i++) {
					answers[i].setText(localized(prefix + answers[i].getCode(), answers[i].getText()));
				}
			}
		}
	}

	/**
	 * Falls back to the given text when the key is absent, when its value is not a Map, or when
	 * I18nContainer yields null for the current language.
	 */
	private String localized(String key, String text) {
		Object texts = localizations.get(key);
		String localized = texts instanceof Map ? I18nContainer.get((Map<?, ?>) texts, currentLanguage) : null;
		return localized != null ? localized : text;
	}

	public String[] getLanguages() {
		return languages;
	}

	public void setLanguages(String[] languages) {
		this.languages = languages;
	}

	public String[] getGlobalvars() {
		return globalvars;
	}

	public void setGlobalvars(String[] globalvars) {
		this.globalvars = globalvars;
	}

	public String getQuestionDefaultHeader() {
		return questionDefaultHeader;
	}

	public void setQuestionDefaultHeader(String questionDefaultHeader) {
		this.questionDefaultHeader = questionDefaultHeader;
	}

	public String getUploadurl() {
		return uploadurl;
	}

	public void setUploadurl(String uploadurl) {
		this.uploadurl = uploadurl;
	}

	public String getUploadHost() {
		return uploadHost;
	}

	public void setUploadHost(String uploadHost) {
		this.uploadHost = uploadHost;
	}

	public int getUploadMediaPort() {
		return uploadMediaPort;
	}

	public void setUploadMediaPort(int uploadMediaPort) {
		this.uploadMediaPort = uploadMediaPort;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public String getProvidingCode() {
		return providingCode;
	}

	public void setProvidingCode(String providingCode) {
		this.providingCode = providingCode;
	}

	public long getLastSaved() {
		return lastSaved;
	}

	public void setLastSaved(long lastSaved) {
		this.lastSaved = lastSaved;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getPersistId() {
		return persistId;
	}

	public void setPersistId(int id) {
		this.persistId = id;
	}

	public int getChecksum() {
		return checksum;
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	public int getStartQuestionId() {
		return startQuestionId;
	}

	public void setStartQuestionId(int startQuestionId) {
		this.startQuestionId = startQuestionId;
	}

	public boolean isKeepCanceledResult() {
		return keepCanceledResult;
	}

	public void setKeepCanceledResult(boolean keepCanceledResult) {
		this.keepCanceledResult = keepCanceledResult;
	}

	public SortedHashtable getQuestionnaireTree() {
		return questionnaireTree;
	}

	public void setQuestionnaireTree(SortedHashtable questionnaireTree) {
		this.questionnaireTree = questionnaireTree;
	}

	public SortedHashtable getChapters() {
		return chapters;
	}

	public void setChapters(SortedHashtable chapters) {
		this.chapters = chapters;
	}

	/**
	 * @return the chapter or null if the id is no chapter of this questionnaire
	 */
	public Chapter getChapter(int chapterId) {
		// Keys are boxed Integer ids. A null table or a non-Chapter value gives null rather than a
		// ClassCastException.
		Object chapter = chapters != null ? chapters.get(Integer.valueOf(chapterId)) : null;
		return chapter instanceof Chapter ? (Chapter) chapter : null;
	}

	public Hashtable getQuestions() {
		return questions;
	}

	public void setQuestions(Hashtable questions) {
		this.questions = questions;
	}

	/**
	 * @return the ids of all questions in ascending order
	 */
	public int[] getQuestionIdList() {
		// Every key must be an Integer, as the cast requires. The array is sized from the table
		// and then sorted, so keys 7, 2 and 5 give {2, 5, 7}.
		int[] ids = new int[questions.size()];
		int i = 0;
		for (Enumeration e = questions.keys(); e.hasMoreElements();) {
			ids[i++] = ((Integer) e.nextElement()).intValue();
		}
		Arrays.sort(ids);
		return ids;
	}

	public Hashtable getCodings() {
		return codings;
	}

	public void setCodings(Hashtable codings) {
		this.codings = codings;
	}

	/**
	 * Returns null for an unknown id, and the stored value must be a String or the cast fails.
	 */
	public String getCoding(int codingId) {
		return (String) codings.get(Integer.valueOf(codingId));
	}

	public Hashtable getCommands() {
		return commands;
	}

	public void setCommands(Hashtable commands) {
		this.commands = commands;
	}

	public String getCommand(int commandId) {
		return (String) commands.get(Integer.valueOf(commandId));
	}

	/**
	 * False for both a null and an empty command table.
	 */
	public boolean hasCommands() {
		return commands != null && !commands.isEmpty();
	}

	public Hashtable getTextproperties() {
		return textproperties;
	}

	public void setTextproperties(Hashtable textproperties) {
		this.textproperties = textproperties;
	}

	public Hashtable getLocalizations() {
		return localizations;
	}

	public void setLocalizations(Hashtable localizations) {
		this.localizations = localizations;
	}
}
