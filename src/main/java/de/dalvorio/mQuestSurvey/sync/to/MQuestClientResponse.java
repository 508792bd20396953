package de.dalvorio.mQuestSurvey.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The envelope of every answer of the sync server: {code, details, content}. Code 1001 is success;
 * the subclasses type the content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MQuestClientResponse {

    private int code;
    private String details;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
