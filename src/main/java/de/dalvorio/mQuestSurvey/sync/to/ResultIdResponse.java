package de.dalvorio.mQuestSurvey.sync.to;

/**
 * Answer of resultId: a new server-side result id.
 */
public class ResultIdResponse extends MQuestClientResponse {

    private Long content;

    public Long getContent() {
        return content;
    }

    public void setContent(Long content) {
        this.content = content;
    }
}
