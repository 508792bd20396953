/*
 * Builds the components the questioning core needs by loading the class names held in
 * MQuestBaseConfiguration and calling each class's no-argument constructor. Most getters cache
 * their result in a field inherited from AbstractQuestioningBaseFactory, so later calls share one
 * instance. A failed creation is logged and leaves the cache null, so the next call tries again.
 * Other getters return a fresh object or delegate to static accessors, and getLoggingAdaptor
 * depends on getEnvironment.
 */
package de.dalvorio.mQuest.core.config;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;
import de.dalvorio.mQuest.base.businesslogic.impl.ResourceManager;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IEventDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.AbstractQuestioningUI;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.core.mese.util.MQuestResourceBundle;
import de.dalvorio.mQuest.core.mese.util.MQuestResourceBundleImpl;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

public class QuestioningBaseDefaultFactory extends AbstractQuestioningBaseFactory {

	/**
	 * If the configured name is null, Class.forName throws NullPointerException. That exception is
	 * caught, logged, and the method returns null.
	 */
	@Override
	public IQuestionnaireDAO getQnnaireDAO() {
		if (qnnarieDAO != null) {
			return qnnarieDAO;
		}
		try {
			Class<?> qnnaireDAOClazz = Class.forName(MQuestBaseConfiguration.mQuestClientQuestionnaireDAO);
			Object o = qnnaireDAOClazz.getDeclaredConstructor().newInstance();
			// A class of the wrong type also ends up in the catch below: the IllegalStateException
			// is logged and null is returned rather than thrown.
			if (o instanceof IQuestionnaireDAO) {
				qnnarieDAO = (IQuestionnaireDAO) o;
			} else {
				throw new IllegalStateException("Missing questionnaire DAO. Not well configured.");
			}

		} catch (Exception e) {
			logger.error("Could not create questionnaire DAO instance. Review the mQuest Client configuration.", e);
		}
		// This is still null after any failure, so callers must handle null.
		return qnnarieDAO;
	}

	/**
	 * Works like getQnnaireDAO, with the same cache-on-success and null-on-failure behaviour.
	 */
	@Override
	public IResultsDAO getResultsDAO() {
		if (resultDAO != null) {
			return resultDAO;
		}
		try {
			Class<?> resultDAOClazz = Class.forName(MQuestBaseConfiguration.mQuestClientResultsDAO);
			Object o = resultDAOClazz.getDeclaredConstructor().newInstance();
			if (o instanceof IResultsDAO) {
				resultDAO = (IResultsDAO) o;
			} else {
				throw new IllegalStateException("Missing result DAO. Not well configured.");
			}
		} catch (Exception e) {
			logger.error("Could not create result DAO instance. Review the mQuest Client configuration.", e);
		}
		return resultDAO;
	}

	/**
	 * Works like getQnnaireDAO for the properties DAO.
	 */
	@Override
	public IMQuestPropertiesDAO getMQuestPropertiesDAO() {
		if (mQuestPropertyDAO != null) {
			return mQuestPropertyDAO;
		}
		try {
			Class<?> mQPropertyDAOClazz = Class.forName(MQuestBaseConfiguration.mQuestClientPropertiesDAO);
			Object o = mQPropertyDAOClazz.getDeclaredConstructor().newInstance();
			if (o instanceof IMQuestPropertiesDAO) {
				mQuestPropertyDAO = (IMQuestPropertiesDAO) o;
			} else {
				throw new IllegalStateException("Missing property DAO. Not well configured.");
			}

		} catch (Exception e) {
			logger.error("Could not create property DAO instance. Review the mQuest Client configuration.", e);
		}
		return mQuestPropertyDAO;
	}

