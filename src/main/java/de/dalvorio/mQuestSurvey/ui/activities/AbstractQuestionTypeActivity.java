/*
 * Shows one survey element during questioning: a plain or composite question as a list of content
 * providers, or a matrix question through a subclass layout. onCreate reads the question context
 * type from the launch extras, and onMQuestCreate uses it to pick a controller and build the
 * screen. Lifecycle, permission and activity-result events are forwarded to the SurveyViewAdapter,
 * and providers report back through broadcasts handled by AdapterNotifierReceiver. Menu items,
 * navigation buttons, the back key and horizontal swipes all go through processCommand, which
 * shows the wait screen first and usually wraps the command in a confirmation step. The same class
 * also drives survey data requests and receives their results through the
 * SurveyDataRequestCallback methods.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.Activity;
import android.app.ApplicationExitInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.AuthActivity;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataListResponse;
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataObjectResponse;
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataRequest;
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataRequestControl;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey._mq.tools.SwipeTool;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey._mq.ui.survey.AdoptResultsDialog;
import de.dalvorio.mQuestSurvey.adaptor.InlineQuestionController;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.custom.AbstractAndroidQningModule;
import de.dalvorio.mQuestSurvey.custom.AndroidModuleFactory;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;
import de.dalvorio.mQuestSurvey.survey.SurveyUI;
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter;
import de.dalvorio.mQuestSurvey.survey.attachment.SurveyViewControl;
import de.dalvorio.mQuestSurvey.survey.components.SurveyActionBar;
import de.dalvorio.mQuestSurvey.survey.components.SurveyBarColors;
import de.dalvorio.mQuestSurvey.survey.components.SurveyNavigationBar;
import de.dalvorio.mQuestSurvey.survey.components.SurveyRecyclerView;
import de.dalvorio.mQuestSurvey.survey.components.SurveyScroller;
import de.dalvorio.mQuestSurvey.survey.components.SurveyViewDecoration;
import de.dalvorio.mQuestSurvey.survey.content.SurveyElementContentProviderFactory;
import de.dalvorio.mQuestSurvey.survey.layout.SurveyContentLinearLayoutManager;
import de.dalvorio.mQuestSurvey.survey.text.SurveyText;
import de.dalvorio.mQuestSurvey.survey.viewholder.SurveyElementTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AddDynamicLoopCommand;
import de.dalvorio.mQuestSurvey.ui.commands.BackAndCancelChapterCommand;
import de.dalvorio.mQuestSurvey.ui.commands.CancelChapterCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ChangeStopCountFocusBehaviourCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ConfirmCommandCommando;
import de.dalvorio.mQuestSurvey.ui.commands.NextQuestionCommando;
import de.dalvorio.mQuestSurvey.ui.commands.PauseChapterCommand;
import de.dalvorio.mQuestSurvey.ui.commands.PauseInterviewCommando;
import de.dalvorio.mQuestSurvey.ui.commands.PreviousQuestionCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ReinitializeMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.RestartContCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StoppQuestioningCommando;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.IntentBuilder;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.utils.Device;
import de.dalvorio.mQuestSurvey.utils.HTMLTextComponent;
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;
import de.dalvorio.mQuestSurvey.utils.Runner;
import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractQuestionTypeActivity extends AbstractMQuestBaseActivity
    implements IQuestionTypeActivityCallback, SurveyAccess, SurveyDataRequest.SurveyDataRequestCallback {

  /**
   * Chosen in onMQuestCreate from questionContextType: the inline controller for context 3, the
   * questioning controller for most others, and left untouched for context 2. It is set to null in
   * onDestroy, so callbacks that arrive later must not rely on it.
   */
  protected IQuestionTypeController controller;
  /**
   * Taken from the controller in onMQuestCreate and again in onQuestionUpdate. Commands, titles,
   * survey data request settings and the back-key check all read it.
   */
  protected ISurveyElement currentSurveyElement;
  /**
   * Looked up for the loaded questionnaire. When it reports itself as master it runs its own
   * command and this activity finishes without building any UI. Otherwise it is passed on to each
   * SurveyNavigationBar.
   */
  private AbstractAndroidQningModule custQningModule = null;
  /**
   * Bit 30 marks startActivityForResult codes packed by mapContentProviderRequestCode. Bits 0 to 7
   * hold the provider's own code and bits 8 to 29 hold the provider index. Example: index 2 and
   * code 5 give 512 | 1073741824 | 5 = 1073742341. Plain request codes such as 218 never have this
   * bit set, so both kinds can share onActivityResult.
   */
  private static final int ACTIVITY_FOR_CONTENT_PROVIDER_RESULT_FLAG = (1 << 30);
  /**
   * Uses the same bit and the same field layout as the activity-result flag, so the extract
   * helpers decode both kinds of packed code.
   */
  private static final int PERMISSION_REQUEST_FOR_CONTENT_PROVIDER_REQUEST_CODE = (1 << 30);

  /**
   * Created only by initSurveyElementContent. It stays null for matrix questions, which is why
   * most lifecycle hooks check it before use.
   */
  private SurveyViewAdapter mAdapter;

  /**
   * Read from the "questionActivityContext" extra, with 1 as the default when extras exist. If the
   * intent has no extras at all, the field keeps Java's 0, and processPrevious then takes its
   * default finish() branch. The values tested here are 1 (questioning), 2 (keep controller), 3
   * (inline question) and 4 (composite summary).
   */
  private int questionContextType;

  /**
   * Only created together with the recycler content, so it exists only on the non-matrix path. It
   * is registered at the end of onMQuestCreate and unregistered in onDestroy.
   */
  private AdapterNotifierReceiver adapterNotifierReceiver;
  /**
   * Cleared while a composite reaction is pending or the adapter reports non-navigable content.
   * When false, menu items are disabled, the options menu is suppressed and the back key falls
   * through to the superclass.
   */
  protected boolean navigationEnabled = true;
  /**
   * True between onStartEditingUserInput on a reactive composite child and the matching trigger or
   * cancel. While true, checkForSwipeAction ignores swipes.
   */
  private boolean pendingCompositeReaction = false;

  public IQuestionTypeController getController() {
    return this.controller;
  }

  /**
   * Declared final so subclasses cannot change the order of steps. The context type is read before
   * super.onCreate, so any base-class create logic already sees it.
   */
  @Override public final void onCreate(final Bundle savedInstanceState) {
    Bundle contextExtras = this.getIntent().getExtras();
    if (contextExtras != null) {
      this.questionContextType =
          contextExtras.getInt("questionActivityContext", 1);
    }
    // Android requires requestWindowFeature before setContentView. The indeterminate progress
    // indicator enabled here is what setCompositeActionProgressVisibility toggles later.
    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    this.setContentView(R.layout.mquest_qntype_layout);
    this.setProgressBarIndeterminateVisibility(false);

    super.onCreate(savedInstanceState);

  }

  /**
   * Builds the screen once the base activity is ready. A controller without a questionnaire
   * triggers a full app reinitialisation. A master questioning module takes over and closes the
   * activity. A missing current element leads to the start screen. Otherwise the matrix or
   * recycler layout is built, then the headers, navigation bar, messages and an optional instant
   * data request.
   */
  @Override protected void onMQuestCreate() {
    switch (this.questionContextType) {
      case 2:
        // keeps the current controller
        break;
      case 3:
        this.controller = InlineQuestionController.getInstance();
        break;
      default:
        this.controller = QuestioningController.getInstance();
    }
    // The controller needs this activity as its context before the questionnaire and current
    // element are read from it below.
    this.controller.setContext(AbstractQuestionTypeActivity.this);
    if (this.controller.getQuestionnaire() == null) {
      // really not good, couldn't recover from this
      // restart into mQuestActivity - reset app
      new ReinitializeMQuestCommand(AbstractQuestionTypeActivity.this).execute();
      // The early return skips receiver registration. The receiver does not exist yet anyway,
      // because initSurveyElementContent has not run.
      this.finish();
      return;
    }
    this.custQningModule = AndroidModuleFactory.getQuestioningModule(
        (IBQuestionnaire) this.controller.getQuestionnaire());
    // A master module drives questioning by itself. This activity only hands it the context,
    // starts its command and finishes.
    if (this.custQningModule != null && this.custQningModule.isMaster()) {
      this.custQningModule.setActivity(AbstractQuestionTypeActivity.this);
      this.custQningModule.startCommand();
      this.finish();
    } else {
      this.currentSurveyElement = this.controller.getCurrentSurveyElement();
      if (this.currentSurveyElement != null) {
        this.initScreenTitle(this.currentSurveyElement);
        this.initTrainingModeIndicatorView();
        // The bitmap cache is keyed by the element id and is prepared before any content provider
        // can request images.
        this.initializeSurveyElementBitmapCache(this.currentSurveyElement);
        if (SurveyModel.isMatrixQuestion(this.currentSurveyElement)) {
          // Matrix questions replace the whole content view, so no recycler, adapter or receiver
          // is created. The subclass fills in the answers through initChoiceAnswerContainer and
          // prepares responses through prepareQuestionDependingResponse.
          this.setContentView(R.layout.mquest_matrix_layout);
          this.initChoiceAnswerContainer();

          View view = this.findViewById(R.id.matrix_question_text);
          this.initQuestionText(this.currentSurveyElement, view);

        } else {
          this.initSurveyElementContent(this.currentSurveyElement);
          SurveyViewAdapter surveyViewAdapter = mAdapter;
          // The adapter is told that all providers exist only after initSurveyElementContent has
          // attached it to the recycler.
          surveyViewAdapter.didInitializeContentProviders();
        }
        this.initInspectionHeaderView();
        this.initSurveyNavigationBar(this.currentSurveyElement);
        if (this.questionContextType == 3) {
          this.initInlineQuestionUserInterface();
        }
        // Non-composite questions with question text keep the wait screen up, except on Honeycomb
        // devices. Composites, questions without text and Honeycomb devices have it stopped here.
        if (!SurveyModel.isCompositeQuestion(this.currentSurveyElement) &&
            !StringUtil.isNullOrEmptyString(this.currentSurveyElement.getText()) &&
            !MQuestAppSummary.isAndroid3HoneycombDevice()) {
          this.showWaitscreen("");
        } else {
          this.stopWaitScreen();
        }
        this.showQuestionMessages(this.currentSurveyElement);
        // Runs only when the element sets "survey_data_request_option_instant". It shows the wait
        // screen again while the request is in flight.
        this.instantSurveyDataRequest(currentSurveyElement);
      } else { // no current element --> show start
        new ShowStartCommando(AbstractQuestionTypeActivity.this).startCommand();
      }
    }

    // The receiver is non-null only if the recycler path ran, so matrix screens never register
    // one. The flags come from LocalReceiverTools.receiverFlags(true).
    if (adapterNotifierReceiver != null) {
      registerReceiver(adapterNotifierReceiver, DataUpdateNotification.INTENT_FILTER,
          LocalReceiverTools.receiverFlags(true));
    }
  }

  /**
   * Sets up the recycler list for the current element. Change animations and focus preservation
   * are turned off, and the linear layout manager auto-measures. One content provider per shown
   * element feeds the new adapter, and the item padding comes from the
   * "questioning_chapter_question_composite_padding" property, defaulting to 10. The adapter
   * broadcast receiver is created here as well.
   */
  private void initSurveyElementContent(ISurveyElement currentSurveyElement) {
    SurveyRecyclerView recyclerView = findViewById(R.id.survey_recycler_view);
    recyclerView.setHasFixedSize(false);
    SimpleItemAnimator simpleItemAnimator =
        ((SimpleItemAnimator) recyclerView.getItemAnimator());
    simpleItemAnimator.setSupportsChangeAnimations(false);
    recyclerView.setPreserveFocusAfterLayout(false);
    RecyclerView.LayoutManager linearLayoutManager =
        new SurveyContentLinearLayoutManager(this);
    linearLayoutManager.setAutoMeasureEnabled(true);

    recyclerView.setLayoutManager(linearLayoutManager);
    List<AbstractSurveyElementContentProvider> contentProviders =
        this.initContentProvider(currentSurveyElement);
    mAdapter = new SurveyViewAdapter(contentProviders, this);
    recyclerView.setAdapter(mAdapter);
    adapterNotifierReceiver = new AdapterNotifierReceiver();

    int itemDecoratorSurveyContentPadding =
        ElementPropertiesReader.getIntValue(currentSurveyElement,
            "questioning_chapter_question_composite_padding", 10);
    recyclerView.addItemDecoration(
        new SurveyViewDecoration(this, mAdapter, itemDecoratorSurveyContentPadding));

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      // Only the end of a scroll is of interest. Once the last item is visible the "more content"
      // indicator is switched off. ACTION_NOTIFY_APPLY_SCROLL_INDICATOR or a composite rebuild
      // switches it back on.
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (((SurveyRecyclerView) recyclerView).isLastItemVisible()) {
          applyScrollIndicator(false);
        }
      }
    });
  }

  /**
   * Type 9 (composite) yields one provider per child, flagged as inside a composite and indexed in
   * list order. For example, three children give indices 0, 1 and 2. Any other element yields a
   * single provider at index 0. An empty composite list yields an empty provider list.
   */
  private List<AbstractSurveyElementContentProvider> initContentProvider(
      ISurveyElement currentSurveyElement) {
    List<AbstractSurveyElementContentProvider> contentProviders = new ArrayList<>();
    // 9: composite question
    if (currentSurveyElement.getType() == 9) {
      Vector<ISurveyElement> compositeElements =
          (Vector<ISurveyElement>) ((ICompositeQuestion) currentSurveyElement).getCompositeQnList();
      int index = 0;
      for (ISurveyElement element : compositeElements) {
        contentProviders.add(createContentProviderForSurveyElement(element, index, true));
        index++;
      }
    } else {
      contentProviders.add(createContentProviderForSurveyElement(currentSurveyElement, 0, false));
    }
    return contentProviders;
  }

  /**
   * The stored index is how broadcasts, packed request codes and focus calls later address this
   * provider in the adapter.
   */
  private AbstractSurveyElementContentProvider createContentProviderForSurveyElement(
      ISurveyElement surveyElement, int compositeIndex, boolean withinComposite) {
    AbstractSurveyElementContentProvider contentProvider =
        SurveyElementContentProviderFactory.createContentProvider(this, surveyElement,
            withinComposite);
    contentProvider.setContentProviderIndex(compositeIndex);
    return contentProvider;
  }

  private void initializeSurveyElementBitmapCache(ISurveyElement forSurveyElement) {
    BitmapCache.getInstance().initializeCache(forSurveyElement.getSurveyElementId());
  }

  /**
   * Re-lays out the navigation bar and forwards the new configuration to the adapter. The title
   * and bar colours are re-applied 100 ms later through Runner. The delayed task reads
   * currentSurveyElement when it runs, and initScreenTitle returns early if it is null by then.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    SurveyNavigationBar.layoutNavigationBar(this);

    if (mAdapter != null) {
      mAdapter.notifyConfigurationChanged(newConfig);
    }

    Runner.executeWithDelay(new Runnable() {
      @Override public void run() {
        initScreenTitle(currentSurveyElement);
      }
    }, 100);
  }

  /**
   * Type 10001 means the controller changed the current question, with arg1 naming the provider
   * that caused it. Type 10002 reports a deleted dynamic iteration, with arg1 as its index. Any
   * other type is only logged.
   */
  @Override public void onActivityUpdate(int type, int arg1) {
    super.onActivityUpdate(type, arg1);
    switch (type) {
      case 10001:
        onQuestionUpdate(arg1);
        break;
      case 10002:
        didDeleteDynamicIterationAt(arg1);
        break;
      default:
        log.error("Unknown trigger-type for activity update: " + type);
    }
  }

  @Override public boolean avoidExtractUIForEditText() {
    return SurveyUI.applyNoExtractUI(this);
  }

  /**
   * Keyboard editing of date pickers is allowed only when the screen holds exactly one provider.
   * It is never allowed on matrix screens, where there is no adapter.
   */
  @Override public boolean canEditDatePickerWithKeyboard() {
    return mAdapter != null && mAdapter.getContentProviderCount() == 1;
  }

  /**
   * Unpacks a code made by mapContentProviderRequestCode using the permission helpers, which share
   * its layout. For example, 1073742341 gives index (1073742341 >> 8) & 0x3FFFFF = 2 and code 5.
   * The adapter routes the result to that provider. The result is dropped when there is no
   * adapter.
   */
  protected void onContentProviderResult(int request, int resultFlag, Intent onResult) {
    if (mAdapter != null) {
      int contentProviderIndex = extractContentProviderIndexFromPermissionRequestCode(request);
      byte contentProviderRequestCode = extractContentProviderPermissionRequestCode(request);
      mAdapter.notifyOnContentProviderResult(contentProviderIndex, contentProviderRequestCode,
          resultFlag, onResult);
    }
  }

  /**
   * Requests without an intent or with a negative index are dropped silently. Provider codes from
   * 0 to 127 survive the round trip through extractContentProviderPermissionRequestCode unchanged.
   */
  public void startActivityForContentProviderResult(Intent intent, int atIndex, byte requestCode) {
    if (intent != null && atIndex >= 0) {
      int startActivityRequestCode = mapContentProviderRequestCode(atIndex, requestCode);
      this.startActivityForResult(intent, startActivityRequestCode);
    }
  }

  /**
   * Results can arrive before the base activity has set up logging. In that case the app instance
   * and a logger are created first. Any Throwable from result handling is caught and logged, so a
   * bad result intent cannot crash the activity.
   */
  @Override protected void onActivityResult(int request, int resultFlag, Intent onResult) {
    if (this.log == null) {
      // not initialized totally?
      MQuest.getInstance(this);
      this.log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("AbstractActivity");
      this.log.info("onActivityResult log was NULL - did init instance!");
    }
    try {
      this.activityResult(request, resultFlag, onResult);
    } catch (Throwable e) {
      this.log.error("onActivityResult with unknown error!", e);
    }
  }

  /**
   * Dispatches by request code and result flag, in order. Packed provider codes are handled first,
   * then notes (218/523), language change (219/5000), a direct result for provider 0 (223) and
   * authentication login (224). OK or cancelled results, or requests 205 and 210, just end
   * waiting. Result 509 (set when an inline question closes) refreshes the content first. The
   * superclass always sees the result afterwards.
   */
  private void activityResult(int request, int resultFlag, Intent onResult) {

    if (isContentProviderRequestCode(request)) {
      this.onContentProviderResult(request, resultFlag, onResult);
    } else if (request == 218 && resultFlag == 523) {

      String notesText = onResult.getStringExtra("notes-text");
      QuestioningController.getInstance().storeSurveyNotes(notesText);
    } else if (request == 219 && resultFlag == 5000) {
      String selectedLang =
          onResult.getStringExtra("SELECTED_LANGUAGE_CODE");
      boolean defaultLang = onResult.getBooleanExtra(
          "USE_SELECTED_LANGUAGE_AS_DEFAULT", false);
      // The current input is written into the response before the language switch, so that the
      // controller's reload does not lose it.
      this.prepareResponse();
      QuestioningController.getInstance().setNewLang(selectedLang, defaultLang);
    } else if (request == 223) {
      // Request 223 always goes to the first provider, whatever the screen holds.
      mAdapter.notifyOnContentProviderResult(0, (byte) request, resultFlag, onResult);
    } else if (request == 224) {
      // RES_OIDC_LOGIN_OK carries an authorization code in the "code" extra, which is exchanged for a token
      // under the same request code. Any other result just ends waiting.
      if (resultFlag == AuthActivity.RES_OIDC_LOGIN_OK) {
        setWaitLabel(i18n("SYNC_AUTHENTICATION_PROGRESS"));
        // Reading the extras on a null result intent throws. onActivityResult then catches and
        // logs the error, and the wait screen stays up.
        Bundle extras = onResult.getExtras();
        String tokenCode = extras.getString("code");
        Authenticathor.tokenRequest(this, SurveyDataRequest.Companion.getInstance(), request,
            tokenCode);
      } else {
        stopWaitScreen();
      }
    } else if (resultFlag == Activity.RESULT_OK ||
        resultFlag == Activity.RESULT_CANCELED || request == 205 ||
        request == 210) {
      this.stopWaitScreen();
    } else if (resultFlag == 509) {
      this.updateContent();
      this.stopWaitScreen();
    }
    super.onActivityResult(request, resultFlag, onResult);
  }

  /**
   * The indicator view is changed only in training mode. Otherwise it keeps the visibility set in
   * the layout.
   */
  private void initTrainingModeIndicatorView() {
    if (this.controller.isTrainingMode()) {
      View trainingModeIndicatorView = findViewById(R.id.training_mode_indicator);
      TextView valueView = (TextView) trainingModeIndicatorView;
      valueView.setText(i18n("TRAINING_QUESTION_LINE"));
      trainingModeIndicatorView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows or hides the inspection header. When no inspection runs, the header is hidden and
   * nothing else happens. Otherwise the label text is set, and the edit (42) and back (41) buttons
   * are each shown only if the controller's current element offers that command. Their clicks go
   * through processCommand. Command 42 calls this method again to refresh the buttons.
   */
  private void initInspectionHeaderView() {
    boolean surveyRunsInspection = this.controller.surveyRunsInspection();
    View inspectionIndicatorContainer = this.findViewById(R.id.inspection_indicator_container);
    inspectionIndicatorContainer.setVisibility(surveyRunsInspection ? View.VISIBLE : View.GONE);
    if (!surveyRunsInspection) {
      return;
    }

    String lblText = QuestioningController.getInstance().inspectionHeaderText();
    TextView valueView = (TextView) inspectionIndicatorContainer.findViewById(
        R.id.mq_inspection_indicator_label);
    valueView.setText(lblText);

    Hashtable commands = this.controller.getCurrentSurveyElement().getCommands();
    // ==== edit
    boolean hasEditCmd = commands.containsKey(42);

    View editButton = inspectionIndicatorContainer.findViewById(
        R.id.mq_inspection_indicator_edit_button);
    TextView editBtnLabel = editButton.findViewById(R.id.fancy_button_label);
    editBtnLabel.setText(i18n("GENERIC_EDIT"));
    ImageView editBtnIcon = editButton.findViewById(R.id.fancy_button_icon);
    editBtnIcon.setImageDrawable(getDrawable(R.drawable.ic_baseline_edit_24));
    editButton.setVisibility(hasEditCmd ? View.VISIBLE : View.GONE);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        processCommand(42);
      }
    });

    // ====== back
    boolean hasBackCmd = commands.containsKey(41);
    View backButton =
        inspectionIndicatorContainer.findViewById(R.id.mq_inspection_indicator_back_botton);
    TextView backBtnLabel = backButton.findViewById(R.id.fancy_button_label);
    backBtnLabel.setText(i18n("GENERIC_BACK"));
    ImageView backBtnIcon = backButton.findViewById(R.id.fancy_button_icon);
    backBtnIcon.setImageDrawable(getDrawable(R.drawable.ic_baseline_switch_access_shortcut_24));

    backButton.setVisibility(hasBackCmd ? View.VISIBLE : View.GONE);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        processCommand(41);
      }
    });
  }

  private String i18n(String key) {
    return I18NTexts.getI18NText(key);
  }

  /**
   * The title is replaced only for a non-null, non-empty header, so an element without a header
   * keeps the previous title. The title bar colours are applied to every non-null element.
   */
  private void initScreenTitle(ISurveyElement surveyElement) {
    String headerTxt;
    if (surveyElement == null) {
      return;
    }
    headerTxt = surveyElement.getHeader();
    if ((headerTxt != null) && (!headerTxt.equals(""))) {
      this.setTitle(headerTxt);
    }
    IQuestionnaire questionnaire = controller.getQuestionnaire();
    SurveyBarColors.applyTitleTextColor(surveyElement, questionnaire, this);
    SurveyBarColors.applyTitleBackgroundColor(surveyElement, questionnaire, this);
  }

  /**
   * Both overloads return silently when the element, its text, the controller or its questionnaire
   * is missing. Otherwise HTMLTextComponent renders the text, here into a recycler view holder.
   */
  public void initQuestionText(ISurveyElement surveyElement,
      SurveyElementTextViewHolder questioningTextViewHolder) {
    if (surveyElement == null) {
      return;
    }
    String text;
    text = surveyElement.getText();

    if (text == null) {
      return;
    }

    if (this.controller == null) {
      return;
    }

    if (this.controller.getQuestionnaire() == null) {
      return;
    }

    HTMLTextComponent htmlTextComponent = new HTMLTextComponent(this, this.controller);
    htmlTextComponent.initializeQuestionTextHtmlComponent(text, questioningTextViewHolder);
  }

  /**
   * Initializes the question text of the given survey element as HTML into the given view.
   */
  public void initQuestionText(ISurveyElement surveyElement, View view) {
    if (surveyElement == null) {
      return;
    }

    String text = surveyElement.getText();

    if (text == null) {
      return;
    }

    if (this.controller == null) {
      return;
    }

    if (this.controller.getQuestionnaire() == null) {
      return;
    }

    HTMLTextComponent htmlTextComponent = new HTMLTextComponent(this, this.controller);
    htmlTextComponent.initializeQuestionTextHtmlComponent(text, view);
  }

  /**
   * With a loaded questionnaire, image tags are first rewritten using the task id, questionnaire
   * id and data set status. MediaAttachmentController then builds the spannable with those images
   * resolved. Without a controller or questionnaire the string goes through plain Html.fromHtml
   * instead.
   */
  public Spannable getHtmlText(String htmlString) {
    if (this.controller != null && this.controller.getQuestionnaire() != null) {
      String htmlStringWithTagsReplaced =
          SurveyText.prepareImageReferences(this, htmlString, this.controller.getTaskId(),
              this.controller.getQuestionnaire().getQuestionnaireId(),
              this.controller.getDataSetStatus());
      MediaAttachmentController imageGetter =
          new MediaAttachmentController(this, this.controller);
      Spannable spannable = imageGetter.getSpannableText(htmlStringWithTagsReplaced);
      return spannable;
    }
    return (Spannable) Html.fromHtml(htmlString);
  }

  /**
   * Builds a fresh navigation bar for the context type and element, and then applies the element's
   * background colour. onQuestionUpdate and command 42 call it again after the element changes.
   */
  private void initSurveyNavigationBar(ISurveyElement surveyElement) {
    SurveyNavigationBar navBar =
        new SurveyNavigationBar(this, this.custQningModule);
    navBar.initializeQuestioningNavigationBar(this.questionContextType, surveyElement);
    SurveyBarColors.applyNavigationBackgroundColor(surveyElement, controller.getQuestionnaire(),
        this);
  }

  /**
   * The composite summary context (4) gets no survey menu entries.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (!this.contextIsCompositeSummary()) {
      SurveyActionBar.prepareMenu(menu, currentSurveyElement, controller, this);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Each time the menu opens, every item's enabled state is set to match navigationEnabled, so
   * items added earlier cannot bypass a pending composite reaction.
   */
  @Override public boolean onMenuOpened(int featureId, Menu menu) {
    if (menu != null) {
      int size = menu.size();
      for (int i = 0; i < size; i++) {
        MenuItem menuItem = menu.getItem(i);
        menuItem.setEnabled(this.navigationEnabled);
      }
    }
    return super.onMenuOpened(featureId, menu);
  }

  /**
   * The options menu is shown only while navigation is enabled and never for inline questions
   * (context 3).
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    SurveyClickIntercepter.getInstance().intercept();

    return super.onPrepareOptionsMenu(menu) && this.navigationEnabled &&
        questionContextType != 3;
  }

  /**
   * Items the superclass does not handle are treated as command ids, so menu item ids must match
   * the processCommand cases.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean selected = super.onOptionsItemSelected(item);
    if (!selected && item != null) {
      return this.processCommand(item.getItemId());
    }
    return selected;
  }

  /**
   * Checks the permissions the providers need at start. If any are missing, a request with code 2
   * is made. That code has no provider bit, so its answer reaches
   * notifyContentProviderStartPermissionsChecked through onPermissionsChecked. The adapter
   * receives notifyOnStart only when everything is already granted. Matrix screens skip all of
   * this.
   */
  @Override protected void onStart() {
    if (mAdapter != null) {
      String[] permissions = mAdapter.getRequiredStartPermissions().toArray(new String[0]);
      boolean missingPermissions = !PermissionsHandler.hasAllPermissions(this, permissions);
      if (missingPermissions) {
        showRequestPermissionRationaleOrRequestPermission(2, permissions);
      } else {
        mAdapter.notifyOnStart();
      }
    }

    super.onStart();
  }

  /**
   * If no rationale is needed, the system permission request runs. Otherwise a dialog lists the
   * permissions, and the failure is reported straight away with success false. Either way the
   * caller eventually gets an onPermissionsChecked call.
   */
  private void showRequestPermissionRationaleOrRequestPermission(int request,
      String[] permissions) {
    List<String> requestPermissionRationaleFor =
        PermissionsHandler.shouldShowRequestPermissionRationaleForPermissions(this, permissions);
    if (requestPermissionRationaleFor.isEmpty()) {
      PermissionsHandler.requestPermissions(this, permissions, request);
    } else {
      DialogFactory.showDialogMissingFollowingPermissions(this,
          requestPermissionRationaleFor.toArray(new String[0]));
      onPermissionsChecked(request, permissions, false);
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    if (mAdapter != null) {
      mAdapter.notifyOnNewIntent(intent);
    }
    super.onNewIntent(intent);
  }

  /**
   * The adapter is notified before the base resume runs. The survey timeout scheduled here is
   * stopped again in onPause. The low-memory exit notice is also checked on each resume.
   */
  @Override protected void onResume() {
    if (mAdapter != null) {
      mAdapter.notifyOnResume();
    }
    super.onResume();
    QuestioningController.getInstance().scheduleSurveyTimeout();
    this.showRecentAppExitDueToMemoryPressureInfo();
  }

  @Override protected void onPause() {
    if (mAdapter != null) {
      mAdapter.notifyOnPause();
    }
    QuestioningController.getInstance().stopSurveyTimeout();
    super.onPause();
  }

  /**
   * Unlike the other hooks, the adapter is told about the stop after the superclass has handled
   * it.
   */
  @Override protected void onStop() {
    super.onStop();
    if (mAdapter != null) {
      mAdapter.notifyOnStop();
    }
  }

  /**
   * Every attached message becomes its own OK dialog. With inline validation enabled, the list
   * scrolls to the first provider showing a validation error, or else to the first provider with
   * user input.
   */
  private void showQuestionMessages(ISurveyElement forElement) {

    Vector<IMessage> messages = forElement.getMessages();
    if (messages != null && messages.size() > 0) {
      for (IMessage message : messages) {
        DialogFactory.displayOkDialog(this, message.getTitle(), message.getMessage(),
            message.getMessageType(), null);
      }
    }
    if (SurveyModel.presentInlineValidation(forElement)) {
      if (!SurveyScroller.scrollToFirstContentProviderWithValidation(mAdapter, this)) {
        SurveyScroller.scrollToFirstContentProviderWithUserInput(forElement, mAdapter, this);
      }
    }
  }

  private void applyScrollIndicator(boolean state) {
    SurveyRecyclerView recyclerView = this.findViewById(R.id.survey_recycler_view);
    recyclerView.applyScrollIndicator(state);
  }

  /**
   * Action 11 cancels and action 12 runs a pending composite reaction. Any other value is ignored.
   */
  public void processAction(final int action) {
    switch (action) {
      case 11: {
        onCancelPendingCompositeReaction();
      }
      break;
      case 12: {
        onTriggerPendingCompositeReaction();
      }
      break;
      default:
      // ignore
    }
  }

  public boolean processCommand(int command) {
    return processCommand(command, null);
  }

  /**
   * Every command first raises the wait screen through prepareCommandProcess. Handled cases return
   * true without taking it down: only some cases stop it themselves, and the rest rely on the
   * started command or a later result. Unknown ids are logged, the wait screen is stopped and
   * false is returned. Commands 29, 44, 45 and 46 read commandData and need it to be non-null.
   */
  public boolean processCommand(final int command, Bundle commandData) {
    prepareCommandProcess(command);

    switch (command) {
      case 1:
        this.processNext();
        return true;

      case 2:

        this.processPrevious();
        return true;

      case 3:
        // Restarting asks for the interview cancel password when one is set, then confirms before
        // running.
        this.confirmSurveyCancelWithPassword(
            this.getConfirmableCommand(new RestartContCommando(this), command));
        return true;

      case 43:
        BackAndCancelChapterCommand backAndCancelCommand = new BackAndCancelChapterCommand(this);
        // Whether back-and-cancel asks for confirmation is a questionnaire setting. Without it the
        // command runs at once.
        boolean needsConfirmation =
            SurveyModel.confirmBackAndCancel(this.controller.getQuestionnaire());
        if (needsConfirmation) {
          this.confirmCommand(backAndCancelCommand, command);
        } else {
          backAndCancelCommand.runCmd();
        }
        return true;
      case 4:

        this.confirmCommand(new PauseInterviewCommando(this), command);
        return true;

      case 18:
        this.confirmCommand(new PauseChapterCommand(this), command);
        return true;

      case 19:
      case 23:
      case 24:
      case 101:
        // These ids all run NextQuestionCommando, which receives the id so it can tell them apart.
        this.confirmCommand(new NextQuestionCommando(this, this, command), command);
        return true;

      case 30:
        this.confirmCommand(new CancelChapterCommand(this), command);
        return true;

      case 14:
        this.processExit();
        return true;

      case 5:

        this.stopWaitScreen();
        SurveyViewControl.instance().presentHelp(this.currentSurveyElement, this.controller, this);
        return true;
      case 6:

        // Assumes the current element is a question with a hint. The cast fails for elements that
        // are not IQuestion.
        IQuestion currentQuestion = (IQuestion) this.currentSurveyElement;
        SurveyViewControl.instance().presentHint(currentQuestion.getHint(), this.controller, this);
        return true;

      case 13:

        this.stopWaitScreen();
        SurveyViewControl.instance().presentProjectData(this.controller, this);
        return true;

      case 32:
        // The pending input is saved before the navigation screen opens, so nothing typed is lost.
        this.prepareResponse();
        SurveyViewControl.instance().presentNavigation(this);
        return true;

      case 36:
      case 37:
        QuestioningController.getInstance().questionCommand(command);
        return true;

      case 15:
        SurveyViewControl.instance().presentSurveyLanguageSelect(this.controller, this);
        return true;
      case 22:
        this.confirmCommand(new AddDynamicLoopCommand(AbstractQuestionTypeActivity.this), command);
        return true;
      case 26:
        this.confirmCommand(new AbstractMQuestCommand(AbstractQuestionTypeActivity.this) {
          @Override public void runCmd() {
            prepareResponse();
            QuestioningController.getInstance().questionCommand(command);
          }
        }, command);
        return true;

      case 27:

        // Same action as 26, but run directly without a confirmation step.
        new AbstractMQuestCommand(AbstractQuestionTypeActivity.this) {
          @Override public void runCmd() {
            prepareResponse();
            QuestioningController.getInstance().questionCommand(command);
          }
        }.startCommand();
        return true;
      case 28:

        this.stopWaitScreen();
        SurveyViewControl.instance().presentSurveyNotes(this.controller, this);
        return true;
      case 25:
        new ChangeStopCountFocusBehaviourCommand(this).startCommand();
        return true;
      case 29:
        QuestioningController
            .getInstance()
            .deleteDynamicIteration(commandData.getInt("id"), commandData.getInt("idx"));
        return true;
      case 41:
        // On success the controller moves on by itself. Only a failure stops the wait screen here
        // and shows a toast.
        boolean ended = QuestioningController.getInstance().endInspectionBackToOrigin();
        if (!ended) {
          this.stopWaitScreen();
          this.showToast("Error ending inspection!", Toast.LENGTH_SHORT);
        }
        return true;
      case 42:
        // Switching to adaption mode changes which commands the element offers. So the header
        // buttons, the content and the navigation bar are all rebuilt before the wait screen is
        // removed.
        QuestioningController tmpController = QuestioningController.getInstance();
        tmpController.enterAdaption();
        initInspectionHeaderView();
        reloadContent();
        this.initSurveyNavigationBar(this.currentSurveyElement);
        this.stopWaitScreen();
        return true;
      case 45:
        String parent = commandData.getString("parent");
        int iterationIndex = commandData.getInt("iteration-index");
        QuestioningController indexTmpController = QuestioningController.getInstance();
        indexTmpController.startIterationInspection(parent, iterationIndex);
        return true;
      case 46:
        String presParent = commandData.getString("parent");
        String presetKey = commandData.getString("parameter-key");
        String presetValue = commandData.getString("parameter-value");
        QuestioningController presetTmpController = QuestioningController.getInstance();
        presetTmpController.startPresetInspection(presParent, presetKey, presetValue);
        return true;
      case 44:
        String key = commandData.getString("ep-key");
        String value = commandData.getString("ep-value");
        QuestioningController headerTmpController = QuestioningController.getInstance();
        headerTmpController.startChapterInspection(key, value);
        return true;
      case 91:
        new AdoptResultsDialog().show(AbstractQuestionTypeActivity.this);
        return true;
      case 102:
        runSurveyDataRequest();
        return true;

      default: {
        log.error("Tried to perform unknown command!");
      }
    }
    stopWaitScreen();
    return false;
  }

  /**
   * The command id is unused. Every command shows an unlabelled wait screen.
   */
  private void prepareCommandProcess(int command) {
    this.showWaitscreen("");
  }

  private void confirmCommand(AbstractMQuestCommand cmd, int command) {
    ConfirmCommandCommando confirmCommand = this.getConfirmableCommand(cmd, command);
    confirmCommand.startCommand();
  }

  /**
   * Wraps a command so that ConfirmCommandCommando can decide, with the questioning id, command id
   * and current response, whether to ask first before running cmd.
   */
  private ConfirmCommandCommando getConfirmableCommand(AbstractMQuestCommand cmd, int command) {
    ConfirmCommandCommando confirmCommand =
        new ConfirmCommandCommando(this, this.controller.getQningId(), command,
            this.currentSurveyElement.getResponse(), this, cmd);
    return confirmCommand;
  }

  /**
   * Inline questions (3) close themselves after validation. Context 2 does nothing. Every other
   * context confirms and runs NextQuestionCommando with id 1.
   */
  private void processNext() {
    switch (this.questionContextType) {
      case 3:
        this.closeInlineQuestionActivity();
        break;
      case 2:
        break;
      default:
        this.confirmCommand(new NextQuestionCommando(this, this, 1), 1);
        break;
    }
  }

  /**
   * Only context 1 goes back a question. Inline questions close, and the composite summary exits.
   * Any other context, including 0 and 2, simply finishes the activity.
   */
  private void processPrevious() {
    switch (this.questionContextType) {
      case 1:
        this.confirmCommand(
            new PreviousQuestionCommando(this, currentSurveyElement, this), 2);
        break;
      case 3:
        this.closeInlineQuestionActivity();
        break;
      case 4:
        this.processExit();
        break;
      default:
        this.finish();
        break;
    }
  }

  /**
   * In the composite summary the activity returns result 101 and closes. Elsewhere, stopping the
   * interview goes through the password check and a confirmation step.
   */
  private void processExit() {
    if (contextIsCompositeSummary()) {
      this.setResult(101);
      this.finish();
    } else {
      this.confirmSurveyCancelWithPassword(
          this.getConfirmableCommand(new StoppQuestioningCommando(this), 14));
    }
  }

  /**
   * A non-empty cancel password forces a password dialog, which starts the command only on a
   * correct entry. Without a password the command starts directly.
   */
  private void confirmSurveyCancelWithPassword(ConfirmCommandCommando confirmCommand) {
    String cancelPassword = this.controller.getInterviewCancelPassword();
    if (!StringUtil.isNullOrEmptyString(cancelPassword)) {
      DialogFactory.displayOkOrCancelPwCheckDialog(this, i18n("ADMIN_CHECK_SCREEN_TITLE"),
          5, i18n("ADMIN_CHECK_DESCRIPTION_TEXT"),
          i18n("ADMIN_CHECK_INCORRECT_LOGIN_MSG"), cancelPassword, confirmCommand, null);
    } else {
      confirmCommand.startCommand();
    }
  }

  /**
   * While navigation is enabled the back key is always consumed. It sends command 2 for inline
   * questions, or when the element offers command 2, and is swallowed otherwise. While navigation
   * is disabled the superclass handles it.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && this.navigationEnabled) {
      if (this.questionContextType == 3) {
        processCommand(2);
      } else if (this.currentSurveyElement != null &&
          this.currentSurveyElement.getCommands() != null &&
          this.currentSurveyElement.getCommands().containsKey(2)) {
        processCommand(2);
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back key releases are always consumed, so the back action is never triggered on key up.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override public boolean onTouchEvent(final MotionEvent event) {
    int eventAction = event.getAction();
    if ((eventAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
      SurveyClickIntercepter.getInstance().intercept();
    }
    return super.onTouchEvent(event);
  }

  /**
   * A touch-down starts swipe tracking and a touch-up checks for a swipe. The event is always
   * passed on, so child views still get normal touches.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        SwipeTool tool = SwipeTool.Companion.getInstance();
        tool.startSwipe(ev);
        break;
      case MotionEvent.ACTION_UP:
        this.checkForSwipeAction(ev);
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * A right swipe acts as command 2 and a left swipe as command 1. Each runs only when the element
   * offers that command and no composite reaction is pending.
   */
  private void checkForSwipeAction(MotionEvent ev) {
    if (this.hasPendingCompositeReaction()) {
      return;
    }
    QuestioningController controller = QuestioningController.getInstance();
    SwipeTool swipeTool = SwipeTool.Companion.getInstance();
    boolean shouldProcess = true;
    switch (swipeTool.getDirection(ev)) {
      case RIGHT:
        shouldProcess = controller.surveyElementHasCommand(currentSurveyElement, 2);
        if (shouldProcess) {
          this.processCommand(2);
        }
        break;
      case LEFT:
        shouldProcess = controller.surveyElementHasCommand(currentSurveyElement, 1);
        if (shouldProcess) {
          this.processCommand(1);
        }
        break;
      default:
        // nothing to do
    }
  }

  private void hideKeyBoard() {
    IBinder token = this.findViewById(R.id.survey_recycler_view).getWindowToken();
    Device.hideKeyboard(this, token);
  }

  /**
   * Matrix questions collect their answers in the subclass. Otherwise the keyboard is hidden on
   * the UI thread and the adapter writes each provider's input into the response. Without an
   * adapter nothing happens.
   */
  @Override public void prepareResponse() {
    if (SurveyModel.isMatrixQuestion(this.currentSurveyElement)) {
      this.prepareQuestionDependingResponse();
    } else {
      if (mAdapter != null) {
        this.runOnUiThread(() ->this.hideKeyBoard());
        mAdapter.notifyPrepareResponse();
      }
    }
  }

  /**
   * Called by the inline OK button just before command 1.
   */
  public void beforeProcess() {
    // NOP, overwrite this method in derived classes to use the callback
    // functionality for the preparation of the response
  }

  @Override public ISurveyElementResponse getResponse() {
    return this.currentSurveyElement.getResponse();
  }

  /**
   * The controller and element are cleared first, and the receiver is unregistered only if it was
   * created. The adapter then gets its destroy notification.
   */
  @Override protected void onDestroy() {
    this.controller = null;
    this.currentSurveyElement = null;
    if (adapterNotifierReceiver != null) {
      unregisterReceiver(adapterNotifierReceiver);
    }
    if (mAdapter != null) {
      mAdapter.notifyOnDestroy();
    }
    super.onDestroy();
  }

  /**
   * Packs the provider index above the low byte and sets bit 30. For example, index 1 and code 3
   * give 256 | 1073741824 | 3 = 1073742083. An index needs to fit in 22 bits to survive
   * extraction.
   */
  public int mapContentProviderRequestCode(int atIndex, byte requestCode) {
    int contentProviderRequestCode = atIndex << 8;
    contentProviderRequestCode |= ACTIVITY_FOR_CONTENT_PROVIDER_RESULT_FLAG;
    contentProviderRequestCode |= requestCode;
    return contentProviderRequestCode;
  }

  /**
   * Only bit 30 is tested. Small fixed codes such as 218 or 224 never match.
   */
  private boolean isContentProviderRequestCode(int requestCode) {
    return (ACTIVITY_FOR_CONTENT_PROVIDER_RESULT_FLAG & requestCode) ==
        ACTIVITY_FOR_CONTENT_PROVIDER_RESULT_FLAG;
  }

  /**
   * Clears the question's old messages and loads it into the inline controller. It then launches
   * its activity with context 3 for request 207, on the UI thread with a slide-in animation. The
   * closing inline activity returns 509, which makes activityResult refresh the content. Failures
   * are logged, not rethrown.
   */
  protected void showInlineQuestion(IQuestion question) {
    try {
      question.getMessages().clear();
      InlineQuestionController.getInstance()
          .initialize(controller.getQuestionnaire(), controller.getQningId(),
              controller.getRecordResultID(), question);
      final Intent intentForQuestionType =
          IntentBuilder.getIntentForSurveyElementType(this, question);
      Bundle intentExtras = new Bundle();
      intentExtras.putInt("questionActivityContext", 3);
      intentForQuestionType.putExtras(intentExtras);

      this.runOnUiThread(new Runnable() {
        @Override public void run() {
          startActivityForResult(intentForQuestionType, 207);
          overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
        }
      });
    } catch (MQuestBusinessException error) {
      log.error("Error while trying to show in-line quesiton:" + question.getVarname(), error);
    } catch (Throwable throwable) {
      log.error("Unknown error while trying to show in-line quesiton:" + question.getVarname(),
          throwable);
    }
  }

  /**
   * The controller validates and saves the inline response. A returned message means the response
   * is invalid and is shown as an OK dialog.
   */
  public boolean isInlineQuestionResponseValid() {
    IMessage invalidMessage =
        QuestioningController.getInstance().validateAndSaveInlineQuestionResponse(this.currentSurveyElement);
    if (invalidMessage != null) {
      DialogFactory.displayOkDialog(this, invalidMessage.getTitle(),
          invalidMessage.getMessage(), invalidMessage.getMessageType(), null);
      return false;
    }
    return true;
  }

  /**
   * The response is written before validation. Only a valid response closes the activity with
   * result 509. Otherwise it stays open with the error dialog.
   */
  public void closeInlineQuestionActivity() {
    this.prepareResponse();
    boolean valid = this.isInlineQuestionResponseValid();
    if (valid) {
      super.setResult(509);
      super.finish();
    }
  }

  /**
   * Replaces the inline navigation bar. The left button and the centre group become invisible but
   * keep their space. The right button becomes an OK button that runs beforeProcess and then
   * command 1. For context 3, command 1 leads to closeInlineQuestionActivity.
   */
  protected void initInlineQuestionUserInterface() {
    // Hide Left Button
    View navBar = this.findViewById(R.id.mquest_questioning_navigation_bar);
    View leftBtn = navBar.findViewById(R.id.questioning_navigation_bar_left_button);
    leftBtn.setVisibility(View.INVISIBLE);

    // Hide middle Buttons
    LinearLayout centerLayout = this.findViewById(
        R.id.questioning_navigation_bar_centered_buttons_container);
    centerLayout.setVisibility(View.INVISIBLE);

    // Paint right Button as Ok Button
    ImageView rightBtn = (ImageView) navBar.findViewById(R.id.questioning_navigation_bar_right_button);
    rightBtn.setVisibility(View.VISIBLE);
    rightBtn.setImageDrawable(UI.Companion.getIt().buttonSelector(this, R.drawable.baseline_done_black_36));
    rightBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        AbstractQuestionTypeActivity.this.beforeProcess();
        AbstractQuestionTypeActivity.this.processCommand(1);
      }
    });
  }

  /**
   * Only re-applies the font size. reloadContent uses it as the fallback when there is no adapter.
   */
  public void updateContent() {
    super.applyFontSize();
  }

  /**
   * Navigability defaults to true without an adapter. The navigation bar's enabled state, its
   * colours, navigationEnabled and the action bar are updated together.
   */
  private void onNavigableStateChanged() {
    boolean navBarEnabled = true;
    if (mAdapter != null) {
      navBarEnabled = mAdapter.isNavigable();
    }
    SurveyNavigationBar.setNavigationBarEnabled(navBarEnabled, this);
    SurveyBarColors.applyNavigationBackgroundColor(this.controller.getCurrentSurveyElement(),
        controller.getQuestionnaire(), this);
    this.navigationEnabled = navBarEnabled;
    this.invalidateActionBar();
  }

  /**
   * Requires the adapter, so it must not be called on matrix screens.
   */
  public boolean hasProviderWithFocus() {
    return this.mAdapter.hasProviderWithFocus();
  }

  public boolean hasPendingCompositeReaction() {
    return pendingCompositeReaction;
  }

  /**
   * Restores the normal navigation bar and re-enables navigation after a pending reaction ends.
   * Unlike initSurveyNavigationBar, it does not re-apply colours.
   */
  private void buildDefaultNavigationBar() {
    SurveyNavigationBar navBar = new SurveyNavigationBar(this, custQningModule);
    navBar.initializeQuestioningNavigationBar(this.questionContextType, currentSurveyElement);
    this.navigationEnabled = true;
    this.invalidateActionBar();
  }

  /**
   * Runs only when the provider exists and the composite reacts to user input in this child. It
   * marks the reaction as pending, freezes the provider's answers, swaps in the pending-reaction
   * navigation bar and disables navigation. It then refreshes the response and additional-input
   * sections of every other provider, and the coded-answer section of all providers.
   */
  private void onStartEditingUserInput(final int contentProviderIndex) {
    SurveyViewAdapter.ContentProviderRange providerRange =
        mAdapter.getContentProviderAtIndex(contentProviderIndex);
    if (providerRange != null) {
      boolean reactiveToUserInput = SurveyModel.isCompositeWithUserInputReactiveContext(
          currentSurveyElement, providerRange.contentProvider.getData().getSurveyElement());
      if (reactiveToUserInput) {
        pendingCompositeReaction = true;
        // freeze all selected answers until starting the composite reaction
        providerRange.contentProvider.setPendingCompositeReactionTrigger(true);
        SurveyNavigationBar navBar = new SurveyNavigationBar(this, custQningModule);
        navBar.initializePendingCompositeReactionNavBar();
        this.navigationEnabled = false;
        this.invalidateActionBar();
        for (int i = 0; i < mAdapter.getContentProviderCount(); i++) {
          if (i != contentProviderIndex) {
            mAdapter.notifyContentProviderResponseSectionChanged(i);
            mAdapter.notifyContentProviderAdditionalUserInputSectionChanged(i);
          }
          mAdapter.notifyContentProviderCodedAnswersSectionChanged(i);
        }
      }
    }
  }

  /**
   * Clears the pending state, restores navigation and discards the triggering provider's input
   * after unfreezing and unfocusing it. All sections are reloaded afterwards.
   */
  private void onCancelPendingCompositeReaction() {
    pendingCompositeReaction = false;
    buildDefaultNavigationBar();
    AbstractSurveyElementContentProvider pendingCompositeReactionTriggerProvider =
        mAdapter.getContentProviderWithPendingReactiveTrigger();
    if (pendingCompositeReactionTriggerProvider != null) {
      pendingCompositeReactionTriggerProvider.getData().setFocused(false);
      pendingCompositeReactionTriggerProvider.setPendingCompositeReactionTrigger(false);
      pendingCompositeReactionTriggerProvider.resetUserInput();
    }
    reloadResponseSections();
  }

  /**
   * Like the cancel path, but the input is kept. The reaction then runs for the trigger provider's
   * index. Without a trigger provider only the sections are reloaded.
   */
  private void onTriggerPendingCompositeReaction() {
    pendingCompositeReaction = false;
    buildDefaultNavigationBar();

    AbstractSurveyElementContentProvider pendingCompositeReactionTriggerProvider =
        mAdapter.getContentProviderWithPendingReactiveTrigger();
    if (pendingCompositeReactionTriggerProvider != null) {
      pendingCompositeReactionTriggerProvider.getData().setFocused(false);
      pendingCompositeReactionTriggerProvider.setPendingCompositeReactionTrigger(false);
      reloadResponseSections();
      onTriggerCompositeReaction(pendingCompositeReactionTriggerProvider.getContentProviderIndex());
    } else {
      reloadResponseSections();
    }
  }

  /**
   * Refreshes all three sections of every provider.
   */
  private void reloadResponseSections() {
    for (int i = 0; i < mAdapter.getContentProviderCount(); i++) {
      mAdapter.notifyContentProviderResponseSectionChanged(i);
      mAdapter.notifyContentProviderCodedAnswersSectionChanged(i);
      mAdapter.notifyContentProviderAdditionalUserInputSectionChanged(i);
    }
  }

  /**
   * With an adapter, all providers are refreshed. On matrix screens only the font size is
   * re-applied.
   */
  private void reloadContent() {
    if (mAdapter != null) {
      mAdapter.notifyContentProviderDataSetChanged();
    } else {
      updateContent();
    }
  }

  /**
   * The progress indicator is shown here and hidden again at the end of onQuestionUpdate. The
   * command first saves the response, calling prepareResponse once per non-null provider even
   * though each call covers the whole adapter. It then asks the controller to run the composite
   * action for the provider's model, or logs an error if no provider exists at that index.
   */
  private void onTriggerCompositeReaction(final int contentProviderIndex) {
    setCompositeActionProgressVisibility(true);
    new AbstractMQuestCommand<Void, Void>(this) {
      @Override public void runCmd() {
        // store the current response before running the commands
        for (int x = 0; x < mAdapter.getContentProviderCount(); x++) {
          AbstractSurveyElementContentProvider contentProvider = mAdapter.getContentProvider(x);
          if (contentProvider != null) {
            prepareResponse();
          }
        }
        AbstractSurveyElementContentProvider composite =
            mAdapter.getContentProvider(contentProviderIndex);
        if (composite == null) {
          log.error(
              "Cannot trigger composite reaction. Content provider not found at index: " +
                  contentProviderIndex);
        } else {
          ISurveyElement compositeModel = composite.getSurveyElementModel();
          QuestioningController.getInstance().compositeQuestionAction((IQuestion) compositeModel);
        }
      }
    }.startCommand();
  }

  /**
   * Hiding is delayed by 250 ms through Runner. Showing takes effect at once.
   */
  private void setCompositeActionProgressVisibility(boolean visible) {
    if (!visible) {
      Runner.executeWithDelay(new Runnable() {
        @Override public void run() {
          setProgressBarIndeterminateVisibility(false);
        }
      }, 250);
    } else {
      setProgressBarIndeterminateVisibility(visible);
    }
  }

  /**
   * Reloads the element after a composite change. Remembers the focused provider and runs the
   * changed provider's quick click. The element must be a BCompositeQuestion. With action events
   * the providers are rebuilt. Otherwise each existing provider at the same index gets its new
   * child model, which assumes the adapter holds at least as many providers as there are children.
   * Focus then moves to the next provider after a quick click, or returns to the remembered one
   * after 50 ms.
   */
  protected void onQuestionUpdate(int updatedForContentProviderIndex) {
    this.currentSurveyElement = this.controller.getCurrentSurveyElement();
    if (mAdapter == null) {
      return;
    }
    int indexOfContentProviderToFocusAfterContentUpdate =
        mAdapter.getIndexOfProviderWithFocus();
    AbstractSurveyElementContentProvider contentProvider =
        mAdapter.getContentProvider(updatedForContentProviderIndex);
    boolean hasTriggeredAutoSelection = contentProvider != null &&
        contentProvider.triggerQuickClick();
    BCompositeQuestion composite = (BCompositeQuestion) this.currentSurveyElement;
    if (composite.getActionEvents() != null && composite.getActionEvents().size() > 0) {
      List<AbstractSurveyElementContentProvider> contentProviders =
          this.initContentProvider(this.currentSurveyElement);
      mAdapter.updateContentProviders(contentProviders);
      this.applyScrollIndicator(true);
    } else {
      for (int j = 0; j < composite.getCompositeQnList().size(); j++) {
        AbstractSurveyElementContentProvider iProvider = mAdapter.getContentProvider(j);
        iProvider.setSurveyElementModel(
            (ISurveyElement) composite.getCompositeQnList().get(j));
        iProvider.initialize();
      }
      mAdapter.notifyContentProviderDataSetChanged();
    }
    this.initSurveyNavigationBar(this.currentSurveyElement);
    if (hasTriggeredAutoSelection) {
      triggeredCompositeQuickClick(updatedForContentProviderIndex);
    } else if (indexOfContentProviderToFocusAfterContentUpdate > -1) {
      focusContentProviderAt(indexOfContentProviderToFocusAfterContentUpdate, 50);
    }
    if (contentProvider != null) {
      contentProvider.didTriggerReaction();
    }
    setCompositeActionProgressVisibility(false);
  }

  /**
   * Focuses the provider after the given one. For example, index 1 moves focus to 2. Nothing
   * happens when there is no next provider.
   */
  private void triggeredCompositeQuickClick(int contentProviderIndex) {
    int indexToFocus = contentProviderIndex + 1;
    this.scrollToAndFocusProviderAt(indexToFocus);
  }

  private void scrollToAndFocusProviderAt(final int contentProviderIndex) {
    if (mAdapter != null && mAdapter.getContentProvider(contentProviderIndex) != null) {
      SurveyScroller.scrollToContentProviderAtIndex(contentProviderIndex, mAdapter, this);
      focusContentProviderAt(contentProviderIndex, 150);
    }
  }

  /**
   * mAdapter is read when the delayed task runs, not when it is scheduled.
   */
  private void focusContentProviderAt(final int contentProviderIndex, int withDelay) {
    Runner.executeWithDelay(new Runnable() {
      @Override public void run() {
        mAdapter.notifyAboutFocusChange(contentProviderIndex, true);
      }
    }, withDelay);
  }

  /**
   * When all permissions are granted the provider is answered at once with success. Otherwise the
   * request goes out with a packed code that onPermissionsChecked decodes back into index and
   * provider code.
   */
  public void onDemandPermissionsCheckForContentProvider(List<String> permissions, int index,
      byte requestCode) {
    String[] perms = permissions.toArray(new String[0]);
    boolean hasPermissions = PermissionsHandler.hasAllPermissions(this, perms);
    if (hasPermissions) {
      mAdapter.notifyPermissionsChecked(requestCode, index, perms, true);
    } else {
      int androidRequestCode = permissionRequestCodeForContentProvider(index, requestCode);
      this.showRequestPermissionRationaleOrRequestPermission(androidRequestCode, perms);
    }
  }

  /**
   * Packed codes are sent to the provider at their index. Any other code, such as 2 from onStart,
   * goes to the adapter's start-permission handler.
   */
  @Override protected void onPermissionsChecked(int request, String[] permissions, boolean success) {
    if (isContentProviderPermissionRequestCode(request)) {
      int contentProviderIndex = extractContentProviderIndexFromPermissionRequestCode(request);
      byte orgRequestCode = extractContentProviderPermissionRequestCode(request);
      mAdapter.notifyPermissionsChecked(orgRequestCode, contentProviderIndex, permissions,
          success);
    } else {
      mAdapter.notifyContentProviderStartPermissionsChecked(request, permissions, success);
    }
  }

  /**
   * Only the first provider is re-initialised, and the removal at iteration i is announced before
   * a full refresh. A negative index skips the update, but the wait screen is always stopped.
   */
  private void didDeleteDynamicIterationAt(int i) {
    if (i >= 0) {
      AbstractSurveyElementContentProvider composite = mAdapter.getContentProvider(0);
      composite.initialize();
      mAdapter.notifyContentProviderItemRemoved(0, i);
      mAdapter.notifyContentProviderDataSetChanged();
    }
    stopWaitScreen();
  }

  private boolean isContentProviderPermissionRequestCode(int requestCode) {
    return (PERMISSION_REQUEST_FOR_CONTENT_PROVIDER_REQUEST_CODE & requestCode) ==
        PERMISSION_REQUEST_FOR_CONTENT_PROVIDER_REQUEST_CODE;
  }

  private int extractContentProviderIndexFromPermissionRequestCode(int requestCode) {
    // Shifts past the low byte and keeps 22 bits, so the bit-30 flag never leaks into the index.
    return (requestCode >> 8) & 0x003FFFFF;
  }

  private int permissionRequestCodeForContentProvider(int contentProviderIndex,
      byte androidRequestCode) {
    int requestCode = contentProviderIndex << 8;
    requestCode |= PERMISSION_REQUEST_FOR_CONTENT_PROVIDER_REQUEST_CODE;
    requestCode |= androidRequestCode;
    return requestCode;
  }

  private byte extractContentProviderPermissionRequestCode(int requestCode) {
    // Keeps the low byte only. Values from 0 to 127 come back unchanged.
    return (byte) (requestCode & 0x000000FF);
  }

  /**
   * Called by prepareResponse for matrix questions, which have no adapter.
   */
  protected abstract void prepareQuestionDependingResponse();

  /**
   * Called right after the matrix layout is set, to fill in its answer area.
   */
  protected abstract void initChoiceAnswerContainer();

  private boolean contextIsCompositeSummary() {
    return this.questionContextType == 4;
  }

  /**
   * Hides the keyboard and lets the request control read the current inputs from the adapter. This
   * activity then serves both as the context and as the callback that receives the response or the
   * error.
   */
  private void runSurveyDataRequest() {
    setWaitLabel(i18n("SYNC_WAIT_LOAD_DATA"));
    hideKeyBoard();
    SurveyDataRequestControl.Companion.getIt().prepareRequest(mAdapter);
    SurveyDataRequest sdRequest = SurveyDataRequest.Companion.getInstance();
    sdRequest.performRequest(AbstractQuestionTypeActivity.this,
        AbstractQuestionTypeActivity.this);
  }

  private void instantSurveyDataRequest(ISurveyElement currentSurveyElement) {
    boolean isInstant = SurveyModel.getBoolProperty(currentSurveyElement,
        "survey_data_request_option_instant", false);
    if (isInstant) {
      showWaitscreen("");
      runSurveyDataRequest();
    }
  }

  /**
   * These getters supply the request settings from the current element's properties through
   * SurveyDataRequestControl, so they rely on currentSurveyElement still being set.
   */
  @Override public String surveyDataRequestVersion() {
    return SurveyDataRequestControl.Companion.getIt().getRequestVersion(currentSurveyElement);
  }

  @Deprecated @Override public String surveyDataRequestEndpoint() {
    return SurveyModel.getStringProperty(currentSurveyElement,
        "survey_data_request_endpoint", null);
  }

  @Override public String surveyDataRequestPath() {
    return SurveyModel.getStringProperty(currentSurveyElement,
        "survey_data_request_path", null);
  }

  @Override public String surveyDataResponseType() {
    return SurveyDataRequestControl.Companion.getIt().surveyDataResponseType(currentSurveyElement);
  }

  @Override public Map<String, String> surveyDataRequestParameters() {
    return SurveyDataRequestControl.Companion.getIt().getRequestContext(currentSurveyElement);
  }

  /**
   * The wait screen is stopped through LocalBroadcastUtils, and the error text is shown in an
   * information dialog.
   */
  @Override public void onSurveyDataRequestFailed(String error) {
    LocalBroadcastUtils.stopWaitScreen(this);
    DialogFactory.displayOkDialog(this, i18n("GENERIC_INFORMATION"), error,
        4, null);
  }

  /**
   * An empty list is reported as "not found" instead of being applied. In both cases the wait
   * screen is stopped and auto-proceed is checked afterwards.
   */
  @Override public void onSurveyDataListResponse(SurveyDataListResponse response) {
    if (response.getResponse().isEmpty()) {
      this.onSurveyDataRequestFailed(i18n("SURVEY_DATA_REQUEST_NOT_FOUND"));
    } else {
      SurveyDataRequestControl.Companion.getIt().applyListResponse(response, mAdapter);
    }
    LocalBroadcastUtils.stopWaitScreen(this);
    boolean autoProceed = surveyDataRequestAutoProceed();
    if (autoProceed) {
      this.processCommand(1);
    }
  }

  @Override public void onSurveyDataObjectResponse(SurveyDataObjectResponse response) {
    SurveyDataRequestControl.Companion.getIt().applyObjectResponse(response, mAdapter);
    LocalBroadcastUtils.stopWaitScreen(this);
    boolean autoProceed = surveyDataRequestAutoProceed();
    if (autoProceed) {
      this.processCommand(1);
    }
  }

  /**
   * Auto-proceed needs a current element, forward navigation on the controller and the
   * "survey_data_request_option_auto_proceed" property. It casts the controller to
   * QuestioningController.
   */
  private boolean surveyDataRequestAutoProceed() {
    if (currentSurveyElement == null) {
      return false;
    }
    if (!((QuestioningController) controller).isForwardNavigation()) {
      return false;
    }
    return ElementPropertiesReader.getBoolValue(currentSurveyElement,
        "survey_data_request_option_auto_proceed", false);
  }

  /**
   * Only on API level 30 (R) and higher. If the last app exit was caused by low memory, a caution
   * dialog is shown once per process, guarded by a static flag in Device.
   */
  public void showRecentAppExitDueToMemoryPressureInfo() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      int appExitReason = Device.recentAppExitReason(this);
      if (appExitReason == ApplicationExitInfo.REASON_LOW_MEMORY &&
          !Device.didShowRecentAppExitInfo) {
        Device.didShowRecentAppExitInfo = true;
        DialogFactory.displayOkDialog(this, i18n("GENERIC_CAUTION"),
            i18n("APP_RECENT_EXIT_DUE_TO_MEMORY_PRESSURE"),
            3, null);
      }
    }
  }

  /**
   * Turns provider broadcasts into adapter notifications or composite-reaction steps, using the
   * index and positions carried by DataUpdateNotification. Unknown actions are ignored.
   */
  public class AdapterNotifierReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      DataUpdateNotification intentNotification = DataUpdateNotification.fromIntent(intent);
      int itemPosition = 0;
      int startPosition = 0;
      int itemCount = 0;
      String action = intent.getAction();
      // A switch on a null String throws, so every broadcast needs an action. The filter used at
      // registration makes that hold.
      switch (action) {
        case "ACTION_NOTIFY_ITEM_RESIGN_FOCUS":
          mAdapter.notifyAboutFocusChange(intentNotification.getContentProviderIndex(), false);
          break;
        case "ACTION_NOTIFY_APPLY_SCROLL_INDICATOR":
          applyScrollIndicator(true);
          break;
        case "ACTION_NOTIFY_ITEM_INSERTED":
          itemPosition = intentNotification.getPositionStart();
          mAdapter.notifyContentProviderItemInserted(
              intentNotification.getContentProviderIndex(), itemPosition);
          break;
        case "ACTION_NOTIFY_TRIGGER_COMPOSITE_REACTION":
          onTriggerCompositeReaction(intentNotification.getContentProviderIndex());
          break;
        case "ACTION_NOTIFY_CANCEL_PENDING_COMPOSITE_REACTION_TRIGGER":
          onCancelPendingCompositeReaction();
          break;
        case "ACTION_NOTIFY_TRIGGER_PENDING_COMPOSITE_REACTION_TRIGGER":
          onTriggerPendingCompositeReaction();
          break;
        case "ACTION_NOTIFY_ITEM_RANGE_CHANGED":
          startPosition = intentNotification.getPositionStart();
          itemCount = intentNotification.getItemCount();
          mAdapter.notifyContentProviderItemRangeChanged(
              intentNotification.getContentProviderIndex(), startPosition,
              itemCount);
          break;
        case "ACTION_NOTIFY_ITEM_RANGE_REMOVED":
          startPosition = intentNotification.getPositionStart();
          itemCount = intentNotification.getItemCount();
          mAdapter.notifyContentProviderItemRangeRemoved(
              intentNotification.getContentProviderIndex(), startPosition,
              itemCount);
          break;
        case "ACTION_NOTIFY_ITEM_RANGE_INSERTED":
          startPosition = intentNotification.getPositionStart();
          itemCount = intentNotification.getItemCount();
          mAdapter.notifyContentProviderItemRangeInserted(
              intentNotification.getContentProviderIndex(), startPosition,
              itemCount);
          break;
        case "ACTION_NOTIFY_ON_START_EDITING_USER_INPUT":
          onStartEditingUserInput(intentNotification.getContentProviderIndex());
          break;
        case "ACTION_NOTIFY_TRIGGER_COMPOSITE_QUICKCLICK":
          triggeredCompositeQuickClick(intentNotification.getContentProviderIndex());
          break;
        case "ACTION_NOTIFY_ITEM_CHANGED":
          itemPosition = intentNotification.getPositionStart();
          mAdapter.notifyContentProviderItemChanged(
              intentNotification.getContentProviderIndex(), itemPosition);
          break;
        case "ACTION_NOTIFY_ITEM_GAIN_FOCUS":
          mAdapter.notifyAboutFocusChange(intentNotification.getContentProviderIndex(), true);
          break;
        case "ACTION_NOTIFY_ITEM_REMOVED":
          itemPosition = intentNotification.getPositionStart();
          mAdapter.notifyContentProviderItemRemoved(
              intentNotification.getContentProviderIndex(), itemPosition);
          break;
        case "ACTION_NOTIFY_NAVIGABLE_STATE_CHANGED":
          onNavigableStateChanged();
          break;
        case "ACTION_NOTIFY_DATA_SET_CHANGED":
          mAdapter.notifyContentProviderDataSetChanged();
          break;
        default:
          break;
      }
    }
  }
}
