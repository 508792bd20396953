/*
 * Lets the user enter a ride number, or a ride name when the questionnaire enables search by name,
 * and turns it into a numeric ride id before counting starts. onCreate reads the task id, result
 * id and training flag from the intent and looks up the task's questionnaire; addTextField and
 * onMQuestCreate then build the input field, navigation bar and title. The hardware enter key, the
 * soft keyboard done action and the OK button all lead to onOkSubmit. If the id was already used
 * outside training mode, a choice dialog appears and its selection becomes the start flag;
 * otherwise the ride is started with flag 0. showCountCategorySelectionOrStartRide opens
 * CountCategorySelectActivity when more than one category is available, else starts the ride
 * directly, and then finishes this activity.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.HTMLTextComponent;

import java.util.Vector;

/**
 * Activity showing the number pad for entering a ride id
 *
 */
public class RideNumberActivity extends AbstractMQuestBaseActivity {
	
	/**
	 * Intent extra keys: TASK_ID_KEY, RESULT_ID_KEY and TRAINING_MODE are read in onCreate, and
	 * fillWithExtras writes these plus RIDE_ID_KEY and RIDE_START_FLAG_VALUE for the category
	 * selection activity.
	 */
	public static final String TASK_ID_KEY = "taskId";

	public static final String RESULT_ID_KEY = "resultId";
	
    public static final String RIDE_ID_KEY = "rideId";
    
    public static final String RIDE_START_FLAG_VALUE = "flagValue";
    
    public static final String TRAINING_MODE = "trainingMode";
    
    private EditText textField;
	
    private LinearLayout rideUsedChoicesList;
	
	/**
	 * Set by onOkSubmit before any start command runs; INVALID_RIDENUMBER (-1) marks input that
	 * could not be parsed.
	 */
	private long rideId;
	
	private String taskId;
	/**
	 * Questionnaire identifier of the task, used for every questionnaire lookup and ride check.
	 */
	private String qnnaire;
	
	private int resultId;
	
	/**
	 * Index of the chosen row in the already-used dialog; -1 means nothing chosen. It survives
	 * re-showing the dialog, so an earlier choice is checked again.
	 */
	private int rideUsedSelectedIdx = -1;
	
	private boolean trainingMode;
	
	/**
	 * A ride number can't be smaller than 0
	 * and therefore a negative ride number is invalid
	 */
	private static final int INVALID_RIDENUMBER = -1;

