package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The questionnaire as the server delivers it (JSON): the questionnaire's own properties and its
 * chapters as a list, which the client stores apart from the questionnaire. The tables of the
 * questionnaire are read with the key and value types the engine reads: question, coding and
 * command ids as Integer, the tree as nested SortedHashtables of chapter and question ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BQuestionnaireWrapper extends BQuestionnaire {

	private static final long serialVersionUID = 1L;

	private List<Chapter> chapterEntities = new ArrayList<Chapter>();

	public List<Chapter> getChapterEntities() {
		return chapterEntities;
	}

	public void setChapterEntities(List<Chapter> chapterEntities) {
		this.chapterEntities = chapterEntities;
	}

	@Override
	@JsonDeserialize(keyAs = Integer.class, contentAs = Question.class)
	public void setQuestions(Hashtable questions) {
		super.setQuestions(questions);
	}

	@Override
	@JsonDeserialize(keyAs = Integer.class, contentAs = String.class)
	public void setCodings(Hashtable codings) {
		super.setCodings(codings);
	}

	@Override
	@JsonDeserialize(keyAs = Integer.class, contentAs = String.class)
	public void setCommands(Hashtable commands) {
		super.setCommands(commands);
	}

	/**
	 * The tree comes as nested objects of ids: a chapter id holds an object, a question id its own id.
	 */
	@Override
	public void setQuestionnaireTree(SortedHashtable questionnaireTree) {
		super.setQuestionnaireTree(tree(questionnaireTree));
	}

	private static SortedHashtable tree(Map<?, ?> node) {
		SortedHashtable tree = new SortedHashtable();
		for (Object key : node.keySet()) {
			Object value = node.get(key);
			tree.put(Integer.valueOf(key.toString()), value instanceof Map ? tree((Map<?, ?>) value) : value);
		}
		return tree;
	}

	/**
	 * A question as the server delivers it: its disabled commands by Integer command id.
	 */
	public static class Question extends BQuestion {

		private static final long serialVersionUID = 1L;

		@Override
		@JsonDeserialize(keyAs = Integer.class, contentAs = String.class)
		public void setDisabledCommands(Hashtable disabledCommands) {
			super.setDisabledCommands(disabledCommands);
		}
	}
}
