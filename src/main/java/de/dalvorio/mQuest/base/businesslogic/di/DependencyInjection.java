/*
 * Groups the four accessors that the expression solvers use to reach their collaborators: the DAO
 * provider, the business-logic provider, the model provider and the environment adaptor.
 */
package de.dalvorio.mQuest.base.businesslogic.di;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyDaoProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;

public interface DependencyInjection {

	ISurveyDaoProvider dao();
	ISurveyLogicProvider bl();
	ISurveyModelProvider model();
	IQuestioningEnvAdaptor envAdaptor();

}
