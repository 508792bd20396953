package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningBDImpl;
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
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

/**
 * Stellt allgemeinen Dienste bereit
 * 
 */
public abstract class AbstractQuestioningBaseFactory {

	/**
	 * These are the values getEnvironment returns, and each must stay unique, since a shared
	 * number would make two environments indistinguishable.
	 */
	public static final int PPC_PJ_ENV = 1; 
	
	public static final int EMULATOR_ENV = 2; 
	
	public static final int CELLPHONE = 3;
	
	public static final int QUESTEDITOR = 4; 
	
	public static final int APPLET = 5;
	
	public static final int THIN_CLIENT = 6;
	
	public static final int ANDROID = 7;
	
	public static final int SMART_HTML5_ENV = 8;
	
	public static final int PC_ENV = 9;
	
	public static final int IOS_ENV = 10;
	
	public static final int MONKEY_ENV = 11;

	public static final int SZYSLAK = 12;
	
	//singleton
	private static AbstractQuestioningBaseFactory baseFactory;
	
	/**
	 * Zugriff auf die Singleton-Instanz dieser Fabrik. Diese muss vorher durch einen Aufruf von 
	 * <code>setAbstractMQuestBaseConfigFactory(AbstractMQuestBaseConfigFactory)</code> geetzt worden sein!
	 */
	public static AbstractQuestioningBaseFactory getInstance() {
		
		// Throws instead of returning null, so callers never need a null check on the result.
		if (baseFactory == null) {
			throw new IllegalStateException("AbstractMQuestBaseConfigFactory not intialized yet - initalize by calling setAbstractMQuestBaseConfigFactory");
		}
		return baseFactory;
	}
	
	/**
	 * Setzt die Fabrik zurück. <code>setAbstractMQuestBaseConfigFactory(AbstractMQuestBaseConfigFactory)</code> muss danach
	 * neu gesetzt werden, bevor der Getter <code>getInstance()</code> wieder genutzt werden kann.
	 */
	public static void reset() {
		// Only clears the singleton reference. The logger and the old instance's cached objects
		// are left as they were, and getInstance throws until a new factory is set.
		baseFactory = null;
	}
	
	/**
	 * Setz die Fabrik einmalig
	 * 
	 */
	public static void setAbstractMQuestBaseConfigFactory(AbstractQuestioningBaseFactory absMQuestBaseConfigFactory) {
		
		// Only the first call after class load or reset takes effect, and later calls are silently
		// ignored, even with a different factory. Passing null leaves the factory unset.
		if (baseFactory == null) {
			// The logger is assigned in this same branch, so it is refreshed only when a factory
			// is actually installed.
			baseFactory = absMQuestBaseConfigFactory;
			//Loggingadaptor nun global verfügbar machen
			logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.config.QuestioningDefaultBaseFactory");
		}
	}
	
	/**
	 * der global verfügbare Logger
	 */
	protected static IMQuestLoggingAdaptor logger; 
	
	/* values will be instantiated once a method is called -> lazy instantiation */
	protected ICxStringEncoder cxStringEncoder;
	
	/**
	 * These caches belong to the instance, so a reset followed by a new factory starts with empty
	 * caches.
	 */
	protected ICounterDAO counterDAO;
	
	protected ITaskDAO taskDAO;
	
	protected IQuestioningStateDAO qningStateDAO;
	
	protected IQuestionnaireDAO qnnarieDAO;
	
	protected IEventDAO eventDAO;
	
	protected IAlarmAdapter alarmAdapter;
	
	protected IQuestioningEnvAdaptor qningEnvAdapterInterface;
	
	protected IQuestioningMediaEnvAdaptor qningMediaEnvAdapterInterface;
	
	protected IMQuestTransactionManager mQuestTransactionManager;
	
	protected IMQuestPropertiesDAO mQuestPropertyDAO;
	
	protected ICountDataDAO countDataDAOSingleton;
	
	protected AbstractQuestioningUI currentQuestioningUI;
	
	protected IAutoCompletionDAO autoCompletionDAO;
	
	protected IResultsDAO resultDAO;
	
	protected IMQuestTaskBL taskBL;
	
	protected IQuestioningBD qnningBD;
	/* lazy instantiation end */

	/**
	 * Liefert ein Objekt <code>IMQuestLoggingAdaptor</code> für den übergebenen Klassennamen (fully qualified classname)
	 * zurück
	 */
	public abstract IMQuestLoggingAdaptor getLoggingAdaptor(String name);
	
