package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.QuestionnaireInfoContainer;

import java.util.List;

/**
 * Answer of questionnaireInfos: name and version of each questionnaire on the server.
 */
public class QuestionnaireInfoListResponse extends MQuestClientResponse {

    private List<QuestionnaireInfoContainer> content;

    public List<QuestionnaireInfoContainer> getContent() {
        return content;
    }

    public void setContent(List<QuestionnaireInfoContainer> content) {
        this.content = content;
    }
}
