/*
 * Lets the user edit free-text survey notes and returns them to the caller as an activity result.
 * onCreate fills the field from the NOTES_TEXT extra, onStart sets the title, and onResume opens
 * the keyboard shortly after the screen resumes. The Done item and the back key both end in
 * closeSurveyNotes, which returns the task id, questionnaire name, data set id and current text
 * with result code 523 and finishes; there is no way out without a result. The reset item clears
 * the field and calls EventLog.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;
import de.dalvorio.mQuestSurvey.utils.Device;
import de.dalvorio.mQuestSurvey.utils.Runner;

public class SurveyNotesActivity extends AbstractAppCompatActivity {

    public static final String QUESTIONNAIRE_NAME = "questionnaire-name";
    public static final String TASK_ID = "task-id";
    public static final String DATA_SET_ID = "data-set-id";
    public static final String SCREEN_TITLE = "screen-title";
    public static final String NOTES_TEXT = "notes-text";
    /**
     * Menu ids local to this screen: Done always sits in the action bar, reset only in the
     * overflow.
     */
    private static final int MENU_DONE = 201;
    private static final int MENU_RESET = 202;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewStub lImportStub = findViewById(R.id.mq_root_stub);
        lImportStub.setLayoutResource(R.layout.mq_survey_notes);
        lImportStub.inflate();

        EditText lNotesInput = findViewById(R.id.mq_survey_notes_edit_text);
        FontUtils.applyFontCustomization(lNotesInput);
        // An absent or null extra gives the empty string, so setText and length below never
        // receive null.
        String lNotesText = getIntent().getExtras().getString(NOTES_TEXT, "");
        lNotesInput.setText(lNotesText);
        // Puts the cursor after the last character, so typing continues the existing notes.
        lNotesInput.setSelection(lNotesText.length());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Bundle lBundle = getIntent().getExtras();
        // Falls back to the localized project data title when the caller passes none.
        String lTitle = lBundle.getString(SCREEN_TITLE, i18n("QUESTIONING_PRJDATA_TITLE"));
        setTitle(lTitle);

        EditText lNotesInput = findViewById(R.id.mq_survey_notes_edit_text);
        // Stops the IME from switching to its full-screen extract editor, for example in
        // landscape, so the notes field stays visible while typing.
        lNotesInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard request runs 150 ms after resume and looks up the field only when it runs.
        Runner.executeWithDelay(new Runnable() {
            @Override
            public void run() {
                EditText lNotesInput = findViewById(R.id.mq_survey_notes_edit_text);
                Device.showKeyboardOnView(SurveyNotesActivity.this, lNotesInput);
            }
        }, 150);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem lItem = menu.add(Menu.NONE, MENU_DONE, Menu.NONE, i18n("DONE_COMMAND_TITLE"));
        lItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        lItem = menu.add(Menu.NONE, MENU_RESET, 1, i18n("NOTE_CLEAR"));
        lItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DONE:
                closeSurveyNotes();
                return true;
            case MENU_RESET:
                // Reset also calls EventLog before clearing the field; the emptied text reaches
                // the caller only through Done or back.
                EventLog.resetSurveyNotesInput();
                EditText lNotesInput = findViewById(R.id.mq_survey_notes_edit_text);
                lNotesInput.setText("");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not cancel: it returns the current text just like Done, and returning true
        // keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.closeSurveyNotes();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private String getSurveyNotesInput() {
        return ((EditText) findViewById(R.id.mq_survey_notes_edit_text)).getText().toString();
    }

    private void closeSurveyNotes() {
        Intent lResultIntent = new Intent();
        lResultIntent.putExtra(TASK_ID, getIntent().getStringExtra(TASK_ID));
        lResultIntent.putExtra(QUESTIONNAIRE_NAME, getIntent().getStringExtra(QUESTIONNAIRE_NAME));
        // -1 is passed on when the caller gave no data set id; the string extras are copied as
        // they are, null if absent.
        lResultIntent.putExtra(DATA_SET_ID, getIntent().getIntExtra(DATA_SET_ID, -1));
        lResultIntent.putExtra(NOTES_TEXT, getSurveyNotesInput());
        // Callers receive result code 523, not RESULT_OK, so they must check for that value.
        setResult(523, lResultIntent);
        finish();
    }

    @Override
    protected int getFabDrawableId() {
        return -123;
    }
}
