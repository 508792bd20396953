package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.RejectTaskCommand;

/**
 * The details of the task in the extra <code>task-id</code>: name, descriptions, questionnaire and the result counts of
 * the extra <code>project-infos</code>. A task that allows it can be rejected here; the start screen then reloads
 * (RESULT_OK).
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
