/*
 * Edits the free-text comment of the count at one stop and saves it through CountController. The
 * constructor fetches that stop's count. runCmd builds and shows the dialog on the UI thread,
 * prefilled with the current comment, and the dialog's OK command stores the edited text and then
 * notifies the listener.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ShowAddCommentDialogCommand extends AbstractMQuestCommand {
	private CountController controller;
	private ICount count;
	private OnAddCommentDialogCompletes listener;
	private int stopIdx;
	private EditText commentTextField;

	public interface OnAddCommentDialogCompletes {
		public void onAddCommentDialogCompletes();
	}
	
	public ShowAddCommentDialogCommand(Activity activity, final int stopIdx, final OnAddCommentDialogCompletes listener) {
		super(activity);
		this.stopIdx = stopIdx;
		controller = CountController.getInstance(activity);
		// The count is taken once here, so the dialog shows the comment and stop name as they were
		// at construction.
		count = controller.getCount(stopIdx);
		this.listener = listener;
	}
	
	@Override
	public void runCmd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				View view = initCommentDialog();
				DialogFactory.displayDialogWithView(
						activity, 
						getDialogTitle(), 
						6,
						view, 
						getUpdateCommentCommand(), 
						null, true);
			}
		});
	}

	private String getDialogTitle() {
		String countIdx = Integer.toString(stopIdx);
		String stopName = count.getStopName();
		if(stopName == null)
			stopName = "";
		// For example, stop index 3 with no stop name gives the comment label, a line break, then
		// "3 ".
		return I18NTexts.getI18NText("TRAFFIC_COUNT_COMMENT_LABEL")+"\n"+countIdx+" "+stopName;
	}
	
	private AbstractMQuestCommand getUpdateCommentCommand() {
		return new AbstractMQuestCommand(activity) {
			public void runCmd() {
				// commentTextField is assigned in initCommentDialog, which runs before the dialog
				// and its OK command exist.
				controller.storeCommentOfCount(stopIdx, commentTextField.getText().toString());
				listener.onAddCommentDialogCompletes();
			}
		};
	}

	private View initCommentDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		RelativeLayout dialogLayout =
			(RelativeLayout) inflater.inflate(R.layout.traffic_count_comment_dialog, null);
		
		String comment = count.getComment();
		if(comment == null)
			comment = "";
		commentTextField = (EditText) dialogLayout.findViewById(R.id.comment_text);
		commentTextField.setText(comment);
		
		return dialogLayout;
	}
}
