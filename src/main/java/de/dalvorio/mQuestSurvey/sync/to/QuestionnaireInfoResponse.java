/*
 * Typed answer for a single questionnaire's info. The content adds the questionnaire's attachment
 * metadata to the usual name and version fields. Unknown JSON fields in the content are ignored.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireInfoContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of questionnaireInfo: name, version and the attachments of one questionnaire.
 */
public class QuestionnaireInfoResponse extends MQuestClientResponse {

    /**
     * Null until it is set, e.g. by a reader that finds no content in the answer.
     */
    private QuestionnaireInfo content;

    public QuestionnaireInfo getContent() {
        return content;
    }

    public void setContent(QuestionnaireInfo content) {
        this.content = content;
    }

    /**
     * Name and version with the attachment list of the questionnaire.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionnaireInfo extends QuestionnaireInfoContainer {

        /**
         * Starts empty, so a reply without this field gives an empty list rather than null; an
         * explicit null is still stored through the setter.
         */
        private List<AttachmentInfoContainer> attachmentMetaData = new ArrayList<AttachmentInfoContainer>();

        public List<AttachmentInfoContainer> getAttachmentMetaData() {
            return attachmentMetaData;
        }

        public void setAttachmentMetaData(List<AttachmentInfoContainer> attachmentMetaData) {
            this.attachmentMetaData = attachmentMetaData;
        }
    }
}