	@Override
	public IAutoCompletionDAO getAutoCompeletionDAO() {
		if (autoCompletionDAO != null) {
			return autoCompletionDAO;
		}
		try {
			String qnnaireCompletionDAOClazzQName = MQuestBaseConfiguration.mQuestClientAutoCompletionDAO;
			// Unlike the unguarded getters, a null or empty name is treated as "not configured":
			// the method returns null without logging anything.
			if (qnnaireCompletionDAOClazzQName != null && !("".equals(qnnaireCompletionDAOClazzQName))) {
				Class<?> qnnaireCompletionDAOClazz = Class.forName(qnnaireCompletionDAOClazzQName);
				Object o = qnnaireCompletionDAOClazz.getDeclaredConstructor().newInstance();
				if (o instanceof IAutoCompletionDAO) {
					autoCompletionDAO = (IAutoCompletionDAO) o;
				} else {
					throw new IllegalStateException("Missing auto completion DAO. Not well configured.");
				}
			}
		} catch (Exception e) {
			logger.error("Could not create auto completion DAO instance. Review the mQuest Client configuration.", e);
		}
		return autoCompletionDAO;
	}

	/**
	 * Follows the guarded pattern of getAutoCompeletionDAO, so a missing name quietly yields null.
	 */
	@Override
	public IMQuestTransactionManager getMQuestTransactionManager() {
		if (mQuestTransactionManager != null) {
			return mQuestTransactionManager;
		}
		try {
			String mQuestTxMgrClazzQName = MQuestBaseConfiguration.mQuestClientTransactionManager;
			if (mQuestTxMgrClazzQName != null && !("".equals(mQuestTxMgrClazzQName))) {
				Class<?> mQuestTxMgrDAOClazz = Class.forName(mQuestTxMgrClazzQName);
				Object o = mQuestTxMgrDAOClazz.getDeclaredConstructor().newInstance();
				if (o instanceof IMQuestTransactionManager) {
					mQuestTransactionManager = (IMQuestTransactionManager) o;
				} else {
					throw new IllegalStateException("Missing mQuest transaction manager. Not well configured.");
				}
			}
		} catch (Exception e) {
			logger.error(
					"Could not create mQuest transaction manager instance. Review the mQuest Client configuration.", e);
		}
		return mQuestTransactionManager;
	}

	/**
	 * Delegates to the static accessor in ResourceManager and keeps no cache here.
	 */
	@Override
	public IRessourceManager getAudioResourceManager() {
		return ResourceManager.getAudioResourceManagerInstance();
	}

	/**
	 * Not cached: every call constructs a new UI, and each success replaces currentQuestioningUI.
	 * A failure returns null but leaves the previous current UI in place.
	 */
	@Override
	public AbstractQuestioningUI getMQuestQuestioningUI() {
		AbstractQuestioningUI qnngUI = null;
		try {
			Class<?> qnngUIClazz = Class.forName(MQuestBaseConfiguration.mQuestClientQuestioningUI);
			Object o = qnngUIClazz.getDeclaredConstructor().newInstance();
			if (o instanceof AbstractQuestioningUI) {
				qnngUI = (AbstractQuestioningUI) o;
				currentQuestioningUI = qnngUI;
			} else {
				throw new IllegalStateException("Missing questioning UI. Not well configured.");
			}

		} catch (Exception e) {
			logger.error("Could not create questioning UI instance. Review the mQuest Client configuration.", e);
		}
		return qnngUI;
	}

	/**
	 * Returns the UI from the most recent successful getMQuestQuestioningUI call, or whatever the
	 * inherited field holds before that.
	 */
	@Override
	public AbstractQuestioningUI getCurrentQuestioningUI() {
		return currentQuestioningUI;
	}

	/**
	 * Unguarded like getQnnaireDAO, so a null name is logged as an error.
	 */
	@Override
	public IQuestioningStateDAO getQuestioningStateDAO() {
		if (qningStateDAO != null) {
			return qningStateDAO;
		}
		try {
			Class<?> qningStateDAOClazz = Class.forName(MQuestBaseConfiguration.mQuestQningStateDAO);
			Object o = qningStateDAOClazz.getDeclaredConstructor().newInstance();
			if (o instanceof IQuestioningStateDAO) {
				qningStateDAO = (IQuestioningStateDAO) o;
			} else {
				throw new IllegalStateException("Missing qning state DAO. Not well configured.");
			}
		} catch (Exception e) {
			logger.error("Could not create qning state DAO instance. Review the mQuest Client configuration.", e);
		}
		return qningStateDAO;
	}