	/**
	 * Set after the first keyboard submit; once true, later enter or done events are consumed
	 * without calling onOkSubmit again.
	 */
	protected boolean isIMEEventHandled;

    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	     // The launching intent must carry extras with a task id, because getExtras() is
	     // dereferenced directly.
	     taskId = getIntent().getExtras().getString(TASK_ID_KEY);
	     qnnaire = MQuest.getInstance(this).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId).getQuestionnaire();
	     
	     // A missing result id defaults to -1 and is passed on unchanged.
	     resultId = getIntent().getExtras().getInt(RESULT_ID_KEY, -1);
	     trainingMode = getIntent().getExtras().getBoolean(TRAINING_MODE, false);
	     
	     // The layout must be set before addTextField, which looks up the answer container inside
	     // it.
	     setContentView(R.layout.mquest_traffic_legacy_layout);
	     addTextField();
	     super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reads the questionnaire property traffic_search_ride_by_name_enabled, default false, and
	 * reloads the questionnaire on every call. The result picks input mode, title and lookup path.
	 */
	private boolean isSearchForRideNameEnabled() {
		IBQuestionnaire currentQnnaire = MQuest.getInstance(this).getBaseFactory().getQnnaireDAO()
				.getQuestionnaire(qnnaire, null);
        ElementPropertiesReader questionnairePropertiesReader = new ElementPropertiesReader(currentQnnaire.getElementproperties());
        return questionnairePropertiesReader.getElementProperty("traffic_search_ride_by_name_enabled", false);
	}

    /**
	 * add the text input dialogue
	 */
	private void addTextField() {
		// create view
		textField = new EditText(this);
		
		textField.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) textField.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		//only allow numbers
		// Allow all characters on hardware keyboard
		if(!isSearchForRideNameEnabled())
		{
			// Number mode: DigitsKeyListener(false, false) accepts only the digits 0-9, with no
			// sign or decimal point. Name mode keeps the default input so any text can be typed.
			textField.setInputType(InputType.TYPE_CLASS_PHONE);
			textField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			textField.setKeyListener(new DigitsKeyListener(false, false));
		}
		textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware enter key arrives with a non-null event, while the soft keyboard
				// reports IME_ACTION_DONE in actionId. Both are handled the same way and consumed.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if(!isIMEEventHandled)
				    {
					   onOkSubmit();
					   isIMEEventHandled = true;
				    }
				    return true;
				} else if(actionId == EditorInfo.IME_ACTION_DONE) {
					if(!isIMEEventHandled)
				    {
					   onOkSubmit();
					   isIMEEventHandled = true;
				    }
					return true;
				}
				// Other editor actions are left to the default handling.
				return false;
			}
		});
		
		LinearLayout answerElementContainer = (LinearLayout) findViewById(R.id.qntype_choice_answer_container);
		answerElementContainer.addView(textField);
	}
	
	@Override
	protected void onMQuestCreate() {
		initNavigationBar();
		String title = null;
		
		// The title text depends on the mode: ride number label or ride name label.
		if(!isSearchForRideNameEnabled())
		{
		
		title = I18NTexts.getI18NText("TRAFFIC_RIDENUMBER_LABEL");
		} else {
			title = I18NTexts.getI18NText("TRAFFIC_RIDENAME_LABEL");
		}
		
		// sets the question title, view was initialized before
		new HTMLTextComponent(this, QuestioningController.getInstance())
				.initializeTrafficTextHtmlComponent(title, findViewById(R.id.qntype_question_text));
	}
	
	private void initNavigationBar() {
		// Hides the questionnaire's own navigation bar and shows the questioning bar, with back
		// leading to onBackPressed and next to onOkSubmit.
		findViewById(R.id.qntype_navigationbar).setVisibility(View.GONE);
		View navBar = findViewById(R.id.mquest_questioning_navigation_bar);
		navBar.setVisibility(View.VISIBLE);
		ImageView backButton = (ImageView) navBar.findViewById(R.id.questioning_navigation_bar_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_button_navigation_bar_back));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ImageView okButton = (ImageView) navBar.findViewById(R.id.questioning_navigation_bar_right_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_button_navigation_bar_next));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkSubmit();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back returns to the start screen through ShowStartCommando and closes this activity.
		showWaitscreen("");
		(new ShowStartCommando(this)).startCommand();
		finish();
	}
    
	/**
	 * Handler for OK key event
	 */
	protected void onOkSubmit() {
		showWaitscreen("");
		String name = textField.getText().toString();
		
		// Remembers the mode so the not-found case can show either the yes/no dialog (number) or
		// the no-ride-name dialog (name).
		boolean searchNumber = true;
		if(isSearchForRideNameEnabled()){
			searchNumber = false;
			// A null result means no ride has this name. Otherwise only the first match is used,
			// and its ride id string is parsed into rideId.
			IAclBaseObject[] baseObjects = RideBL.getInstance().getRideByName(taskId,qnnaire, name);
			if(baseObjects != null){
				SLRideObject rideObject = (SLRideObject) baseObjects[0];
				String ride = rideObject.getRide().getRideId();
				rideId = textToID(ride);
			} else {
				displayNoRidenameDialog();
				return;
			}
		} else {
			// For example "0042" gives 42. An empty field, or "99999999999999999999" (beyond the
			// long range), gives -1 and shows the no-ride-number dialog.
			rideId = textToID(name);
			if(rideId < 0){
				DialogFactory.displayOkDialog(
						this,
						I18NTexts.getI18NText("NO_RIDENUMBER_TITLE"),
						I18NTexts.getI18NText("NO_RIDENUMBER_MSG"),
						2, null);
				return;
			}
		}
		
		// check whether searching for a ride that has already been entered before
		if (!trainingMode && RideBL.getInstance().isRideIDAlreadyUsed(qnnaire, rideId)) {
			showStatusChangeDialog();
		} else {
			// For an unknown id in number mode, the yes/no dialog's yes still runs the normal
			// start command with flag 0. In name mode it shows the no-ride-name dialog instead.
			final boolean rideExists = RideBL.getInstance().rideExists(taskId, qnnaire, rideId);
			if (rideExists) {
				getStartRideCommand().startCommand();
			} else {
				if(searchNumber){
					DialogFactory.displayYesOrNoDialog(this, 
							I18NTexts.getI18NText("TRAFFIC_RIDE_NOT_FOUND_TITLE"), 
							I18NTexts.getI18NText("TRAFFIC_RIDE_NOT_FOUND_MSG"), 
							3, 
							getStartRideCommand(), 
							null);
				}else {
					displayNoRidenameDialog();
				} 
			}
		}
	}
	
	private void displayNoRidenameDialog(){
		DialogFactory.displayOkDialog(
				this,
				I18NTexts.getI18NText("NO_RIDENAME_TITLE"),
				I18NTexts.getI18NText("NO_RIDENAME_MSG"),
				2, null);
	}
	
	/**
	 * Generates a start ride command
	 */
	private AbstractMQuestCommand getStartRideCommand() {
		// Starts with flag 0, which marks a normal start; the already-used dialog passes 1 or
		// higher.
		return new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				showCountCategorySelectionOrStartRide(0);
			}
		};
	}

	/**
	 * showing dialog if counting already occurred for entered ride id.
	 * A choice selected before stays checked when the dialog is shown again.
	 */
	private void showStatusChangeDialog() {
		
		LayoutInflater inflater = getLayoutInflater();
		// Builds one checkable row for each newline-separated entry of the
		// TRAFFIC_RIDENUMBER_USED_CHOICES text, in that order, so a row's position is its choice
		// index.
		RelativeLayout dialogContent = (RelativeLayout) inflater.inflate(R.layout.traffic_ridenumber_used_dialog, null);
		
		TextView usedText = (TextView) dialogContent.findViewById(R.id.ride_used_text);
		usedText.setText(I18NTexts.getI18NText("TRAFFIC_RIDENUMBER_USED_TEXT"));
		Vector rideUsedChoices = StringUtil.string2Vector(
			I18NTexts.getI18NText("TRAFFIC_RIDENUMBER_USED_CHOICES"),
			'\n');
		
		rideUsedChoicesList = (LinearLayout) dialogContent.findViewById(R.id.ride_used_list);
		
		for(int i = 0; i < rideUsedChoices.size(); i++){
			
			View currentChoice = getLayoutInflater().inflate(R.layout.traffic_ridenumber_used_dialog_item, null);
			
			CheckedTextView itemText =  (CheckedTextView) currentChoice.findViewById(R.id.ride_used_item_text);
			itemText.setText((String) rideUsedChoices.get(i));
			
			if(i == rideUsedSelectedIdx) {
				itemText.setChecked(true);
			}
			
			currentChoice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listItemClicked(v);
				}
				
			});
			
			rideUsedChoicesList.addView(currentChoice);
		}
		

		
		// OK runs getStatusChangeOKCommand, which reads rideUsedSelectedIdx as set by
		// listItemClicked.
		DialogFactory.displayDialogWithView(this, I18NTexts
				.getI18NText("TRAFFIC_RIDENUMBER_USED_TITLE"),
				3, dialogContent,
				this.getStatusChangeOKCommand(),
				null);
	}

	/**
	 * Acts like a radio group: clicking an unchecked row checks it, unchecks all others and stores
	 * its index. Clicking the checked row changes nothing, so a choice cannot be cleared.
	 */
	protected void listItemClicked(View v) {
		CheckedTextView clickedView = (CheckedTextView) v.findViewById(R.id.ride_used_item_text);

		if(!clickedView.isChecked()) {
			
			for(int i = 0; i < rideUsedChoicesList.getChildCount(); i++){
				
				CheckedTextView currentView = (CheckedTextView) rideUsedChoicesList.getChildAt(i).findViewById(R.id.ride_used_item_text);
				
				if(currentView.equals(clickedView)) {
					currentView.setChecked(true);
					rideUsedSelectedIdx = i;
				} else {
					currentView.setChecked(false);
				}
			}
		}
	}

	/** 
	 * Generates an OK status change for show status 
	 */ 
	private AbstractMQuestCommand getStatusChangeOKCommand() { 
		return new AbstractMQuestCommand(this) { 
			public void runCmd() { 
				// With no row chosen, the wait screen is stopped and nothing is started.
				if (rideUsedSelectedIdx < 0) { 
					stopWaitScreen();
					return;
				}
				// The flag is the choice's 1-based position, for example the second row (index 1)
				// gives flag 2, which keeps 0 free for a normal start.
				final int chosenScenario = rideUsedSelectedIdx + 1;
				
				showCountCategorySelectionOrStartRide(chosenScenario);
			} 
		}; 		
	}

	
	/**
	 * if name is not numeric, return INVALID_RIDENUMBER
	 * @param name
	 * @return id calculated from string or invalid number, if inpute string is not an integer
	 */
	private long textToID(String name) {
		// Parses the whole string as a signed decimal long and returns INVALID_RIDENUMBER for
		// anything Long.parseLong rejects.
		try {
			return Long.parseLong(name);
		} catch (NumberFormatException e) {
			return INVALID_RIDENUMBER;
		}

	}
	
	private void showCountCategorySelectionOrStartRide(int FlagValue) {
		IBQuestionnaire currentQnnaire = MQuest.getInstance(this).getBaseFactory().getQnnaireDAO()
				.getQuestionnaire(qnnaire, null);
		// Categories are re-initialized from the questionnaire on every start, before they are
		// counted.
		CountConfig.instance().initializeCategories(currentQnnaire);
		
		CountConfig.Category[] availableCategories = CountConfig.instance().getCategories(true);
		// Only more than one category opens the selection activity. Zero or one category goes
		// straight to CountController.startNewRide.
		if (availableCategories.length > 1) {
			// there is more than one category -> let the user select a category 
			Intent categoryIntent = new Intent(this, CountCategorySelectActivity.class);
			fillWithExtras(categoryIntent, 201, qnnaire, resultId, rideId, FlagValue, trainingMode);
			startActivity(categoryIntent);
		} else {
			// there is only one counting category displayed -> start ride
			CountController.getInstance(this).startNewRide(this, taskId, rideId, resultId, FlagValue, trainingMode, new boolean[] {true});
		}
		// Runs after either branch, so this activity is always closed once a start is triggered.
		finish();
	}
	
	/**
	 * Writes the extras read by the category selection activity. The task id comes from the field,
	 * not from a parameter, and intentExtraValue is stored under "cntCatExtraIntent" as given.
	 */
	private void fillWithExtras(Intent startActivityIntent, int intentExtraValue, String qnnaire, int resultId, long rideId2, int FlagValue, boolean trainingMode) {
		startActivityIntent.putExtra("cntCatExtraIntent", intentExtraValue);
		startActivityIntent.putExtra(TASK_ID_KEY, taskId);
		startActivityIntent.putExtra(RESULT_ID_KEY, resultId);
		startActivityIntent.putExtra(RIDE_ID_KEY, rideId2);
		startActivityIntent.putExtra(RIDE_START_FLAG_VALUE, FlagValue);
		startActivityIntent.putExtra(TRAINING_MODE, trainingMode);
	}

}
