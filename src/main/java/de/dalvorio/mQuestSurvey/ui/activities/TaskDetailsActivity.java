package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DeleteResultsCommando;
import de.dalvorio.mQuestSurvey.ui.commands.RejectTaskCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ResetLocalCounterCommand;

import java.util.Arrays;

/**
 * The details of the task in the extra <code>task-id</code>: name, descriptions, questionnaire and the result counts of
 * the extra <code>project-infos</code>. A task that allows it can be rejected here; the start screen then reloads
 * (RESULT_OK). The task's results can be deleted and its local counter reset, where the start screen commands
 * (<code>regular_cmds_list</code>) offer "deleteresults" and "localcounterreset".
 */
public class TaskDetailsActivity extends AbstractAppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub stub = findViewById(R.id.mq_root_stub);
		stub.setLayoutResource(R.layout.mq_task_details);
		stub.inflate();
		final String taskId = getIntent().getStringExtra("task-id");
		IBTask task = MQuest.getInstance(this).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
		if (task == null) {
			finish();
			return;
		}
		setTitle(task.getName());
		StringBuilder details = new StringBuilder();
		appendLine(details, task.getShortDescription());
		appendLine(details, task.getDetailDescription());
		appendLine(details, task.getQuestionnaire());
		QuestionnaireInfosTO infos = (QuestionnaireInfosTO) getIntent().getSerializableExtra("project-infos");
		if (infos != null) {
			appendLine(details, infos.toString(task.getId(), task.getQuestionnaire()).replace(" | ", "\n"));
		}
		((TextView) findViewById(R.id.mq_task_details_text)).setText(details.toString());

		Button reject = findViewById(R.id.mq_task_details_reject);
		reject.setText(I18NTexts.getI18NText("TASK_DETAIL_REJECT_TASK_COMMAND_LABEL"));
		reject.setVisibility(task.isRejectAbortEnabled() ? View.VISIBLE : View.GONE);
		reject.setOnClickListener(v -> {
			RejectTaskCommand command = new RejectTaskCommand(this, taskId);
			command.setConfirmCommand(new AbstractMQuestCommand(this) {
				@Override
				public void runCmd() {
					runOnUiThread(() -> {
						setResult(RESULT_OK);
						finish();
					});
				}
			});
			command.startCommand();
		});
		offer(R.id.mq_task_details_delete_results, "CHOICE_DIALOG_DELETE_RESULTS_TITLE",
				new DeleteResultsCommando(this, taskId, task.getName()));
		offer(R.id.mq_task_details_reset_counter, "START_SCREEN_RESET_LOCAL_COUNTER_DIALOG_TITLE",
				new ResetLocalCounterCommand(this, taskId));
	}

	/**
	 * Shows the button of a command the start screen commands offer; a click starts it, password protected where
	 * configured, and the start screen reloads on return.
	 */
	private void offer(int buttonId, String labelKey, AbstractMQuestCommand command) {
		Button button = findViewById(buttonId);
		button.setText(I18NTexts.getI18NText(labelKey));
		boolean offered = MQuestConfiguration.regCmds != null
				&& Arrays.asList(MQuestConfiguration.regCmds.split(";")).contains(command.getCommandId());
		button.setVisibility(offered ? View.VISIBLE : View.GONE);
		button.setOnClickListener(v -> {
			setResult(RESULT_OK);
			startPwProtected(command, true);
		});
	}

	private static void appendLine(StringBuilder details, String line) {
		if (line != null && !line.isEmpty()) {
			details.append(line).append('\n');
		}
	}

	@Override
	protected int getFabDrawableId() {
		return NO_FAB;
	}
}