	/**
	 * Liefert ein <code>ICxStringEncoder</code> Objekt zurück
	 */
	public abstract ICxStringEncoder getCxStringEncoder();
	
	/**
	 * Liefert das konkrete Interface für den Zugriff auf MQuest Properties
	 */
	public abstract IMQuestPropertiesDAO getMQuestPropertiesDAO();
	
	/**
	 * Replaces the cached reference, but a task BL that was already built keeps the properties DAO
	 * it was created with.
	 */
	public void setMQuestPropertiesDAO(IMQuestPropertiesDAO instance) {
		mQuestPropertyDAO = instance;
	}

	/**
	 * Liefert das konkrete Interface für den AlarmService zurück
	 */
	public abstract IAlarmAdapter getAlarmAdapter();

	/**
	 * Liefert eine Resource Bundle mit cfg Zugriff. Lookup des Bundles mit Hilfe des übergebenen Systems
	 */
	public abstract IMQuestResourceBundle getMQuestResourceBundle(String system, String propertiesName);
	
	/**
	 * Liefert ein Property/Resource Bundle mit cfg Zugriff zurück.
	 *
	 * @param propertiesName fully qualified classname of the property file or just "config"
	 */
	public abstract IMQuestResourceBundle getMQuestConfigResourceBundle(String propertiesName);
	
	/**
	 * Liefert ein CounterDAO Instanz zurück
	 */
	public abstract ICounterDAO getCounterDAO();
	
	/**
	 * Liefert ein TaskDAO Instanz für Questioning zurück
	 */
	public abstract ITaskDAO getTaskDAO();
	
	/**
	 * Liefert ein QuestioningStateDAO Instanz für Questioning zurück
	 */
	public abstract IQuestioningStateDAO getQuestioningStateDAO();
	
	/**
	 * Liefert ein QuestionnaireDAO Instanz für Questioning zurück
	 */
	public abstract IQuestionnaireDAO getQnnaireDAO();
	
	/**
	 * Liefert ein EventDAO Instanz für Questioning zurück
	 */
	public abstract IEventDAO getEventDAO();

	/**
	 * Liefert eine Instanz des QuestioningEnvAdapters für die jeweilige Umgebung zurück
	 */
	public abstract IQuestioningEnvAdaptor getQuestioningEnvAdaptor();
	
	/**
	 * Liefert einen QuestioningMediaEnvAdaptor
	 */
	public abstract IQuestioningMediaEnvAdaptor getQuestioningMediaEnvAdaptor();

	/**
	 * Liefert einen Transaction Manager
	 */
	public abstract IMQuestTransactionManager getMQuestTransactionManager();

	/**
	 * Liefert eine ResourceBundle mit Audiodatei-Angaben
	 */
	public abstract IRessourceManager getAudioResourceManager();

	/**
	 * liefert den CountDataDAO zurück
	 */
	public abstract ICountDataDAO getCountDataDAO();
	
	/**
	 * cleanet den CountDataDAO
	 */
	public void cleanCountDataDAO()
	{
		// Only drops the cached reference, and the next getCountDataDAO call decides whether a new
		// one is made.
		countDataDAOSingleton = null;
	}
	
	/**
	 * Liefert die Questioning UI zurück
	 */
	public abstract AbstractQuestioningUI getMQuestQuestioningUI();
	
	/**
	 * Liefert die aktuelle QuestioningUI zurück
	 */
	public abstract AbstractQuestioningUI getCurrentQuestioningUI();

	/**
	 * liefert das Environment zurück in dem das Questioning läuft
	 */
	public abstract int getEnvironment();
	
	/**
	 * liefert den AutoCompeletionDAO zurück
	 */
	public abstract IAutoCompletionDAO getAutoCompeletionDAO();
	
	/**
	 * liefert den ResultsDAO zurück
	 */
	public abstract IResultsDAO getResultsDAO();
	
	public IMQuestTaskBL getMQuestTaskBL()
	{
		if(taskBL == null)
		{
			// The four DAOs are fetched once, at first use, and later changes to them in the
			// factory do not reach this instance.
			taskBL = new MQuestTaskBL(getQnnaireDAO(), getTaskDAO(), getResultsDAO(), getMQuestPropertiesDAO());
		}
		
		return taskBL;
	}
	
	/**
	 * liefert die MQuestQuestioningBD zurück
	 */
	public IQuestioningBD getQuestioningBD()
	{
		if(qnningBD == null)
		{
			// Created without arguments and cached for the lifetime of this factory, so every
			// caller shares one instance.
			qnningBD = new QuestioningBDImpl();
		}
		
		return qnningBD;
	}
	
}
