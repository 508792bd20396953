package de.dalvorio.mQuestSurvey.sync;

import android.text.TextUtils;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

public class SyncCompatibility {
    private static final String invalid_character = Character.toString('\u0000');

    public static void prepareResponseTextCompatibility(IQuestionnaireDAO questionnaireDAO, IBQuestionnaire questionnaire, IBResponse response) {
        if (questionnaire != null && response != null) {
            int choiceType = questionnaireDAO.getQuestion(response.getQuestionId(), questionnaire).getChoiceType();
            if (choiceType == 33) {
                String rt = response.getResponseText();
                if (rt != null && rt.length() > 0) {
                    if (rt.split("%").length > 2) { // more than two '%'-separated parts: drop the last one
                        response.setResponseText(rt.substring(0, rt.lastIndexOf("%")));
                    }
                }
            }
        }
    }

    public static void removeInvalidCharacters(IBResponse response) {
        if(response == null){
            return;
        }

        String responseText = response.getResponseText();

        if(TextUtils.isEmpty(responseText)){
            return;
        }

        if(!responseText.contains(invalid_character)){
            return;
        }

        String responseWithRemovedCharacters = responseText.replace(invalid_character, "");

        response.setResponseText(responseWithRemovedCharacters);
    }
}