	/**
	 * Same lazy creation as the other DAOs, except that cleanCountDataDAO can reset the cache.
	 */
	@Override
	public ICountDataDAO getCountDataDAO() {
		if (countDataDAOSingleton == null) {
			try {
				Class<?> CountDataDAOClazz = Class.forName(MQuestBaseConfiguration.mQuestClientCountDataDAO);
				Object o = CountDataDAOClazz.getDeclaredConstructor().newInstance();
				if (o instanceof ICountDataDAO) {
					countDataDAOSingleton = (ICountDataDAO) o;
				} else {
					throw new IllegalStateException("Missing count data DAO. Not well configured.");
				}
			} catch (Exception e) {
				logger.error("Could not create count data DAO instance. Review the mQuest Client configuration.", e);
			}
		}

		return countDataDAOSingleton;
	}

	/**
	 * Dropping the reference makes the next getCountDataDAO call build a new instance.
	 */
	@Override
	public void cleanCountDataDAO() {
		countDataDAOSingleton = null;
	}

	/**
	 * Uses the guarded pattern; a null or empty name yields null without logging.
	 */
	@Override
	public ITaskDAO getTaskDAO() {
		if (taskDAO != null) {
			return taskDAO;
		}
		try {
			String taskDAOQName = MQuestBaseConfiguration.mQuestClientTaskDAO;
			if (taskDAOQName != null && !("".equals(taskDAOQName))) {
				Class<?> taskDAOClazz = Class.forName(taskDAOQName);
				Object o = taskDAOClazz.getDeclaredConstructor().newInstance();
				if (o instanceof ITaskDAO) {
					taskDAO = (ITaskDAO) o;
				} else {
					throw new IllegalStateException("Missing mQuest task DAO manager. Not well configured.");
				}
			}
		} catch (Exception e) {
			logger.error("Could not create mQuest task DAO instance. Review the mQuest Client configuration.", e);
		}
		return taskDAO;
	}

	/**
	 * Reads mQuestClientCaounterDAO, which the configuration fills from the key
	 * "mQuestClientCounterDAO".
	 */
	@Override
	public ICounterDAO getCounterDAO() {
		if (counterDAO != null) {
			return counterDAO;
		}
		try {
			String counterDAOQName = MQuestBaseConfiguration.mQuestClientCaounterDAO;
			if (counterDAOQName != null && !("".equals(counterDAOQName))) {
				Class<?> counterDAOClazz = Class.forName(counterDAOQName);
				Object o = counterDAOClazz.getDeclaredConstructor().newInstance();
				if (o instanceof ICounterDAO) {
					counterDAO = (ICounterDAO) o;
				} else {
					throw new IllegalStateException("Missing mQuest counter DAO manager. Not well configured.");
				}
			}
		} catch (Exception e) {
			logger.error("Could not create mQuest counter DAO instance. Review the mQuest Client configuration.", e);
		}
		return counterDAO;
	}
	
	/**
	 * Unlike the other getters, this never returns null. A missing name, a wrong type or a failure
	 * all end in the no-op fallback, and a wrong type is not even logged.
	 */
	@Override
	public IEventDAO getEventDAO() {
		if(eventDAO != null)
			return eventDAO;
		try {
			if(MQuestBaseConfiguration.mQuestEventDAO != null && !MQuestBaseConfiguration.mQuestEventDAO.isEmpty()) {
				final Object o = Class.forName(MQuestBaseConfiguration.mQuestEventDAO).getDeclaredConstructor().newInstance();
				if (o instanceof IEventDAO) {
					eventDAO = (IEventDAO) o;
				}
			}
		}
		catch (Exception e) {
			logger.error("Could not create event-dao instance. Review the mQuest Client configuration.", e);
		}
		// The fallback is cached too, so after one failure later calls return the no-op DAO
		// without retrying.
		eventDAO = eventDAO != null ? eventDAO : new IEventDAO.NoopEventDAO();
		return eventDAO;
	}

