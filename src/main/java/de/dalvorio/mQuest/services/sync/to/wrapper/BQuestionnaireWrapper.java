package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The questionnaire as the server delivers it (JSON): the questionnaire's own properties and its
 * chapters as a list, which the client stores apart from the questionnaire.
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
}
