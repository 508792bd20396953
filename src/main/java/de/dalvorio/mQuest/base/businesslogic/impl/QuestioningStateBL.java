package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Business logic to handle questioning states stored in database.
 *
 */
public class QuestioningStateBL {

    // Instantiate a Random object to generate unique ids for questioning states.
    private static Random random = new SecureRandom();

    private final DependencyInjection di;

    public IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(QuestioningStateBL.class.getName());

    public QuestioningStateBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Create unique id of a random number. 
     * @return an id not yet used by a stored questioning state
     */
    private long getUniqueQuestioningId() {
        long uniqueId = Math.abs(random.nextLong());
        // Draws again until the DAO reports the id as unused; each collision adds one recursion
        // level.
        return di.dao().surveyStateDao().isQningStateExisting(uniqueId) ? getUniqueQuestioningId() : uniqueId;
    }

    /**
     * create new questioning state for mQuest survey
     * @param userkey ID of user
     * @return new questioning state
     */
    public IQuestioningState createNewQningState(String userkey) {
        return di.dao().surveyStateDao().createNewQningState(getUniqueQuestioningId(), userkey);
    }

    /**
     * get questioning state from storage
     * @param id id of questioning state
     * @return the questioning state
     */
    @Deprecated
    public IQuestioningState getQningState(long id) throws MQuestBusinessException {
        IQuestioningState qningState = di.dao().surveyStateDao().getQningState(id);

        // An unknown id is logged and reported as a business exception instead of returning null.
        if (qningState == null) {
            logger.error("requested no valid questioning state. Requested id: " + id);
            throw new MQuestBusinessException("Error", "Not valid questioning id!");
        }

        // The two environments load the questionnaire differently: by questionnaire id, or by
        // persist id. Any other environment returns the state as stored.
        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 12) {

            // The questionnaire and result are only loaded when missing, so states that already
            // carry them are not reloaded.
            if (qningState.getBQuestionnaire() == null) {
                IBQuestionnaire qnnaire = di.dao().questionnaireDao().getQuestionnaire(qningState.getQuestionnaireId(), qningState.getLanguage());
                if (qnnaire == null) {
                    throw new MQuestBusinessException("Requested questionnaire does not exist", "The requested questionnaire "
                            + qningState.getQuestionnaireId() + " does not exist.");
                }
                qningState.setBQuestionnaire(qnnaire);
            }

            if (qningState.getBResult() == null) {
                IBResult result = di.dao().resultDao().getResult(qningState.getResultPersistId());
                // The result is set as the DAO returns it; no existence check is made here, unlike
                // for the questionnaire.
                qningState.setBResult(result);
            }
        } else if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 6) {

            if (qningState.getBQuestionnaire() == null) {
                IBQuestionnaire qnnaire = di.dao().questionnaireDao().getQuestionnaireByPersistId(qningState.getQnnairePersistId(), qningState.getLanguage());
                if (qnnaire == null) {
                    logger.error("Requested questionnaire does not exist anymore. Requested id: " + id + " Requested Questionnaire: "
                            + qningState.getQuestionnaireId());
                    throw new MQuestBusinessException("Requested questionnaire does not exist", "The requested questionnaire "
                            + qningState.getQuestionnaireId() + " does not exist.");
                }
                qningState.setBQuestionnaire(qnnaire);
            }

            if (qningState.getBResult() == null && AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 6) {
                IBResult result = di.dao().resultDao().getResult(qningState.getResultPersistId());
                qningState.setBResult(result);
            }
        }

        return qningState;

    }

    /**
     * When the questioning is finished. Remove the questioning state in the
     * database.
     * 
     * @param id of the questioning state
     */
    public void finishQningState(long id) {
        di.dao().surveyStateDao().removeQningState(id);
    }

    /**
     * store questioning state in database
     * @param questioningState the state to store
     */
    public void storeQningState(IQuestioningState questioningState) {
        di.dao().surveyStateDao().storeQningState(questioningState);
    }

}