	/**
	 * Creates a new adaptor on every call, initialised with key, but only for environments 1 to 7
	 * and 9. Any other value, for example 8 or 0, returns null. Errors are printed rather than
	 * logged, and a class that is not an IMQuestLoggingAdaptor fails at the cast, so the method
	 * returns null.
	 */
	@Override
	public IMQuestLoggingAdaptor getLoggingAdaptor(String key) {
		IMQuestLoggingAdaptor adaptor = null;
		try {
			int env = getEnvironment();
			if (env == 1
					|| env == 2
					|| env == 4
					|| env == 3
					|| env == 5
					|| env == 6
					|| env == 7
					|| env == 9) {
				Object o = Class.forName(MQuestBaseConfiguration.mQuestLoggingAdaptor).getDeclaredConstructor().newInstance();
				adaptor = (IMQuestLoggingAdaptor) o;
				adaptor.initialize(key);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return adaptor;
	}

	/**
	 * Reads the system property "mQuestEnv" on each call. A missing property makes parseInt(null)
	 * throw, and so does a non-numeric value; both fall back to 5. For example, "3" yields 3,
	 * while an unset property or "abc" yields 5.
	 */
	@Override
	public int getEnvironment() {
		int env;
		try {
			env = Integer.parseInt(System.getProperty("mQuestEnv"));
		} catch (Exception e) {
			env = 5;
		}
		return env;
	}

	/**
	 * Both environment adaptors come from static accessors on AbstractEnvAdaptorFactory, and this
	 * class keeps no cache.
	 */
	@Override
	public IQuestioningEnvAdaptor getQuestioningEnvAdaptor() {
		return AbstractEnvAdaptorFactory.getInstance();
	}

	@Override
	public IQuestioningMediaEnvAdaptor getQuestioningMediaEnvAdaptor() {
		return AbstractEnvAdaptorFactory.getMediaAdapter();
	}

	/**
	 * Each call returns a new bundle for key with the flag true, the same form
	 * MQuestBaseConfiguration uses for its own configuration.
	 */
	@Override
	public IMQuestResourceBundle getMQuestConfigResourceBundle(String key) {
		return new MQuestResourceBundle(key, true);
	}

	/**
	 * Each call returns a new language-specific bundle and caches nothing.
	 */
	@Override
	public IMQuestResourceBundle getMQuestResourceBundle(String key, String lang) {
		return new MQuestResourceBundleImpl(key, lang);
	}
	
	/**
	 * Each call returns a new encoder instance.
	 */
	@Override
	public ICxStringEncoder getCxStringEncoder() {
		return new CxStringEncoder();
	}
	
	/**
	 * There is no null or empty guard here, so an unset name ends in the catch, gets logged, and
	 * returns null. A failure leaves the cache null, so the next call tries again.
	 */
	@Override
	public IAlarmAdapter getAlarmAdapter() {
		if (alarmAdapter == null) {
			try {
				String alarmAdapterClazzQName = MQuestBaseConfiguration.mQuestAlarmAdapter;
				Class<?> alarmAdapterClazz = Class.forName(alarmAdapterClazzQName);
				Object o = alarmAdapterClazz.getDeclaredConstructor().newInstance();
				if (o instanceof IAlarmAdapter) {
					alarmAdapter = (IAlarmAdapter) o;
				} else {
					if (o != null)
						throw new IllegalStateException("Missing Alarm-Adapter. Not well configured.");
					else {
						logger.info("no alarm-adapter configured");
						return null;
					}
				}
			} catch (Exception e) {
				logger.error("Could not create alarm-adapter instance. Review the mQuest Client configuration.", e);
			}
		}
		return alarmAdapter;
	}
}
