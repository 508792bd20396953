package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;

/**
 * Answer of questionnaire: the questionnaire with its ACLs and attachments.
 */
public class QuestionnaireContainerResponse extends MQuestClientResponse {

    private QuestionnaireContainer content;

    public QuestionnaireContainer getContent() {
        return content;
    }

    public void setContent(QuestionnaireContainer content) {
        this.content = content;
    }
}
