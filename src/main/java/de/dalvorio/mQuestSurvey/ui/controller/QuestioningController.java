/*
 * Drives one running questioning on Android through a single shared controller. Each start or
 * navigation entry point stores the calling Activity, fetches the questioning delegate if none is
 * set, and passes the step to the inherited questioning logic. Results are shown by starting a new
 * Activity on the UI thread and finishing the old one, with the animation picked by the last
 * navigation direction. At the end of a survey, continuous mode drops the controller and returns
 * to the start screen; any other mode leaves through a finish intent. Background result syncs
 * between continuous surveys are counted by BackgroundSyncCommand, which confirms only after every
 * counted job has finished.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.I18nTextPropertyAccess;
import de.dalvorio.mQuest.base.QningEndListener;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.AbstractQuestioningUI;
import de.dalvorio.mQuest.base.ui.ITextPropertySource;
import de.dalvorio.mQuest.base.ui.model.CompositeUpdateContext;
import de.dalvorio.mQuest.base.ui.model.DynamicOverviewUpdateContext;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.custom.AndroidModuleFactory;
import de.dalvorio.mQuestSurvey.custom.IPostQuestioningAction;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestFormActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartAfterQuestioningEndedCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.IntentBuilder;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Acts as the end listener, the question type controller and the text property source all at once,
 * so the single instance fills all three roles.
 */
