/*
 * Receives one questionnaire download from server JSON: the questionnaire itself, its legacy auto
 * completion lists and its attachment descriptions, with unknown JSON properties skipped.
 */
package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A questionnaire as the server delivers it: the questionnaire, its auto completion lists (legacy
 * format) and its attachments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionnaireContainer {

	/**
	 * The field is typed by an interface, so Jackson is told to build a BQuestionnaireWrapper,
	 * which reads the tables with Integer keys and keeps the chapter list.
	 */
	@JsonDeserialize(as = BQuestionnaireWrapper.class)
	private IBQuestionnaire questionnaire;
	/**
	 * Both lists start empty, so a download without them yields empty lists, not null.
	 */
	private List<AclInfoContainer> acls = new ArrayList<AclInfoContainer>();
	private List<AttachmentInfoContainer> attachments = new ArrayList<AttachmentInfoContainer>();

	public IBQuestionnaire getQuestionnaire() {
		return questionnaire;
	}

	public void setQuestionnaire(IBQuestionnaire questionnaire) {
		this.questionnaire = questionnaire;
	}

	public List<AclInfoContainer> getAcls() {
		return acls;
	}

	public void setAcls(List<AclInfoContainer> acls) {
		this.acls = acls;
	}

	public List<AttachmentInfoContainer> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentInfoContainer> attachments) {
		this.attachments = attachments;
	}
}
