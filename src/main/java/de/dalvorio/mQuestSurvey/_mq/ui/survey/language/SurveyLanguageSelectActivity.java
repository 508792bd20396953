/*
 * Screen where the user picks a survey language from codes passed in the starting intent and may
 * choose to remember the choice. onCreate inflates the layout into the root stub, and each onStart
 * sets the title, the remember switch, the list and the floating action button. Picking a language
 * or clicking the switch shows the button. Pressing it sends the picked code and the switch state
 * back with RESULT_DID_SELECT_LANGUAGE and closes the screen.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;

public class SurveyLanguageSelectActivity extends AbstractAppCompatActivity implements LanguageSelectListAdapter.ItemSelectListener {

  /**
   * SELECTED_LANGUAGE_CODE and USE_SELECTED_LANGUAGE_AS_DEFAULT are keys both in the starting
   * intent and in the returned intent, so callers read results under the same names.
   */
  public static final String AVAILABLE_LANGUAGE_CODES = "AVAILABLE_LANGUAGE_CODES";
  public static final String SELECTED_LANGUAGE_CODE = "SELECTED_LANGUAGE_CODE";
  public static final String DEFAULT_LANGUAGE = "DEFAULT_LANGUAGE";

  public static final String USE_SELECTED_LANGUAGE_AS_DEFAULT = "USE_SELECTED_LANGUAGE_AS_DEFAULT";

  /**
   * A custom result code is used instead of RESULT_OK, so the caller has to compare against this
   * constant.
   */
  public static final int RESULT_DID_SELECT_LANGUAGE = 5000;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewStub stub = (ViewStub) findViewById(R.id.mq_root_stub);
    stub.setLayoutResource(R.layout.mq_survey_language_select);
    stub.inflate();
  }

  @Override
  protected int getFabDrawableId() {
    return R.drawable.baseline_done_white_24;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Running initUI on every start builds a new adapter from the intent, so a pick made before
    // the screen was stopped is reset to the intent's code.
    initUI();
  }

  private RecyclerView getList() {
    return (RecyclerView) findViewById(R.id.mq_survey_language_select_recycler_view);
  }

  private Switch getSwitch() {
    return (Switch) findViewById(R.id.mq_survey_language_select_remember_language);
  }

  private LanguageSelectListAdapter getAdapter() {
    return (LanguageSelectListAdapter) getList().getAdapter();
  }

  private void initUI() {
    setTitle(i18n("QUESTIONING_LANG_SWITCH_TITLE"));

    initRememberLanguageSwitch();
    initList();
    initFab();
  }

  private void initRememberLanguageSwitch() {
    TextView switchLabel = (TextView) findViewById(R.id.mq_survey_language_select_remember_language_label);
    switchLabel.setText(i18n("SURVEY_LANGUAGE_SELECT_REMEMBER_SELECTION_OPTION"));

    TextView switchSubLabel = (TextView) findViewById(R.id.mq_survey_language_select_remember_language_hint);
    switchSubLabel.setText(i18n("SURVEY_LANGUAGE_SELECT_REMEMBER_SELECTION_OPTION_HINT"));

    boolean useSelectedLanguageAsDefault = getIntent().getBooleanExtra(USE_SELECTED_LANGUAGE_AS_DEFAULT, false);
    final Switch rememberLanguageSwitch = getSwitch();
    rememberLanguageSwitch.setChecked(useSelectedLanguageAsDefault);
    rememberLanguageSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicking the switch alone shows the button, so only the remember setting can be
        // confirmed without picking a new language.
        setFabVisibilty(true);
      }
    });
    View infoIcon = findViewById(R.id.mq_survey_language_select_remember_language_info);
    infoIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // performClick toggles the switch and fires its listener too, so tapping the icon behaves
        // like tapping the switch.
        rememberLanguageSwitch.performClick();
      }
    });
  }

  private void initList() {
    Bundle extras = getIntent().getExtras();
    // The intent must carry extras with the AVAILABLE_LANGUAGE_CODES array, because the adapter
    // wraps it with Arrays.asList. The two codes below fall back to "en" when absent.
    String[] availableLanguages = extras.getStringArray(AVAILABLE_LANGUAGE_CODES);
    String selectedLanguageCode = extras.getString(SELECTED_LANGUAGE_CODE, "en");
    String defaultLanguageCode = extras.getString(DEFAULT_LANGUAGE, "en");
    // The activity is passed as the Context, the selection listener and the Resources for i18n
    // texts.
    LanguageSelectListAdapter adapter = new LanguageSelectListAdapter(this, this, this, availableLanguages, selectedLanguageCode, defaultLanguageCode);
    RecyclerView recyclerView = getList();
    ViewTools.setupDefaultRecyclerView(recyclerView, this);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void didSelectLanguage(int itemIndex, String languageCode) {
    setFabVisibilty(true);
  }

  private void initFab() {
    super.getFab().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        didClickFab();
      }
    });
  }

  private void didClickFab() {
    showProgress("");
    // If the user never clicked a row, this is the code that came in as SELECTED_LANGUAGE_CODE.
    String selectedLanguageCode = getAdapter().getSelectedLanguageCode();
    Intent returnIntent = new Intent();
    returnIntent.putExtra(SELECTED_LANGUAGE_CODE, selectedLanguageCode);
    returnIntent.putExtra(USE_SELECTED_LANGUAGE_AS_DEFAULT, getSwitch().isChecked());
    setResult(RESULT_DID_SELECT_LANGUAGE, returnIntent);
    finish();
  }
}