public class QuestioningController extends AbstractQuestioningUI implements
		QningEndListener, IQuestionTypeController, ITextPropertySource {

	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor("de.dalvorio.mQuestSurvey.ui.controller.QuestioningController");

	/**
	 * The only instance. getInstance creates it on demand and cleanQuestioningController sets it
	 * back to null, so the next getInstance builds a fresh controller with a new timeout
	 * controller and a new sync command.
	 */
	private static QuestioningController questionningController = null;

	/**
	 * Stored in transistion. showQuestion picks the enter and exit animations from it, and
	 * isForwardNavigation treats every value except BACK_TRANSITION as forward.
	 */
	private static final int NEXT_TRANSITION = 0;
	private static final int BACK_TRANSITION = 1;

	/**
	 * The Activity now showing the survey. Every start and navigation entry point overwrites it,
	 * and it is used to launch screens, show dialogs, send local broadcasts and reach the base
	 * factory.
	 */
	private Activity context;
	private int transistion = NEXT_TRANSITION;
	/**
	 * Id of the last element shown with a slide animation. If showQuestion is asked to show an
	 * element with the same id, it fades instead and leaves this value unchanged.
	 */
	private long surveyElementId = 0;

	/**
	 * Works with lastResultId in isAdoptResulsEnabled to decide whether the adopt offer is shown
	 * again for a last finished result that has already been offered.
	 */
	private boolean showAdoptAgain;

	/**
	 * -1 means no result has been offered yet. Only result ids above -1 can trigger the offer.
	 */
	private int lastResultId = -1;

	/**
	 * Created in the constructor. It takes its cancel values from the questionnaire at each start,
	 * and cleanQuestioningController stops any timeout it has scheduled.
	 */
	private SurveyTimeoutController surveyTimeoutController;

	/**
	 * Counts background sync jobs. Once runCmd marks the survey as ended, each update either shows
	 * a progress wait label or, after all counted jobs are done, runs confirmCommand and resets
	 * itself.
	 */
	public class BackgroundSyncCommand extends AbstractMQuestCommand {

		/**
		 * totalSyncJobs grows in onPreExecute and doneSyncJobs grows in onPostExecute of the task
		 * in doActionBetweenContinuousSurveys. Both methods run on the UI thread.
		 */
		private int totalSyncJobs;
		private int doneSyncJobs;

		/**
		 * While this is false, finished jobs are only counted, so confirmCommand cannot run until
		 * runCmd has been executed.
		 */
		private boolean surveyEndedDuringBackgroundSync = false;

		public BackgroundSyncCommand(Activity context) {
			super(context);
		}

		public synchronized void addSyncJob() {
			this.totalSyncJobs++;
		}

		/**
		 * Notify this command that a sync job has been finished.
		 */
		public synchronized void syncJobDone() {
			// Example: runCmd has run and the total is 3. When done goes from 1 to 2 the label
			// reads "(2/3)"; when it reaches 3, update confirms.
			this.doneSyncJobs++;
			if (surveyEndedDuringBackgroundSync) {
				update();
			}
		}

		private synchronized void update() {
			// With no jobs at all, 0 > 0 is false, so runCmd confirms at once. Example: total 0
			// and done 0 take the else branch right away.
			if (this.totalSyncJobs > this.doneSyncJobs) {
				String message = I18NTexts.getI18NText("SYNC_WAIT_RESULT_LABEL")
						+ " (" + this.doneSyncJobs + "/" + this.totalSyncJobs
						+ ")";

				LocalBroadcastUtils.setWaitLabel(QuestioningController.this.context, message);
			} else {
				// The counters and the flag are reset after confirming, so the next survey end
				// starts counting from zero.
				confirmCommand.execute();
				this.totalSyncJobs = 0;
				this.doneSyncJobs = 0;
				this.surveyEndedDuringBackgroundSync = false;
			}
		}

		@Override
		public void runCmd() {
			this.surveyEndedDuringBackgroundSync = true;
			update();
		}

	}

	/**
	 * Created once for each controller instance, so a controller rebuilt after
	 * cleanQuestioningController starts with empty counters.
	 */
	private BackgroundSyncCommand backgroundSyncCommand = new BackgroundSyncCommand(
			context);

	public BackgroundSyncCommand getBackgroundSyncCommand() {
		return backgroundSyncCommand;
	}

	/**
	 * Private, so instances come only from getInstance. It registers itself as the end listener
	 * before any delegate exists.
	 */
	private QuestioningController() {
		this.qningEndListener = this;
		this.surveyTimeoutController = new SurveyTimeoutController();
	}

	/**
	 * Synchronized so that concurrent callers share one instance. The text property source is
	 * registered only at the moment a new instance is created.
	 */
	public static synchronized QuestioningController getInstance() {
		if (questionningController == null) {
			questionningController = new QuestioningController();
			I18nTextPropertyAccess.getInstance().setITextPropertySource(
					questionningController);
		}
		return questionningController;
	}

	/**
	 * Needs the context to be set first. An ended survey drops the delegate and the end listener;
	 * both are set again here, so the end of the next survey on this controller is reported too.
	 */
	private void initializeSurveyBusinessDelegate() {
		if (this.qningBD == null) {
			// Looked up through the base factory for this.context, which is why every caller
			// assigns the context before calling here.
			this.qningBD = MQuest.getInstance(this.context).getBaseFactory()
					.getQuestioningBD();
			this.qningEndListener = this;
		}
	}

	/**
	 * Same order for every start variant: context, delegate, inherited start, timeout values, then
	 * closing the wait screen.
	 */
	public void startQuestioning(Activity context, String qnnaireName,
			String qnnaireVersion) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startQning(qnnaireName, qnnaireVersion);
		// Runs after the inherited start because it reads the questionnaire that the start has
		// just loaded.
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	public void startQuestioningTraining(Activity context, String qnnaireName,
			String qnnaireVersion) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startQningTraining(qnnaireName, qnnaireVersion);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	public void startCompanionSurvey(Activity context, String qnnaireName,
			String qnnaireVersion, int masterDataSetId,
			String masterQuestionnaireName) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		// The master questionnaire name and data set id are passed to the inherited method in the
		// reverse of this method's parameter order.
		super.startCompanionSurvey(qnnaireName, qnnaireVersion,
				masterQuestionnaireName, masterDataSetId);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	public void restartCompanionSurvey(Activity context, String qnnaireName,
			int qnningId, String masterQuestionnaireName, int masterDataSetId)
			throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.restartCompanionSurvey(qnnaireName, qnningId,
				masterQuestionnaireName, masterDataSetId);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Continues questionning from training mode.
	 * 
	 * @param context
	 *            the {@link Activity}
	 * @param questionnaireId
	 *            the questionnaire id
	 * @param resultId
	 *            the result-id
	 * @throws MQuestBusinessException
	 */
	public void startPauseQuestioningTraining(Activity context,
			String questionnaireId, int resultId)
			throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startPausedQningTraining(questionnaireId, resultId);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	public void startPauseQuestioning(Activity context, String qnnaireName,
			int qnningId) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startPausedQning(qnnaireName, qnningId);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Unlike the other start methods, it declares no checked exception.
	 */
	public void restartQning(Activity context, String qnnaireName, int qnningId) {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.restartQning(qnnaireName, qnningId);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	public void presentDataSetSummary(Activity context, String qnnaireName,
			int qnningId) {
		this.context = context;
		initializeSurveyBusinessDelegate();
		// Sets up the survey context for an existing questioning and builds the composite survey
		// instead of navigating to a question.
		super.setupSurveyContext(qnnaireName, qnningId);
		super.buildCompositeSurvey();
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	@Override
	protected void showCompositeSurvey() {
		// Presents the composite survey without finishing the current Activity, so the launcher
		// can receive a result under request code 999.
		final Intent intent = IntentBuilder.getIntentForSurveyElementType(
				context, surveyElement);
		intent.putExtra("questionActivityContext", 4);
		context.runOnUiThread(new Runnable() {
			public void run() {
				context.startActivityForResult(intent, 999);
			}
		});
	}

	@Override
	protected void canNotShowCompositeSurvey() {
	}

	private void initializeSurveyValues() {
		this.surveyTimeoutController
				.initializeCancelSurveyValues(questionnaire);
	}

	/**
	 * @param command
	 * @throws MQuestBusinessException
	 */
	public void showNextQuestion(Activity context, int command)
			throws MQuestBusinessException {
		// Set before the command runs, so any question shown as a result animates as forward
		// navigation.
		this.transistion = NEXT_TRANSITION;
		this.context = context;
		initializeSurveyBusinessDelegate();
		questionCommand(command);
	}

	public void addDynamicLoop(Activity context) {
		this.transistion = NEXT_TRANSITION;
		this.context = context;
		initializeSurveyBusinessDelegate();
		// Follows the same flow as showNextQuestion with a fixed command code.
		questionCommand(22);
	}

	public void showPreviuosQuestion(Activity context,
			ISurveyElement surveyElement) {
		this.transistion = BACK_TRANSITION;
		this.context = context;
		initializeSurveyBusinessDelegate();
		// this is for back navigation
		this.surveyElement = surveyElement;
		questionCommand(2);
	}

	public void pauseQuestioning() {
		// Sets no context, so an earlier entry point must already have assigned one.
		questionCommand(4);
	}

	public void exitQuestioning() {
		questionCommand(14);
	}

	public void restartContQning() {
		questionCommand(3);
	}

	/**
	 * @return the keepCanceledResult
	 */
	public boolean isKeepCanceledResult() {
		return questionnaire.isKeepCanceledResult();
	}

	/**
	 * Pauses the current chapter.
	 */
	public void pauseChapter() {
		questionCommand(18);
	}

	/**
	 * Cancels the current chapter.
	 */
	public void cancelChapter() {
		questionCommand(30);
	}

	/**
	 * Navigates back to the previous chapter and cancels the current.
	 */
	public void backAndCancelChapter() {
		// Marks the step as backward before the command runs, so the chapter shown next plays the
		// closing animation.
		this.transistion = BACK_TRANSITION;
		questionCommand(43);
	}

	public void setNewLang(String lang, boolean setAsDefaultLanguage) {
		// Refreshes the current element in the new language while keeping its response, then
		// reloads the questionnaire. The saved default language changes only when
		// setAsDefaultLanguage is true. Any exception goes to handleFatalError without returning
		// to the start screen.
		try {
			surveyElement = this.qningBD.refreshSurveyElement(lang,
					surveyElement.getResponse(), qningId);
			questionnaire = this.qningBD.getQuestionnaire(qningId);
			final IMQuestPropertiesDAO propertiesDAO = MQuest
					.getInstance(context).getBaseFactory()
					.getMQuestPropertiesDAO();
			// Stores the language the reloaded questionnaire reports, not the lang argument as
			// given.
			propertiesDAO.setGlobalVarValue("gvLang",
					questionnaire.getCurrentLanguage());
			propertiesDAO
					.setBoolean(
							MQuestConfigurationKeys.USE_SELECTED_LANG_IN_SURVEY_AS_DEFAULT_SURVEY_LANG,
							setAsDefaultLanguage, true);
			if (setAsDefaultLanguage) {
				propertiesDAO.setUTF(
						MQuestConfigurationKeys.QUESTIONING_LANGUAGE, lang,
						true);
			}
			showQuestion();
		} catch (Exception e) {
			handleFatalError(e, false);
		}
	}

	public void navigateTo(NavigationItem item) {
		try {
			final ISurveyElement navElement = navigationTo(item,
					surveyElement.getResponse());
			// A null target keeps the current element, so the same question is shown again, and
			// because its id has not changed it fades in.
			this.surveyElement = navElement == null ? this.surveyElement
					: navElement;
			showQuestion();
		} catch (Exception e) {
			handleFatalError(e, false);
		}
	}

	/**
	 * @return true if it was inpecting, false if it was in a "normal" question.
	 */
	public boolean endInspectionBackToOrigin() {
		final ISurveyElement endInspection = endInspection();
		// A null result means no inspection was running, and nothing is shown.
		if (endInspection == null) {
			return false;
		} else {
			this.surveyElement = endInspection;
			this.transistion = NEXT_TRANSITION;
			showQuestion();
			return true;
		}
	}

	/**
	 * Starts an inspection of the chapter in which the question with the given
	 * property occurs.
	 * 
	 * @param propertyName
	 *            The name of the question property (<b>not</b> the chapter
	 *            property).
	 * @param propertyValue
	 *            The value of the question property.
	 * 
	 * @see #inspectElementWithProperty(String, String)
	 */
	public void startChapterInspection(String propertyName, String propertyValue) {
		show(inspectElementWithProperty(propertyName, propertyValue));
	}

	/**
	 * Stars an inspection for the chapter with the given id. Additionally, the
	 * navigation element of the chapter that has the given property is being
	 * provided.
	 * 
	 * @param chapterId
	 *            The id of the chapter that should be the base for the
	 *            inspection.
	 * @param propertyName
	 *            The name of the question property of the chapter that should
	 *            be selected once the inspection starts. <b>Note:</b> This
	 *            property has to be a question property.
	 * @param propertyValue
	 *            The value of the question property. This property identifies
	 *            the navigation element.
	 */
	public void startPresetInspection(String chapterId, String propertyName,
			String propertyValue) {
		show(super.inspectDynamicPreset(chapterId, propertyName, propertyValue));
	}

	/**
	 * Starts an inspection of the given iteration of a dynamic.
	 * 
	 * @param iterationId
	 *            The id of the dynamic which the iteration should be started.
	 * @param iterationIndex
	 *            The index of the iteration that should be selected in the
	 *            Chapter overview.
	 */
	public void startIterationInspection(String iterationId, int iterationIndex) {
		show(super.inspectDynamicIteration(iterationId, iterationIndex));
	}

	private void show(ISurveyElement element) {
		// A null element closes the wait screen and shows a toast instead of navigating. A
		// non-null element is shown as a forward step.
		if (element == null) {
			LocalBroadcastUtils.stopWaitScreen(this.context);
			LocalBroadcastUtils.showToast(this.context, "Cannot open element");
		} else {
			this.surveyElement = element;
			this.transistion = NEXT_TRANSITION;
			showQuestion();
		}
	}

	@Override
	public boolean surveyRunsInspection() {
		return runsInspection();
	}

	public void refreshQuestion() {
		try {
			// Only replaces the element in memory and does not show it; adoptDataSet calls
			// showQuestion afterwards.
			surveyElement = this.qningBD.refreshSurveyElement(
					getCurrentLanguage(), surveyElement.getResponse(), qningId);
		} catch (MQuestBusinessException e) {
			handleFatalError(e, false);
		}
	}

	public void cleanUp() {
		// Removes every bitmap from the shared cache.
		BitmapCache.getInstance().removeAll();
	}

	@Override
	protected void initUI() {
		// Applies the questionnaire's primary and secondary colors to the app configuration.
		initAppColors(context, questionnaire);
	}

	/**
	 * shows a form
	 */
	protected void showForm() {
		// The Activity is captured before the new form starts, so the screen that is finished is
		// the one that launched the form.
		final Activity context = this.context;
		final Intent intent = new Intent(this.context,
				MQuestFormActivity.class);
		this.context.startActivity(intent);
		context.finish();
	}

	@Override
	protected void showCompositeUpdate(final CompositeUpdateContext context) {
		// Passes only the trigger index of the composite update to the Activity on screen, as a
		// local broadcast.
		final LocalReceiverTools.UpdateContext newContext = new LocalReceiverTools.UpdateContext(
				10001,
				context.triggerIndex);
		LocalBroadcastUtils.activityUpdate(this.context, newContext);
	}

	@Override
	protected void didDeleteDynamicIteration(
			DynamicOverviewUpdateContext overviewContext) {
		// Tells the overview screen which iteration index was deleted.
		LocalReceiverTools.UpdateContext newContext = new LocalReceiverTools.UpdateContext(
				10002,
				overviewContext.indexOfDeletedIteration);
		LocalBroadcastUtils.activityUpdate(this.context, newContext);
	}

	@Override
	protected void showQuestion() {

		final Intent intent = IntentBuilder.getIntentForSurveyElementType(
				context, surveyElement);
		// Looked up by reflection. If the method is not found, the question still opens and the
		// old screen is still finished, just without the custom animation.
		final Method overridePendingTransistion = ReflectionUtils.getMethod(
				Activity.class, "overridePendingTransition", new Class[] {
						Integer.TYPE, Integer.TYPE });
		// FLAG_ACTIVITY_CLEAR_TOP plus finishing the caller below keeps only the new question
		// screen on the stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("questionActivityContext", 1);
		// The Activity to finish is fixed now, but the runnable reads context, surveyElement and
		// transistion only when it actually runs on the UI thread.
		final Activity contextToFinish = context;
		contextToFinish.runOnUiThread(new Runnable() {
			public void run() {
				context.startActivity(intent);
				if (overridePendingTransistion != null) {
					try {
						// Example: the last slid id is 5 and element 5 is shown again, so it fades
						// and the id stays 5. If element 6 is shown after a back step, it uses the
						// close animations and the id becomes 6.
						if (surveyElementId == surveyElement.getSurveyElementId()) {
							overridePendingTransistion.invoke(context,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						} else {
							if (transistion == NEXT_TRANSITION) {
								overridePendingTransistion.invoke(context,
										R.anim.activity_open_enter,
										R.anim.activity_open_exit);
							} else if (transistion == BACK_TRANSITION) {
								overridePendingTransistion.invoke(context,
										R.anim.activity_close_enter,
										R.anim.activity_close_exit);
							}
							surveyElementId = surveyElement.getSurveyElementId();
						}
					} catch (Exception e) {
						if (logger != null) {
							logger.error(
									"Error during initialization of transition",
									e);
						}
					}
				}
				contextToFinish.finish();
			}
		});
	}

	/**
	 * Stops the timeout of the current instance before dropping it. With no instance, it only
	 * resets the reference.
	 */
	public static void cleanQuestioningController() {
		if (questionningController != null) {
			questionningController.surveyTimeoutController
					.stopSurveyTimeout();
		}
		questionningController = null;
	}

	public String[] getQuestionnaireLanguages() {
		return this.questionnaire.getLanguages();
	}

	public ISurveyElement getCurrentSurveyElement() {
		return this.surveyElement;
	}

	public long getQningId() {
		return this.qningId;
	}

	public String getCurrentLanguage() {
		return this.questionnaire.getCurrentLanguage();
	}

	public void handleFatalError(Throwable throwable, boolean startOnError) {
		// The singleton is dropped first, so later getInstance calls build a new controller while
		// this object still shows the dialog using its own context.
		cleanQuestioningController();
		String title = I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_TITLE");
		String text = I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_MES");
		// A business exception supplies its own title and message; any other Throwable keeps the
		// generic localized texts.
		if (throwable instanceof MQuestBusinessException) {
			final MQuestBusinessException busiExp = (MQuestBusinessException) throwable;
			title = busiExp.getTitle();
			text = busiExp.getMessage();
		}
		logger.error("Fatal Error in questioning", throwable);
		// Only when startOnError is true does pressing OK run the command that returns to the
		// start screen.
		if (startOnError) {
			DialogFactory.displayOkDialog(context, title, text,
					1, new ShowStartCommando(context));
		} else {
			DialogFactory.displayOkDialog(context, title, text,
					1, null);
		}

	}

	public ISurveyForm getSurveyForm() {
		return this.iSurveyForm;
	}

	public void surveyFormCommand() {
		super.surveyFormCommand();
	}

	public IQuestionnaire getQuestionnaire() {
		return this.questionnaire;
	}

	public String getTaskId() {
		final IQuestioningState qningState = MQuest.getInstance(context)
				.getBaseFactory().getQuestioningStateDAO()
				.getQningState(this.qningId);
		// Returns null when no questioning state is stored for qningId.
		return qningState != null ? qningState.getTaskId() : null;
	}

	public int getRecordResultID() throws MQuestBusinessException {
		// Throws instead of returning a value if no start or navigation call has created the
		// delegate yet.
		if (this.qningBD == null) {
			throw new MQuestBusinessException("Cannot get data-set ID",
					"Core-delegate not initialized yet!");
		}
		return this.qningBD.getResultId(this.qningId);
	}

	public int getDataSetStatus() {
		final IQuestioningState qningState = MQuest.getInstance(context)
				.getBaseFactory().getQuestioningStateDAO()
				.getQningState(this.qningId);
		// Returns -1 when either the questioning state or its result is missing; otherwise it
		// returns the stored result status.
		if (qningState == null) {
			return -1;
		}

		final IBResult bResult = qningState.getBResult();
		if (bResult == null) {
			return -1;
		}

		return bResult.getStatus();

	}

	/**
	 * Provides the ACLs of the given {@link ISurveyElement} of the current
	 * dataSetId.
	 * 
	 * @param surveyElement
	 *            the survey element
	 * @return the ACLs
	 * @throws MQuestBusinessException
	 * @see IQuestionTypeController#getACLList(ISurveyElement)
	 */
	public DefaultMutableACLSource getACLList(final ISurveyElement surveyElement)
			throws MQuestBusinessException {

		return qningBD.getACLSource(this.qningId, surveyElement);
	}

	/**
	 * Switches to a companion survey.
	 * 
	 * @param companionSurveyContext
	 *            the context including the companion survey params.
	 * @see CompanionSurveyContext
	 */
	public void switchToCompanionSurvey(
			final CompanionSurveyContext companionSurveyContext) {
		// The companion and master switches each build an intent with their own code and let
		// ActivityTransition leave the current Activity.
		final Intent intent = IntentBuilder.switchSurveyIntent(this.context,
				companionSurveyContext,
				1001);

		ActivityTransition.switchFrom(this.context, intent);
	}

	/**
	 * 
	 * Switches to the master survey.
	 * 
	 * @see AbstractQuestioningUI#switchToMasterSurvey
	 */
	public void switchToMasterSurvey(final CompanionSurveyContext parameter) {
		final Intent intent = IntentBuilder.switchSurveyIntent(this.context,
				parameter,
				1002);

		ActivityTransition.switchFrom(this.context, intent);
	}

	public void qningEnded(int terminationState, String questionnaireId) {
		// The id is narrowed from long to int and read before any cleanup, so it is ready for the
		// command that shows the start screen afterwards.
		final int dataSetId = (int) getQningId();
		// The result is stored by now, so the rolling backup holds it.
		if (MQuestConfiguration.rollingBackupAfterQning) {
			AbstractEnvAdaptorFactory.getInstance().rollingBackup();
		}
		final MQuest mQuest = MQuest.getInstance(this.context);
		switch (mQuest.getConfiguration().getMode()) {
		case CONTINUOUS:
			// In continuous mode the controller is discarded, and the start command receives the
			// id of the data set that just ended.
			cleanQuestioningController();
			new ShowStartAfterQuestioningEndedCommando(context, dataSetId)
					.execute();
			break;
		default:
			// Needs the current questionnaire to be an IBQuestionnaire because of the cast. The
			// follow-up questionnaire name travels with the finish intent.
			String qnnaireName = SurveyModel
					.getFollowUpQuestionnaireName((IBQuestionnaire) getQuestionnaire());
			final Intent returnIntent = IntentBuilder.finishSurveyIntent(
					this.context, dataSetId, questionnaireId, qnnaireName);
			ActivityTransition.switchFrom(this.context, returnIntent);
			break;
		}
	}

	public void surveyWillEnd(String qnnaireId) {
		// Runs the questionnaire's post questioning action, with -1 as the id, only when both the
		// questionnaire and an action are found.
		final IBQuestionnaire question = MQuest.getInstance(context)
				.getBaseFactory().getQnnaireDAO()
				.getQuestionnaire(qnnaireId, "");
		if (question != null) {
			final IPostQuestioningAction postQuestioningAction = AndroidModuleFactory
					.getPostQuestioningAction(question);
			if (postQuestioningAction != null) {
				postQuestioningAction.action(question, -1, context);
			}
		}
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public boolean isAdoptResulsEnabled() {
		// Returns true only when all of these hold: the questionnaire type is 2, its adopt
		// property is on, the current element is the start question, and a finished result over -1
		// either is new or is still flagged for showing again.
		if (this.questionnaire.getType() == 2) {
			ElementPropertiesReader props = new ElementPropertiesReader(
					questionnaire.getElementproperties());
			if (props.getElementProperty(
					"questioning_adopt_results_enabled",
					false) == true) {
				try {
					if (this.surveyElement.getSurveyElementId() == qningBD
							.getStartQuestionId(qningId)) {
						final int lastResult = qningBD.getResultsInformation(
								qningId).getLastFinishedResultId();
						if (lastResult > -1
								&& (this.showAdoptAgain || (!this.showAdoptAgain && lastResult != lastResultId))) {
							this.lastResultId = lastResult;
							this.showAdoptAgain = true;
							return true;
						}
					} else {
						// Leaving the start question clears the flag, so after returning, only a
						// newer result brings the offer back.
						this.showAdoptAgain = false;
					}
				} catch (MQuestBusinessException e) {
					// A business failure shows the fatal dialog with a return to the start screen,
					// and false is returned.
					handleFatalError(e, true);
				}
			}

			return false;
		} else {
			return false;
		}
	}

	public String getQnnaireName() {
		// Returns an empty string when no questionnaire is loaded.
		return this.questionnaire != null ? this.questionnaire
				.getQuestionnaireId() : "";
	}

	public void adoptDataSet(int adoptType, int resultId)
			throws MQuestBusinessException {
		qningBD.adoptResult(qningId, adoptType, resultId);
		// Adopt type 2 clears the flag, so the offer appears again only for a newer finished
		// result.
		if (adoptType == 2) {
			this.showAdoptAgain = false;
		}
		// Refreshes first so that the element shown reflects the adopted responses.
		refreshQuestion();
		showQuestion();
	}

	/**
	 * Get media variable name.
	 */
	public String getMediaVarname() {
		try {
			return this.qningBD.getMediaVarname(qningId, surveyElement);
		} catch (MQuestBusinessException e) {
			// After the fatal dialog, callers receive null.
			handleFatalError(e, true);
		}
		return null;
	}

	/**
	 * Schedules a survey-timeout unless the current survey element denies it.
	 */
	public void scheduleSurveyTimeout() {
		if (!denySurveyTimeout()) {
			this.surveyTimeoutController.handleSurveyTimeout(context);
		}
	}

	/**
	 * Checks if the survey timeout should be denied.
	 * 
	 * @return <code>true</code> if the current survey element denies a survey
	 *         timeout
	 */
	private boolean denySurveyTimeout() {
		// With no element or no element properties the timeout is allowed. Otherwise the property
		// is read with false as its default.
		if (this.surveyElement == null) {
			return false;
		}
		String propString = this.surveyElement.getElementProperties();
		if (propString == null) {
			return false;
		}
		ElementPropertiesReader props = new ElementPropertiesReader(propString);
		return props
				.getElementProperty(
						"questioning_quesiton_deny_survey_timeout",
						false);
	}

	/**
	 * Stops a scheduled survey-timeout.
	 */
	public void stopSurveyTimeout() {
		this.surveyTimeoutController.stopSurveyTimeout();
	}

	public boolean isSurveyTimeoutEnabled() {
		return this.surveyTimeoutController.isTimeoutEnabled();
	}

	@Override
	public void doActionBetweenContinuousSurveys() {
		// Runs on the UI thread because AsyncTask must be created and executed there. onPreExecute
		// therefore counts the job before the background work starts.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Sync errors are caught and logged, so onPostExecute still runs and marks
						// the job as done, and a failed sync still lets the command confirm.
						try {
							SingletonHandler.getInstance().syncResult(qnnaireName);
						} catch (Throwable e) {
							logger.error(
									"Error while synchronizing results in the background",
									e);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						backgroundSyncCommand.syncJobDone();
					}

					@Override
					protected void onPreExecute() {
						backgroundSyncCommand.addSyncJob();
					}
				};
				asyncTask.execute();
			}
		});

	}

	/**
	 * syncResult is synchronized on this one handler, so background syncs started between surveys
	 * run one after another.
	 */
	private static class SingletonHandler {

		private static SingletonHandler instance;

		public static SingletonHandler getInstance() {
			if (instance == null) {
				instance = new SingletonHandler();
			}
			return instance;
		}

		public synchronized void syncResult(final String qnnaireName)
				throws MQuestServiceException {
			MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD()
					.syncResults(qnnaireName);
		}
	}

	public Hashtable getTextProperties() {
		IQuestionnaire q = getQuestionnaire();
		if (q != null) {
			// Returns null when no questionnaire is loaded.
			return q.getTextproperties();
		}
		return null;
	}

	public boolean isTrainingMode() {
		return super.isTrainingMode();
	}

	/**
	 * Stores the notes of a surveys.
	 * 
	 * @param note
	 */
	public boolean storeSurveyNotes(String note) {
		String varName = SurveyModel.surveyNotesVariable(getQuestionnaire());
		// The variable name comes from the questionnaire. If it has no variable with that name,
		// the call logs at info level and returns false without writing anything.
		QuestionVariable var = getQuestionVariable(varName);
		if (var == null) {
			logger.info("Cannot store notes for invalid variable: " + varName);
			return false;
		}
		try {
			// Loads the stored response for the variable's question, replaces only its text and
			// saves it back. A business exception is logged and gives false.
			IBResponse response = qningBD.loadResponse(qningId,
					var.getQuestionId());
			response.setResponseText(note);
			qningBD.saveResponse(qningId, response);
			return true;
		} catch (MQuestBusinessException e) {
			logger.error("Error while storing notes for: " + varName, e);
		}

		return false;
	}

	public void storeMediaResponse(IBResponse response) {
		try {
			// Save failures are only logged, and the caller is not told.
			qningBD.saveResponse(qningId, response);
		} catch (MQuestBusinessException e) {
			logger.error("Error while storing media response!", e);
		}
	}

	/**
	 * @return True, only if user navigated to the current question using "Next"
	 *         or other forward related options (e.g. inspect)
	 */
	public boolean isForwardNavigation() {
		// True for everything except a back step, which includes inspections and the initial
		// value.
		return transistion != BACK_TRANSITION;
	}

	public boolean surveyElementHasCommand(ISurveyElement surveyElement,
			int commandKey) {
		// A null element or a null command map returns false. Otherwise the int key is boxed for
		// the map lookup.
		if (surveyElement == null) {
			return false;
		}
		if (surveyElement.getCommands() == null) {
			return false;
		}
		return surveyElement.getCommands().containsKey(commandKey);
	}

	/**
	 * Calculates and stores primary and secondary apps colors.
	 */
	private void initAppColors(Activity activity, IQuestionnaire q) {

		// Returns without changes when there is no Activity or no questionnaire.
		if (activity == null || q == null) {
			return;
		}

		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(activity)
				.getBaseFactory().getMQuestPropertiesDAO();

		String primary = SurveyModel.getQuestionnaireElementProperty(q,
				"primary_color", null);
		// Each color is stored, and the color cache refreshed, only when the questionnaire defines
		// it, so a missing color keeps the earlier stored value.
		if (primary != null) {
			AppConfig.set(
					"app_primary_color",
					primary, propertiesDAO);
			AppConfig.updateColorConfigCache(propertiesDAO);
		}

		String secondary = SurveyModel.getQuestionnaireElementProperty(q,
				"secondary_color", null);
		if (secondary != null) {
			AppConfig.set(
					"app_secondary_color",
					secondary, propertiesDAO);
			AppConfig.updateColorConfigCache(propertiesDAO);
		}

	}
}
