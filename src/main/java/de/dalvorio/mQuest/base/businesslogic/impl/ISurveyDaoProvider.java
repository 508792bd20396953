package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IEventDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

/**
 * Provides DAOs.
 */
public interface ISurveyDaoProvider {
  
  /**
   * Returns the interface for the event DAO.
   *
   * @return the IEventDAO instance.
   */
  IEventDAO eventDAO();
  
  /**
   * Provides access to the questionnaire DAO.
   *
   */
  IQuestionnaireDAO questionnaireDao();
  
  /**
   * Provides access to the results DAO.
   */
  IResultsDAO resultDao();

  /**
   * Provides access to the properties DAO.
   */
  IMQuestPropertiesDAO propertyDao();

  /**
   * Provides access to the counter DAO.
   */
  ICounterDAO counterDao();
  
  /**
   * Provides access to the questioning state DAO.
   */
  IQuestioningStateDAO surveyStateDao();
  
  
  /**
   * Provides access to the tasks DAO.
   */
  ITaskDAO taskDao();
  
}
