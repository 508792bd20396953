package de.dalvorio.mQuestSurvey.sync;

import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

/**
 * Maps the model interfaces of a questionnaire as the server sends it to the classes Jackson
 * builds for them.
 */
public class MQuestDeserializerProvider extends SimpleAbstractTypeResolver {

    private static final long serialVersionUID = 1L;

    public MQuestDeserializerProvider() {
        addMapping(IBQuestionnaire.class, BQuestionnaireWrapper.class);
        addMapping(IBChapterResponse.class, BChapterResponse.class);
        addMapping(IBChoiceAnswer.class, BChoiceAnswer.class);
    }
}
