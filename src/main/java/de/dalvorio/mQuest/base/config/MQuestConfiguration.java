/*
 * Loads the application's settings into public static fields from several layered sources and
 * keeps a persistent properties DAO in step with them. initializeConfig drives the flow. It loads
 * the properties bundle and resolves each extern-capable key through getValue, which tries the
 * environment adaptor's extern configuration, then the AppConfig cache map, then the DAO, then the
 * bundle, then a default. It then handles the passwords so the DAO holds them encrypted, copies
 * prefixed cache entries into the DAO, clears the cache and extern configuration, and finally
 * reads bundle-only settings. The static fields are state shared with the rest of the program;
 * their initializers apply until initializeConfig has run, and resetConfig and updateColorCache
 * later refresh single DAO keys and the two cached colors.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.mese.types.MQuestTypes;

import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Holds no instance state: every setting lives in a static field, so all callers share one
 * configuration, and a value changes for everyone when initializeConfig, resetConfig or
 * updateColorCache reassigns it.
 */
public abstract class MQuestConfiguration extends MQuestConfigurationKeys
{
	/**
	 * Logger for load and decryption failures; as a field initializer it is created before the
	 * static block below runs.
	 */
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestConfiguration.class.getName());
	/**
	 * Name of the resource bundle passed to getMQuestConfigResourceBundle by the static block,
	 * initializeConfig and resetConfig; it is not final because the static block may replace it
	 * with the internalConfigFile.home system property.
	 */
	public static String MQUEST_PROPERTIES = "MQuest";
	public static String appLanguage = null;
	public static String qningLanguage = null;
	public static String appLanguages = null;
	public static String qningLanguages = null;
	public static String rtlLanguages = null;
	public static String customI18nBundle = null;
	public static boolean countFeature = true;
	public static long lastLogin;
	public static boolean automaticReadOut;
	public static int timeoutLoginMin;
	public static boolean uploadResultsAfterQning = true;
	public static boolean expression_ext = true;
	public static boolean sort_by_results = true;
	public static boolean sort_asc = true;
	public static boolean interviewernamerequired = false;
	public static boolean useDeviceIdInConfigDialog=false;
	public static boolean useAppPwInConfigDialog=true;
	public static boolean showTaskParams=false;
	public static String postQningActionClassName = null;
	public static String preQningActionClassName = null;
	public static String customStartScreenModules = null;
	public static String customQningModules= null;
	public static String loginModules = null;
	public static boolean smartkeyboard = true;
	public static boolean useStartScreenPrfixedQnings = true;
	public static String regCmds = null;
	public static String admCmds = null;
	public static String custQningSortModule = null;
	public static String custTitleModule = null;
	public static String custACLModule = null;
	public static String custQningCmdActionModule = null;
	public static String memorycardPaths = null;
	public static String internstoragePaths = null;

	public static String questServerSettingsProfile = null;
	public static String defaultServiceGatewayHost = null;
	public static String defaultServiceGatewayPort = null;
	public static String defaultServiceGatewayProtocol = null;
	public static String defaultServiceGatewayServletPath = null;
	public static String defaultGatewayUser = null;
	public static String defaultGatewayPassword = null;
	public static String adminPassword = null;
	/**
	 * Starts as an empty string rather than null; initializeEncryptedExternProperties replaces it
	 * with the resolved clear text.
	 */
	public static String appPassword = "";
	public static int nativeConnect = -1;

	/**
	 * isTrue compares against this text case-insensitively, and the boolean keys pass it or
	 * FALSETEXT as their text default to getValue.
	 */
	public static final String TRUETEXT = "true";
	public static final String FALSETEXT = "false";
	/**
	 * Keys in the AppConfig cache that start with this prefix are copied into the DAO by
	 * initializeAdditionalExternConfiguration.
	 */
	public static final String ADDITIONAL_EXTERN_CONFIG_PREFIX = "_";
	public static final String TASK_CATEGORY_CONFIG_PREFIX = "tc_";

	public static boolean runBackupAfterFinishedQning = false;
	public static boolean manualBackupAfterFinishedQning = false;
	public static int manualBackupAfterFinishedQningTime = 0;
	public static boolean runBackupAfterQnUpdate = false;
	public static String backupMode = null;
	public static String backupDataChangeMode = null;
	public static int deleteableBackupsDayDuration = 0;

	public static String camStarterDevices = null;
	public static int fontSize;
	public static int defaultFontSize;
	
	public static String mandatorId = "default";
	public static boolean showClickableAreas = true;
	public static int quickClickDelay = 500;
	@Deprecated
	public static boolean dataLogging = false;
	public static boolean questionAnswerGap = true;
	public static boolean dynLang = true;
	public static boolean dynLangWholeQning = false;
	public static boolean showEmptyAnswers = false;
	public static int qningFormTitleType = 0;
	public static boolean automaticLogUpload = false;	
	
	public static String mediaStorage = null;
	public static boolean mediaStorageCard = false;
	
	public static String linkedAnswerMCMSDelim = ",";
	public static boolean automaticActiveSyncResultsUpload = false;
	
	public static String questionnaireSeries = null;
	public static boolean cancelDisabled = false;

	public static boolean resetInterviewerAfterSeries = false;
	public static boolean useNativeDeviceId = false;
	
	public static String clientAdminInterviewerView = null;
	public static int aclMaxCGSize = 7;
	
	public static boolean automaticQuestServerTimeSync = false;
	public static boolean attchmentStorageCard = false;
	public static int carClinicSplitCount = 2;
	public static int timeoutPeriodHttp = 120;
	public static boolean quickTestCmdForClientEnabled = false;
	
	public static boolean androidQnnaireChooserAsList = false;
	public static boolean showVersionPostfixInQnnaireChooser = true;
	public static boolean timeoutLogin=false;
	/**
	 * Set at the start of initializeConfig and read by isInitialized; both are synchronized on the
	 * class, so a reader waits while a load is running.
	 */
	private static boolean initialized = false;
	public static String dataExportEncryptionPassword=MQuestTypes.defaultDataExportEncryptionPassword;
	public static boolean prePromptQningLanguage = false;
	public static boolean changeAppLanguageInOrderToQnnaireLanguage = false;
	public static boolean rollingBackupAfterQning = true;
	public static int rollingBackupLimit = 5;
	public static boolean shouldQuestionnaireLoadedByTaskStayOnDevice = false;
	public static boolean androidUseNoWebView = false;
	public static int startScreenTaskDescriptionLines = 3;
	public static boolean isBrandedMquest = false;
	public static boolean isPushEnabled = false;
	public static boolean isRestartSurveyEnabled = false;
	public static String ocrAbbyyAppId = "";
	public static String ocrAbbyyAppPw = "";

	/**
	 * Space-separated default for SUPPORTED_APP_LANGUAGES, used when no source provides a value.
	 */
	public static final String DEFAULT_SUPPORTED_APP_LANGUAGES = "en de es fr";

	/**
	 * Not kept in fields: initializeExternProperties only passes these as text defaults for
	 * WIDTH_OF_STORED_PICTURE and QUALITY_OF_STORED_PICTURE when no source has a value.
	 */
	public static final int DEFAULT_IMAGE_RESPONSE_RESOLUTION = 1920;
	public static final int DEFAULT_IMAGE_RESPONSE_QUALITY = 60;
	public static boolean isOcrDuplicateSelectUiEnabled = true;
	public static int ocrImageScaleWidth = 1000;
	public static boolean isOcrCloudImageSkewCorrectionEnabled = true;
	public static boolean isOcrCloudImageRotationEnabled = true;
	public static String ocrCloudRecognitionLanguage = "English";
	public static int ocrCloudConnectTimeout = 30;
	public static int ocrCloudResultRequestAttempts = 20;
	public static int ocrCloudResultRequestInterval = 2;
	public static boolean startSurveyOnTaskListElementClick = false;
	public static boolean canEditDeviceId = false;
	public static boolean isProductionReadyOnInstall = false;

	/**
	 * Defaults for primaryColor and secondaryColor and for the app_primary_color and
	 * app_secondary_color keys resolved in initializeExternProperties.
	 */
	private static final String DEFAULT_PRIMARY_COLOR = "#2E81F5";
	private static final String DEFAULT_SECONDARY_COLOR = "#b6d3fc";
	public static String primaryColor = DEFAULT_PRIMARY_COLOR;
	public static String secondaryColor = DEFAULT_SECONDARY_COLOR;
	
	/**
	 * Runs once at class load, so MQUEST_PROPERTIES is settled before initializeConfig or
	 * resetConfig first asks for the bundle.
	 */
	static 
	{
		try
		{
			// A non-empty value replaces the bundle name; null or empty keeps the default.
			String homeDir = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getSytemProperty("internalConfigFile.home");
			if(!StringUtil.isNullOrEmptyString(homeDir))
				MQUEST_PROPERTIES = homeDir;
		}
		catch(Throwable t)
		{
			// no internalConfigFile.home set --> use default MQuest.properties
		}

		// A failure here (no base factory yet, no bundle) leaves the value null instead of failing
		// class initialization. initializeExternProperties later replaces this value.
		try
		{
			memorycardPaths = AbstractQuestioningBaseFactory.getInstance().getMQuestConfigResourceBundle(MQUEST_PROPERTIES).getString(MEMORYCARD_PATHS);
		}
		catch(Exception e)
		{
			// read again by initializeConfig
		}
	}

	// Loads the configuration from extern configs, the DAO and the properties bundle
	public static synchronized void initializeConfig(IMQuestPropertiesDAO dao)
	{
		// Set before loading, so isInitialized reports true after this call even when a step below
		// threw and was only logged.
		initialized = true;
		AppConfig.Cache.instance().log();
		AppConfig.Cache.instance().prepareLegacyAccessCode();
		IMQuestResourceBundle propBundle = null; ;
		//now try to read values from MQuest.properties
		try
		{
			// A failure here or in any later step inside this try, such as a NumberFormatException
			// from Integer.parseInt on a non-numeric value, is logged and skips every remaining
			// step, including the cache clearing and initializeInternProperties.
			propBundle = AbstractQuestioningBaseFactory.getInstance().getMQuestConfigResourceBundle(MQUEST_PROPERTIES);

			propBundle.load();

			// Order matters: the extern and additional steps read AppConfig.Cache config, so they
			// must come before it is cleared below; clearing first would make getValue fall back
			// to the DAO, the bundle or the defaults.
			initializeExternProperties(propBundle, dao);

			initializeEncryptedExternProperties(propBundle, dao);

			initializeAdditionalExternConfiguration(dao);
			// After clearing, values that came from the cache or extern configuration survive only
			// where they were written to the DAO, which getValue does for keys read with extern
			// set true; the next load then finds them there.
			AppConfig.Cache.instance().config.clear();
			AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().deleteExternConfiguration();
			// Runs last and reads only the bundle, so these settings ignore extern configuration
			// and the DAO.
			initializeInternProperties(propBundle);
		}
		catch(Exception e)
		{
			cat.error("Error during loading resourcebundle",e);
		}
		finally
		{
			// The bundle is cleared on success and on failure; if it was never obtained it is null
			// and skipped.
			if (propBundle != null)
				propBundle.clear();
		}
	}

	/**
	 * Resolves the three passwords with extern and addToDao both false, so getValue never writes
	 * their clear text to the DAO; updateEncryptedProperty then stores only encrypted forms.
	 */
	private static void initializeEncryptedExternProperties(IMQuestResourceBundle propBundle, IMQuestPropertiesDAO dao)
	{
		// On a fresh install with nothing stored, the default is resolved here and
		// updateEncryptedProperty then stores its encrypted form.
		MQuestConfiguration.defaultGatewayPassword = getValue(GATEWAY_PASSWORD, propBundle, false, "demo", dao);
		MQuestConfiguration.defaultGatewayPassword = updateEncryptedProperty(dao, MQuestConfigurationKeys.GATEWAY_PASSWORD, MQuestConfiguration.defaultGatewayPassword);

		adminPassword = MQuestConfiguration.getValue(ADMIN_PASSWORD, propBundle, false, "", dao);
		adminPassword = updateEncryptedProperty(dao, MQuestConfigurationKeys.ADMIN_PASSWORD, adminPassword);

		appPassword = MQuestConfiguration.getValue(APPLICATION_PASSWORD, propBundle, false, "", dao);
		appPassword = updateEncryptedProperty(dao, MQuestConfigurationKeys.APPLICATION_PASSWORD, appPassword);
	}

	/**
	 * Keeps the encrypted DAO copy of a password in step with the resolved clear text value, and
	 * returns the clear text. Where nothing else sets the password, getValue gives that encrypted
	 * copy, which is returned decrypted.
	 */
	private static String updateEncryptedProperty(IMQuestPropertiesDAO dao, String passwordKey, String cleartextPassword)
	{
		// Same arguments that getValue uses for its DAO read, so when there is no extern or cached
		// value, cleartextPassword arrives here as exactly this encrypted string.
		String encryptedDbValue = dao.getUTF(passwordKey, true, false);
		String decryptedDbValue = null;
		if (encryptedDbValue != null)
		{
			try
			{
				decryptedDbValue = AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().decrypt(encryptedDbValue);
			}
			catch (GeneralSecurityException gse)
			{
				// On a decryption failure decryptedDbValue stays null; if getValue returned the
				// stored encrypted string, it is neither rewritten nor decrypted and is passed
				// back unchanged.
				cat.error("error on decrypting password for password-Key: " + passwordKey, gse);
			}
			
		}
		
		// Writes only when the resolved value is new: it differs from the decrypted DAO value and
		// is not the encrypted DAO string itself. Example: the DAO holds enc(A) and an extern
		// config gives B, so enc(B) is stored and B returned; with no extern value getValue
		// returns enc(A), nothing is written and A is returned.
		if (cleartextPassword != null && !cleartextPassword.equals(decryptedDbValue))
			if (!cleartextPassword.equals(encryptedDbValue))
				dao.setUTF(passwordKey, AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().encrypt(cleartextPassword), true);
		return decryptedDbValue != null && encryptedDbValue.equals(cleartextPassword) ? decryptedDbValue : cleartextPassword;
	}

	/**
	 * Resolves each extern-capable key through getValue and assigns the typed result to its field.
	 * Calls whose result is dropped exist only for their side effect of writing the key's value
	 * into the DAO. Values are converted with Integer.parseInt or isTrue, and a non-numeric text
	 * stops the whole method with an exception that initializeConfig logs.
	 */
	private static void initializeExternProperties(IMQuestResourceBundle propBundle, IMQuestPropertiesDAO dao)
	{
		// Example: an extern value " 9 " is trimmed, because ACL_MAX_CG_SIZE is in
		// isSpecialPropertyToTrim, then stored in the DAO and parsed to 9; with no source at all
		// the default "7" gives 7.
		MQuestConfiguration.aclMaxCGSize = Integer.parseInt(getValue(ACL_MAX_CG_SIZE, propBundle, true, "7", dao));

		MQuestConfiguration.qningLanguage = MQuestConfiguration.getValueAndInitAsPersistChangeableProp(QUESTIONING_LANGUAGE, propBundle, true, "de", dao);
		// No default: appLanguage stays null unless some source supplies a value.
		MQuestConfiguration.appLanguage = MQuestConfiguration.getValueAndInitAsPersistChangeableProp(APPLICATION_LANGUAGE, propBundle, true, null, dao);
		
		// The default command list is semicolon-separated; ADMIN_CMDS has no default and may be
		// null.
		MQuestConfiguration.regCmds = MQuestConfiguration.getValue(REGULAR_CMDS, propBundle, true, "start;dummy;download;resultupload;contpaused;movedata;localcounterreset;gv;interviewer;configuration;language;deleteqning;deleteresults;exit;about;uploadlog", dao);
		MQuestConfiguration.admCmds = MQuestConfiguration.getValue(ADMIN_CMDS, propBundle, true, null, dao);
		
		// Uses the six-argument overload with addToDao true, so a value from the bundle or the
		// default is also written to the DAO, unlike the five-argument calls around it, which only
		// write extern or cached values.
		MQuestConfiguration.uploadResultsAfterQning = isTrue(getValue(UPLOAD_RESULTS_AFTER_QNING, propBundle, true, FALSETEXT, true, dao));

		MQuestConfiguration.interviewernamerequired  = isTrue(getValue(INTERVIEWER_NAME_REQUIRED, propBundle, true,FALSETEXT, dao));

		// getValueAndInitAsPersistChangeableProp seeds the DAO from the bundle or the default on
		// the first load, so later loads read the DAO first and a change written there takes
		// precedence over the bundle.
		MQuestConfiguration.questServerSettingsProfile = getValueAndInitAsPersistChangeableProp(SETTINGS_PROFILE, propBundle, true, "showcase", dao);
		MQuestConfiguration.defaultServiceGatewayPort = getValueAndInitAsPersistChangeableProp(GATEWAY_PORT, propBundle, true, "443", dao);

		MQuestConfiguration.defaultServiceGatewayProtocol = getValueAndInitAsPersistChangeableProp(GATEWAY_PROTOCOL, propBundle, true, "https", dao);
		MQuestConfiguration.defaultServiceGatewayServletPath = getValue(GATEWAY_SERVLET_PATH, propBundle, true, "/ServiceGateway/servlet/ServletAdaptor?", dao);
		MQuestConfiguration.defaultGatewayUser = getValueAndInitAsPersistChangeableProp(GATEWAY_USER, propBundle, true, "demo", dao);
		MQuestConfiguration.mandatorId = getValueAndInitAsPersistChangeableProp(MANDATOR_ID, propBundle, true, "default", dao);

		MQuestConfiguration.memorycardPaths = MQuestConfiguration.getValue(MEMORYCARD_PATHS, propBundle, true, null, dao);
		MQuestConfiguration.internstoragePaths = MQuestConfiguration.getValue(INTERNSTORAGE_PATHS, propBundle, true, null, dao);

		MQuestConfiguration.nativeConnect = Integer.parseInt(MQuestConfiguration.getValue(NATIVE_CONNECT, propBundle, true, "1", dao));

		MQuestConfiguration.questionnaireSeries = getValue(QUESTIONNAIRE_SEQUENCE, propBundle, true, null, dao);
		
		MQuestConfiguration.cancelDisabled = isTrue(getValue(CANCEL_DISABLED, propBundle, true, FALSETEXT, dao));

		MQuestConfiguration.questionAnswerGap = isTrue(getValue(QUESTION_ANSWER_GAP, propBundle, true, TRUETEXT, dao));

		MQuestConfiguration.automaticActiveSyncResultsUpload = isTrue(getValue(AUTOMATIC_ACTIVE_SYNC_RESULTS_UPLOAD, propBundle, true, FALSETEXT, dao));

		MQuestConfiguration.dynLangWholeQning = isTrue(getValue(DYN_LANG_WHOLE_QNING, propBundle, true, TRUETEXT, dao));
		
		MQuestConfiguration.showEmptyAnswers =  isTrue(getValue(SHOW_EMPTY_ANSWERS, propBundle, true, FALSETEXT, dao));
	
		MQuestConfiguration.countFeature = isTrue(getValue(COUNTFEATURE, propBundle, true, TRUETEXT, dao));
		MQuestConfiguration.automaticLogUpload = isTrue(getValue(AUTOMATIC_LOG_UPLOAD, propBundle, true, FALSETEXT, dao));
		MQuestConfiguration.automaticReadOut = isTrue(getValue(AUTOMATIC_READ_OUT, propBundle, true, TRUETEXT, dao));
		MQuestConfiguration.mediaStorageCard = isTrue(getValue(MEDIA_STORAGE_CARD, propBundle, true, TRUETEXT, dao));
		
		MQuestConfiguration.attchmentStorageCard = isTrue(getValue(ATTACHMENT_STORAGE_CARD, propBundle, true, FALSETEXT, dao));
		MQuestConfiguration.preQningActionClassName = getValue("custom_pre_qning_action", propBundle, true, null, dao);
		
		MQuestConfiguration.automaticQuestServerTimeSync =  isTrue(getValue(AUTOMATIC_QS_TIMESYNC, propBundle, true, FALSETEXT, dao));
		MQuestConfiguration.carClinicSplitCount = Integer.parseInt(getValue(CAR_CLINIC_SPLIT_COUNT, propBundle, true, "2", dao));
		MQuestConfiguration.timeoutPeriodHttp = Integer.parseInt(getValue(TIMEOUT_PERIOD_HTTP, propBundle, true, "120", dao));
		MQuestConfiguration.customStartScreenModules = getValue(CUSTOM_MODULES, propBundle, true, null, dao);
		MQuestConfiguration.postQningActionClassName = getValue("custom_post_qning_action", propBundle, true, null, dao);
		MQuestConfiguration.customQningModules = getValue("custom_qning_modules", propBundle, true, null, dao);
		MQuestConfiguration.loginModules = getValue(LOGIN_MODULES, propBundle, true, null, dao);

		
		// some custom setting: wm5 --> gateway host default to 169.254.2.2
		if (AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().isWM5Device())
		{
			// extern is false, so getValue does not persist the host itself; the lines below
			// always write the final host to the DAO, after swapping a local-host value for this
			// branch's default.
			MQuestConfiguration.defaultServiceGatewayHost = getValue(GATEWAY_HOST, propBundle, false, "169.254.2.2", dao);
			if ("localhost".equals(defaultServiceGatewayHost))
				MQuestConfiguration.defaultServiceGatewayHost = "169.254.2.2";
			dao.setUTF(GATEWAY_HOST, defaultServiceGatewayHost, true);
		}
		else
			MQuestConfiguration.defaultServiceGatewayHost = getValueAndInitAsPersistChangeableProp(GATEWAY_HOST, propBundle, true, "localhost", dao);

		MQuestConfiguration.showTaskParams = isTrue(getValue(SHOW_TASK_PARAMS, propBundle, true, TRUETEXT, dao));
		MQuestConfiguration.camStarterDevices = getValue(CAM_STARTER_DEVICES, propBundle, true, "", dao);

		MQuestConfiguration.quickTestCmdForClientEnabled = isTrue(getValue(QUICK_TEST_CMD_FOR_CLIENT_ENABLED, propBundle, true, FALSETEXT, dao));

		// The default comes from DEFAULT_SUPPORTED_APP_LANGUAGES and, with addToDao true, is
		// written to the DAO on the first load.
		MQuestConfiguration.appLanguages = getValue(MQuestConfigurationKeys.SUPPORTED_APP_LANGUAGES, propBundle, true, DEFAULT_SUPPORTED_APP_LANGUAGES, true, dao);
		MQuestConfiguration.qningLanguages = getValue(MQuestConfigurationKeys.SUPPORTED_QNING_LANGUAGES, propBundle, true, "de", dao);
		MQuestConfiguration.rtlLanguages = getValue(MQuestConfigurationKeys.SUPPORTED_QNING_RTL_LANGUAGES, propBundle, true, "ar", dao);

		MQuestConfiguration.dataExportEncryptionPassword =  getValue(DATA_EXPORT_ENCRYPTION_PASSWORD, propBundle, true, MQuestTypes.defaultDataExportEncryptionPassword, dao);
		
		MQuestConfiguration.androidQnnaireChooserAsList = isTrue(getValue(ANDROID_QUESTIONNAIRE_CHOOSER_AS_LIST, propBundle, true, FALSETEXT, dao));
		MQuestConfiguration.showVersionPostfixInQnnaireChooser = isTrue(getValue(SHOW_VERSION_POSTFIX_IN_QNNAIRE_CHOOSER, propBundle, true, TRUETEXT, dao));

		MQuestConfiguration.prePromptQningLanguage = isTrue(getValue(PRE_PROMPT_QNING_LANGUAGE, propBundle, true, FALSETEXT, dao));
		MQuestConfiguration.changeAppLanguageInOrderToQnnaireLanguage = isTrue(getValue(CHANGE_APP_LANGUAGE_IN_ORDER_TO_QNNAIRE_LANG, propBundle, true, FALSETEXT, dao));
		MQuestConfiguration.rollingBackupAfterQning = isTrue(getValue(ROLLING_BACKUP_AFTER_QNING_ENABLED, propBundle, true, TRUETEXT, dao));
		MQuestConfiguration.rollingBackupLimit = Integer.parseInt(getValue(ROLLING_BACKUP_LIMIT, propBundle, true, "5", dao));
		
		// Must run before the next line, because fontSize takes defaultFontSize as its default.
		// Example: DEFAULT_FONT_SIZE resolves to "16" and FONT_SIZE has no value anywhere, so
		// fontSize becomes 16 and "16" is stored in the DAO under FONT_SIZE.
		MQuestConfiguration.defaultFontSize = Integer.parseInt(getValue(MQuestConfigurationKeys.DEFAULT_FONT_SIZE, propBundle, true, "16", dao));
		MQuestConfiguration.fontSize = Integer.parseInt(getValue(MQuestConfigurationKeys.FONT_SIZE, propBundle, true, String.valueOf(defaultFontSize), true, dao));

		MQuestConfiguration.timeoutLogin = isTrue(getValue(LOGIN_DATA_EXPIRES, propBundle, true, FALSETEXT, dao));
		// Default of 1440 minutes; it is parsed whether or not timeoutLogin is on.
		MQuestConfiguration.timeoutLoginMin = Integer.parseInt(getValue(LOGIN_DATA_TIMEOUT_INTERVAL_IN_MINUTES, propBundle, true, "1440", dao));
		
		MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice = isTrue(getValue("QNNAIRE_LOADED_BY_TASK_SHOULD_STAY_ON_DEVICE", propBundle, true, FALSETEXT, dao));
		
		MQuestConfiguration.androidUseNoWebView = isTrue(getValue("ANDROID_USE_NO_WEB_VIEW", propBundle, true, FALSETEXT, dao));
		// Results are dropped: these calls only write the resolved values into the DAO, with the
		// image constants as defaults.
		getValue(MQuestConfigurationKeys.WIDTH_OF_STORED_PICTURE, propBundle, true, String.valueOf(DEFAULT_IMAGE_RESPONSE_RESOLUTION), true, dao);
		getValue(MQuestConfigurationKeys.QUALITY_OF_STORED_PICTURE, propBundle, true, String.valueOf(DEFAULT_IMAGE_RESPONSE_QUALITY), true, dao);
		getValue(MQuestConfigurationKeys.ANDROID_USE_EXTERN_ZXING_SCANNER_APP, propBundle, true, FALSETEXT, dao);
		getValue(MQuestConfigurationKeys.ANDROID_USE_EXTERN_PIC2SHOP_SCANNER_APP, propBundle, true, FALSETEXT, dao);
		getValue(MQuestConfigurationKeys.START_SCREEN_TASK_LIST_SORT_INDICATOR, propBundle, true, "", true, dao);

		getValue(MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT, propBundle, true, TRUETEXT, true, dao);

		startScreenTaskDescriptionLines = Integer.parseInt(getValue(MQuestConfigurationKeys.START_SCREEN_TASK_LIST_ITEM_DESCRIPTION_LINES, propBundle, true, "3", true, dao));

		isBrandedMquest = isTrue(getValue(MQuestConfigurationKeys.IS_BRANDED_MQUEST, propBundle, true, FALSETEXT, dao));
		isPushEnabled = isTrue(getValue("push_enabled", propBundle, true, FALSETEXT, true, dao));
		isRestartSurveyEnabled = isTrue(getValue("RESTART_SURVEY_ENABLED", propBundle, true, FALSETEXT, dao));

		getValue(MQuestConfigurationKeys.ADAPT_APP_LANG_TO_QNING_LANG, propBundle, true, TRUETEXT, true, dao);
		getValue(MQuestConfigurationKeys.SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION, propBundle, true, FALSETEXT, true, dao);
		getValue(MQuestConfigurationKeys.CSV_FULLTEXT_DB, propBundle, true, FALSETEXT, true, dao);

		// OCR
		MQuestConfiguration.ocrAbbyyAppId = getValue(MQuestConfigurationKeys.OCR_ABBYY_APP_ID, propBundle, true, "", true, dao);
		MQuestConfiguration.ocrAbbyyAppPw = getValue(MQuestConfigurationKeys.OCR_ABBYY_APP_PASSWORD, propBundle, true, "", true, dao);
		MQuestConfiguration.isOcrDuplicateSelectUiEnabled = isTrue(getValue(MQuestConfigurationKeys.OCR_DUPLICATE_SELECT_UI, propBundle, true, TRUETEXT, true, dao));
		MQuestConfiguration.ocrImageScaleWidth = Integer.parseInt(getValue(MQuestConfigurationKeys.OCR_IMAGE_SCALE_WIDTH, propBundle, true, "1000", true, dao));
		MQuestConfiguration.isOcrCloudImageSkewCorrectionEnabled = isTrue(getValue(MQuestConfigurationKeys.OCR_CLOUD_IMAGE_SKEW_CORRECTION, propBundle, true, TRUETEXT, true, dao));
		MQuestConfiguration.isOcrCloudImageRotationEnabled = isTrue(getValue(MQuestConfigurationKeys.OCR_CLOUD_IMAGE_ROATION, propBundle, true, TRUETEXT, true, dao));

		MQuestConfiguration.ocrCloudRecognitionLanguage = getValue(MQuestConfigurationKeys.OCR_CLOUD_RECOGNITION_LANGUAGES, propBundle, true, "English", true, dao);
		MQuestConfiguration.ocrCloudConnectTimeout = Integer.parseInt(getValue(MQuestConfigurationKeys.OCR_CLOUD_CONNECT_TIMEOUT, propBundle, true, "30", true, dao));
		MQuestConfiguration.ocrCloudResultRequestAttempts = Integer.parseInt(getValue(MQuestConfigurationKeys.OCR_CLOUD_RESULT_REQUEST_ATTEMPTS, propBundle, true, "20", true, dao));
		MQuestConfiguration.ocrCloudResultRequestInterval = Integer.parseInt(getValue(MQuestConfigurationKeys.OCR_CLOUD_RESULT_REQUEST_INTERVAL, propBundle, true, "2", true, dao));

		// Values such as "-1" and "0.75" are kept only as text in the DAO; nothing here parses
		// them.
		getValue(MQuestConfigurationKeys.BACKGROUND_SYNC_INTERVAL_IN_HOURS, propBundle, true, "-1", true, dao);
		getValue(MQuestConfigurationKeys.MIN_RESULT_AGE_IN_HOURS, propBundle, true, "0", true, dao);
		getValue(MQuestConfigurationKeys.MARKING_PHOTO_COLOR_PRESET_INDEX, propBundle, true, "0", true, dao);
		getValue(MQuestConfigurationKeys.ACL_HIDE_KEYBOARD_DELAY_IN_SECONDS, propBundle, true, "0.75", true, dao);
		getValue(MQuestConfigurationKeys.AZTEC_SCANNER_SCANDIT_LICENCE_KEY, propBundle, true, "", true, dao);
		getValue(MQuestConfigurationKeys.TOUCH_VISUALIZATION_ENABLED, propBundle, true, FALSETEXT, true, dao);
		getValue(MQuestConfigurationKeys.TOUCH_VISUALIZATION_COLOR, propBundle, true, "0.66;0.73;0.06;1.0", true, dao);
		getValue(MQuestConfigurationKeys.AUTO_SYNC_ON_FIRST_APP_START, propBundle, true, FALSETEXT, true, dao);

		MQuestConfiguration.startSurveyOnTaskListElementClick = isTrue(getValue("start_survey_on_task_list_element_click", propBundle, true, FALSETEXT, true, dao));

		MQuestConfiguration.canEditDeviceId = isTrue(getValue(CAN_EDIT_DEVICE_ID, propBundle, true, FALSETEXT, true, dao));
		getValue(CAN_SELECT_CONNECTION_CONFIG, propBundle, true, FALSETEXT, true, dao);

		MQuestConfiguration.isProductionReadyOnInstall = isTrue(getValue(IS_PRODUCTION_READY_ON_INSTALL, propBundle, true, FALSETEXT, true, dao));

		getValue(USE_SELECTED_LANG_IN_SURVEY_AS_DEFAULT_SURVEY_LANG, propBundle, true, FALSETEXT, true, dao);
		getValue("auth_oidc_kc_idp_hint", propBundle, true, "", true, dao);
		getValue("auth_clear_username_on_logout", propBundle, true, FALSETEXT, true, dao);
		getValue("auth_oidc_scope_cfg", propBundle, true, "offline_access", true, dao);
		getValue("auth_oidc_prompt_cfg", propBundle, true, "login", true, dao);

		getValue(MENU_ITEM_LINK_TITLE, propBundle, true, "", true, dao);
		getValue(MENU_ITEM_LINK_URL, propBundle, true, "", true, dao);

		getValue(ALLOW_SELF_SIGNED_SSL_CERTS, propBundle, true, FALSETEXT, true, dao);

		getValue(USER_DID_CONFIRM_FIRST_SYNC, propBundle, true, FALSETEXT, true, dao);

		getValue(TASK_CATEGORY_ICON_COLOR, propBundle, true, "", true, dao);
		getValue(TASK_CATEGORY_ICON_SIZE, propBundle, true, "80", true, dao);
		getValue(DISABLE_CHAPTER_NAV_WARNINGS, propBundle, true, FALSETEXT, true, dao);
		getValue(SHOW_TOGGLE_ON_MCMS, propBundle, true, FALSETEXT, true, dao);
		// No default: with nothing found the field stays null.
		MQuestConfiguration.customI18nBundle = getValue(CUSTOM_I18N_BUNDLE, propBundle, true, null, true, dao);

		getValue(CHAPTER_OVERVIEW_APPEND_STATE, propBundle, true, TRUETEXT, true, dao);
		getValue(TRIM_EMPTY_CHAPTERS, propBundle, true, FALSETEXT, true, dao);

		getValue("dataset_history_on_start_screen", propBundle, true, FALSETEXT, true, dao);
		getValue("delete_data_on_logout", propBundle, true, FALSETEXT, true, dao);
		getValue(HIDE_CMDS, propBundle, true, "", true, dao);
		getValue(PREFERRED_LANGUAGES, propBundle, true, "", true, dao);
		getValue(AUTO_RESUME_DATA_SET_LIMIT, propBundle, true, "4", true, dao);
		getValue(START_SCREEN_PROJECT_SEARCH, propBundle, true, FALSETEXT, true, dao);

		getValue(EXTERNAL_SYNC_TRIGGER, propBundle, true, FALSETEXT, true, dao);
		getValue("access_code_delim", propBundle, true, "___", true, dao);

		getValue(USER_NAME, propBundle, true, "", true, dao);
		getValue("auth_external_user_agent", propBundle, true, "", true, dao);
		getValue("start_survey_requires_email_login", propBundle, true, FALSETEXT, true, dao);

		getValue("min_app_version", propBundle, true, "0", true, dao);
		getValue("fast_navigation_with_inspection", propBundle, true, FALSETEXT, true, dao);
		getValue("debug_reveal_hidden_elements", propBundle, true, FALSETEXT, true, dao);
		getValue(SYNC_MEDIA_ADD_PHOTO_PROCESSED_HEADER, propBundle, true, FALSETEXT, true, dao);
		getValue(RESTORE_GLOBAL_VAR_VALUES_FROM_RESULT_ON_RESUME_DATASET, propBundle, true, FALSETEXT, true, dao);
		getValue(CANCEL_DATASET_WITH_CODE_PROMPT, propBundle, true, FALSETEXT, true, dao);

		// The colors are also held in fields, which resetConfig and updateColorCache later refresh
		// from the DAO.
		MQuestConfiguration.primaryColor = getValue("app_primary_color", propBundle, true, DEFAULT_PRIMARY_COLOR, true, dao);
		MQuestConfiguration.secondaryColor = getValue("app_secondary_color", propBundle, true, DEFAULT_SECONDARY_COLOR, true, dao);
		getValue(MQuestConfigurationKeys.HOST_MAPPING, propBundle, true, TRUETEXT, true, dao);

		getValue("audit_web_enabled", propBundle, true, FALSETEXT, true, dao);
	}

	/**
	 * Reads settings only from the bundle, each in its own try, so a missing or malformed key
	 * falls back for that field alone. The fallbacks are written out here and some differ from the
	 * field initializers: expression_ext starts true but falls back to false, and backupMode
	 * starts null but falls back to "regular".
	 */
	private static void initializeInternProperties(IMQuestResourceBundle propBundle)
	{
		try
		{
			MQuestConfiguration.runBackupAfterFinishedQning = propBundle.getBoolean(BACKUP_AFTER_EVERY_FINISH_QNING);
		}
		catch(Exception e)
		{
			MQuestConfiguration.runBackupAfterFinishedQning = false;
		}
		try
		{
			MQuestConfiguration.manualBackupAfterFinishedQning = propBundle.getBoolean(MANUAL_BACKUP_AFTER_EVERY_FINISHED_QNING);
		}
		catch(Exception e)
		{
			MQuestConfiguration.manualBackupAfterFinishedQning = false;
		}
		try
		{
			MQuestConfiguration.manualBackupAfterFinishedQningTime = propBundle.getInteger(MANUAL_BACKUP_AFTER_EVERY_FINISHED_QNING_TIME);
		}
		catch(Exception e)
		{
			MQuestConfiguration.manualBackupAfterFinishedQningTime = 0;
		}

		try
		{
			MQuestConfiguration.runBackupAfterQnUpdate = propBundle.getBoolean(BACKUP_AFTER_QN_UPDATE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.runBackupAfterQnUpdate = false;
		}
		try
		{
			MQuestConfiguration.expression_ext = propBundle.getBoolean(EXT_EXPRESSION);
		}
		catch(Exception e)
		{
			MQuestConfiguration.expression_ext = false;
		}
		try
		{
			// Both sort flags share one try: if the second read throws, the first value already
			// read is overwritten and both become true.
			MQuestConfiguration.sort_by_results = propBundle.getBoolean(START_SCREEN_SORT_BY_RESULTS);
			MQuestConfiguration.sort_asc = propBundle.getBoolean(START_SCREEN_SORT_ASC);
		}
		catch(Exception e)
		{
			MQuestConfiguration.sort_by_results = true;
			MQuestConfiguration.sort_asc = true;
		}
		try
		{
			MQuestConfiguration.useDeviceIdInConfigDialog = propBundle.getBoolean(USEDEVICEIDIN_ADMIN_DIALOG);
		}
		catch(Exception e)
		{
			MQuestConfiguration.useDeviceIdInConfigDialog = false;
		}
		try
		{
			MQuestConfiguration.useStartScreenPrfixedQnings = propBundle.getBoolean(START_SCREEN_USE_PREFIXED_QNINGS);
		}
		catch(Exception e)
		{
			MQuestConfiguration.useStartScreenPrfixedQnings = true;
		}
		try
		{
			MQuestConfiguration.smartkeyboard = propBundle.getBoolean(SMARTKEYBOARD);
		}
		catch(Exception e)
		{
			MQuestConfiguration.smartkeyboard = true;
		}
		try
		{
			MQuestConfiguration.custQningSortModule = propBundle.getString(QNINGSORTMODULE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.custQningSortModule = null;
		}
		try
		{
			MQuestConfiguration.useAppPwInConfigDialog = propBundle.getBoolean(USE_APP_P_WIN_ADMIN_DIALOG);
		}
		catch(Exception e)
		{
			MQuestConfiguration.useAppPwInConfigDialog = true;
		}
		
		try
		{
			MQuestConfiguration.backupMode = propBundle.getString(BACKUP_MODE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.backupMode = "regular";
		}
		
		try
		{
			MQuestConfiguration.backupDataChangeMode = propBundle.getString(BACKUP_DATA_CHANGE_MODE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.backupDataChangeMode = "regular";
		}
		
		try
		{
			MQuestConfiguration.deleteableBackupsDayDuration = propBundle.getInteger(DELETEABLE_BACKUPS_DAY_DURATION);
		}
		catch(Exception e)
		{
			MQuestConfiguration.deleteableBackupsDayDuration = 0;
		}
		
		try
		{
			MQuestConfiguration.custTitleModule = propBundle.getString(CUST_TITLE_MODULE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.custTitleModule = null;
		}
		try
		{
			MQuestConfiguration.custACLModule = propBundle.getString(CUST_ACL_MODULE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.custACLModule = null;
		}
		try
		{
			MQuestConfiguration.custQningCmdActionModule = propBundle.getString(CUST_QNING_CMD_ACTION_MODULE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.custQningCmdActionModule = null;
		}
		
		try
		{
			MQuestConfiguration.quickClickDelay = propBundle.getInteger(QUICKCLICK_DELAY);
		}
		catch(Exception e)
		{
			MQuestConfiguration.quickClickDelay = 500;
		}
		
		
		
		try
		{
			MQuestConfiguration.showClickableAreas = propBundle.getBoolean(SHOW_CLICKABLE_AREAS);
		}
		catch(Exception e)
		{
			MQuestConfiguration.showClickableAreas = true;
		}
		
		
		try
		{
			MQuestConfiguration.dataLogging = propBundle.getBoolean(DATA_LOGGING);
		}
		catch(Exception e)
		{
			MQuestConfiguration.dataLogging = false;
		}
		
		try
		{
			MQuestConfiguration.dynLang = propBundle.getBoolean(DYN_LANG_SETTING);
		}
		catch(Exception e)
		{
			MQuestConfiguration.dynLang = true;
		}
		
		
		
		try
		{
			MQuestConfiguration.qningFormTitleType = propBundle.getInteger(HEADER_TITLE_TYPE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.qningFormTitleType = 0;
		}
		
		
		try
		{
			MQuestConfiguration.mediaStorage = propBundle.getString(MEDIA_STORAGE);
		}
		catch(Exception e)
		{
			MQuestConfiguration.mediaStorage = null;
		}
		
		
		try
		{
			MQuestConfiguration.linkedAnswerMCMSDelim = propBundle.getString(LINKED_ANSWER_MCMS_DELIM);
		}
		catch(Exception e)
		{
			MQuestConfiguration.linkedAnswerMCMSDelim = ",";
		}
		
		
		try
		{
			MQuestConfiguration.resetInterviewerAfterSeries = propBundle.getBoolean(RESET_INTERVIEWER_AFTER_SERIES);
		}
		catch(Exception e)
		{
			MQuestConfiguration.resetInterviewerAfterSeries = false;
		}
		try
		{
			MQuestConfiguration.useNativeDeviceId =  propBundle.getBoolean(USE_NATIVE_DEVICE_ID);
		}
		catch(Exception e)
		{
			MQuestConfiguration.useNativeDeviceId = false;
		}
		
		
		try
		{
			MQuestConfiguration.clientAdminInterviewerView =  propBundle.getString(CLIENT_ADMIN_INTERVIEWER_VIEW);
		}
		catch(Exception e)
		{
			MQuestConfiguration.clientAdminInterviewerView = null;
		}
		
	}



	/**
	 * Initialisiere die extern configurierten Konfigurationen.
	 */
	public static void initializeAdditionalExternConfiguration(IMQuestPropertiesDAO dao)
	{
		// Without an environment adaptor nothing is copied, even if the cache holds entries.
		if (AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor() == null)
			return;

		// This is the same cache map that initializeConfig clears afterwards, so this method must
		// run before that clear.
		Map<String, String> additionalExternConfigs = AppConfig.Cache.instance().config;
		if (additionalExternConfigs == null || (additionalExternConfigs.size() == 0))
		{
			return;
		}
		for (String key : additionalExternConfigs.keySet())
		{
			// Only keys that start with ADDITIONAL_EXTERN_CONFIG_PREFIX after lower-casing are
			// copied. Example: "_foo" is written to the DAO, and "foo" is skipped and left to
			// getValue.
			if (!key.toLowerCase().startsWith(ADDITIONAL_EXTERN_CONFIG_PREFIX))
				continue;

			String value = additionalExternConfigs.get(key);
			// Null values are skipped, so an existing DAO entry for that key is kept.
			if (value == null)
				continue;
			dao.setUTF(key, value, true);
		}
	}

	/**
	 * Resolves a key with a fixed precedence: extern configuration from the environment adaptor,
	 * then the AppConfig cache, then the DAO, then the bundle, then def. extern decides whether a
	 * value from the first two sources is written to the DAO; addToDao decides whether a bundle or
	 * default value is. Any exception makes the method return def.
	 */
	private static String getValue(String key, IMQuestResourceBundle props, boolean extern, String def, boolean addToDao, IMQuestPropertiesDAO dao)
	{
		String ret = def;
		try
		{
			String prop = null;
			IQuestioningEnvAdaptor envAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
			if (envAdaptor != null)
				prop = envAdaptor.getExternConfigProperty(key);

			if (prop == null)  // extern-configs (set per QS) ueberschreiben auch per QS geaenderte configs
			{
				// nochmal nachschauen, ob in AppConfig-Cache zwischengespeichert
				prop = AppConfig.Cache.instance().config.get(key);
			}
			if (prop != null)
			{
				// Trimming applies only to extern and cached values; DAO and bundle values are
				// returned as stored.
				if (isSpecialPropertyToTrim(key))
					prop = prop.trim();

				// um externen wert abzuspeichern
				if (extern)
				{
					// Persisting here lets the value survive the cache clearing in
					// initializeConfig. Example: an extern GATEWAY_PORT of " 8443 " is trimmed,
					// stored as "8443" and returned.
					dao.setUTF(key, prop, true);
				}
				return prop;
			}
			else
			{
				// A DAO value wins over the bundle and is returned without being written back.
				prop = dao.getUTF(key, true, false);

				if (prop == null)
				{
					// When the bundle returns null, def is used. Example: with def "443" and
					// addToDao true, "443" is stored, so the next load finds it in the DAO. If
					// getString throws instead, the catch returns def and nothing is stored.
					prop = props.getString(key);
					if (prop == null)
						prop = def;
					if (addToDao)
						dao.setUTF(key, prop, true);
				}
			}
			ret = prop;
		}
		catch(Exception e)
		{
			// value not available: fall back to the default
		}
		return ret;
	}

	/**
	 * Same as the six-argument getValue with addToDao true, so bundle or default values are seeded
	 * into the DAO.
	 */
	static String getValueAndInitAsPersistChangeableProp(String key, IMQuestResourceBundle props, boolean extern, String def, IMQuestPropertiesDAO configDao)
	{
		return getValue(key, props, extern, def, true, configDao);
	}

	/**
	 * addToDao is false: only extern or cached values, read with extern true, reach the DAO;
	 * bundle and default values are returned without being stored.
	 */
	public static String getValue(String key, IMQuestResourceBundle props, boolean extern, String def, IMQuestPropertiesDAO configDao)
	{
		return getValue(key, props, extern, def, false, configDao);
	}

	/**
	 * Case-insensitive match against TRUETEXT: "TRUE" gives true, while null and any other text,
	 * such as "yes" or "1", give false.
	 */
	static boolean isTrue(String text)
	{
		if (text == null)
		{
			return false;
		}
		return TRUETEXT.toLowerCase().equals(text.toLowerCase());
	}

	/**
	 * Synchronized with initializeConfig, so it returns only once a running load has finished; the
	 * flag does not show whether that load succeeded.
	 */
	public static synchronized boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Keys whose extern configured values get trimmed before use.
	 */
	private static boolean isSpecialPropertyToTrim(String key)
	{
		// getValue strips surrounding whitespace from extern values of the listed keys before
		// storing or parsing them, so " true " still passes isTrue and " 5 " still parses with
		// Integer.parseInt.
		return key.equals(ACL_MAX_CG_SIZE)
		|| key.equals(SUPPORTED_APP_LANGUAGES)			
		|| key.equals(APPLICATION_LANGUAGE)
		|| key.equals(QUESTIONING_LANGUAGE)
		|| key.equals(REGULAR_CMDS)
		|| key.equals(ADMIN_CMDS)
		|| key.equals(GATEWAY_HOST)
		|| key.equals(GATEWAY_PORT)
		|| key.equals(GATEWAY_PROTOCOL)
		|| key.equals(MEDIA_STORAGE_CARD)
		|| key.equals(UPLOAD_RESULTS_AFTER_QNING)
		|| key.equals(ANDROID_QUESTIONNAIRE_CHOOSER_AS_LIST) 
		|| key.equals(SHOW_VERSION_POSTFIX_IN_QNNAIRE_CHOOSER)
		|| key.equals(SETTINGS_PROFILE)
		|| key.equals(LOGIN_DATA_EXPIRES) || key.equals(LOGIN_DATA_TIMEOUT_INTERVAL_IN_MINUTES)
		|| key.equals(FONT_SIZE)
		|| key.equals(ROLLING_BACKUP_AFTER_QNING_ENABLED)
		|| key.equals(ROLLING_BACKUP_LIMIT)
		|| key.equals("QNNAIRE_LOADED_BY_TASK_SHOULD_STAY_ON_DEVICE")
		|| key.equals(WIDTH_OF_STORED_PICTURE)
		|| key.equals(QUALITY_OF_STORED_PICTURE)
		|| key.equals(ANDROID_USE_EXTERN_ZXING_SCANNER_APP)
		|| key.equals(ANDROID_USE_EXTERN_PIC2SHOP_SCANNER_APP)
		|| key.equals(SUPPORTED_QNING_RTL_LANGUAGES)
		|| key.equals(SHOW_TASK_PARAMS)
		|| key.equals(START_SCREEN_TASK_LIST_SORT_INDICATOR)
		|| key.equals(START_SCREEN_TASK_LIST_ITEM_DESCRIPTION_LINES);
	}

	/**
	 * Reloads the bundle and overwrites the DAO entries for the given keys with their bundle
	 * values; keys whose bundle value is null keep their DAO entry. Apart from the two colors, the
	 * static fields are not updated until initializeConfig runs again, and with no keys only the
	 * colors are refreshed.
	 */
	public static void resetConfig(IMQuestPropertiesDAO dao, String... keys)
	{
		IMQuestResourceBundle propBundle = null;
		try
		{
			propBundle = AbstractQuestioningBaseFactory.getInstance().getMQuestConfigResourceBundle(MQUEST_PROPERTIES);
			propBundle.load();
			String value;
			for (String key : keys)
			{
				value = propBundle.getString(key);
				if (value != null)
					dao.setUTF(key, value, true);
			}
			// Runs after the copy, so a reset of app_primary_color or app_secondary_color reaches
			// the fields.
			updateColorCache(dao);

		}
		catch(Exception e)
		{
			// Any failure stops the remaining keys and skips the color refresh.
			cat.error("Error while loading resource-bundle", e);
		}
		finally
		{
			if (propBundle != null)
				propBundle.clear();
		}
	}

	/**
	 * Reads the two color keys straight from the DAO, with a third getUTF argument of true unlike
	 * getValue's DAO read; the fields take whatever the DAO returns, with no fallback to the
	 * default colors here.
	 */
	public static void updateColorCache(IMQuestPropertiesDAO dao)
	{
		MQuestConfiguration.primaryColor = dao.getUTF("app_primary_color", true, true);
		MQuestConfiguration.secondaryColor = dao.getUTF("app_secondary_color", true, true);
	}
}
