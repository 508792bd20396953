/*
 * Feeds a ListView with tasks, showing for each a status image, its name, a short description and
 * a start button. setTasks stores the full array and a map of questionnaire infos, and rows look
 * the info up by task id. The description and the button state depend on that info, the task
 * status and taskBL.isTaskStartable. filterTasks narrows the visible tasks while keeping the full
 * array, and getTaskIds reports the ids of the visible tasks only. Font size is applied through
 * the superclass after each row is filled.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskListAdapter extends FontSizeAwareAdapter {

  private final LayoutInflater inflator;
  private final Context context;
  private final IMQuestTaskBL taskBL;

  /**
   * tasks is the visible list and allTasks the full one; both point to the same array until
   * filterTasks narrows tasks.
   */
  private IBTask[] tasks;
  private IBTask[] allTasks;
  private HashMap<String, QuestionnaireInfosTO> projectInfos;

  public TaskListAdapter(Context context, IMQuestTaskBL taskBL) {
    this.context = context;
    this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.taskBL = taskBL;
  }

  public void setTasks(IBTask[] tasks, HashMap<String, QuestionnaireInfosTO> infos) {
    this.allTasks = tasks;
    this.tasks = tasks;
    this.projectInfos = infos;
    notifyDataSetChanged();
  }

  public QuestionnaireInfosTO getProjectInfo(String qnnaireName) {
    // projectInfos is null until setTasks is called, so this must not run earlier.
    return projectInfos.get(qnnaireName);
  }

  @Override
  public boolean isEmpty() {
    return tasks == null || tasks.length == 0;
  }

  @Override
  public int getCount() {
    return tasks != null ? tasks.length : 0;
  }

  @Override
  public Object getItem(int position) {
    return tasks != null ? tasks[position] : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // create a new view if none is given by the system
    if (convertView == null) {
      // maxLines is set only when the row is created, because recycled rows keep it.
      convertView = inflator.inflate(R.layout.start_screen_task_list_item, null);
      ((TextView) convertView.findViewById(R.id.start_screen_task_item_taskShortDescription)).setMaxLines(MQuestConfiguration.startScreenTaskDescriptionLines);
      TaskViewHolder holder = new TaskViewHolder(convertView);
      convertView.setTag(holder);
    }

    TaskViewHolder holder = (TaskViewHolder) convertView.getTag();
    fillTaskViewHolder(holder, position);
    // Called after the texts are filled, so the configured font size covers every TextView in the
    // row.
    super.getView(position, convertView, parent);

    return convertView;
  }

  private void fillTaskViewHolder(TaskViewHolder holder, int position) {
    final IBTask task = tasks[position];
    int taskImageID = ResourceUtils.getImageResourceForTask(context, task);
    holder.getTaskStatusImageView().setImageResource(taskImageID);
    holder.getTaskNameTextView().setText(task.getName());
    // A missing info entry, or a questionnaire that is not available, gives the not-available
    // text. Otherwise status 5 uses the finished-task texts, status 7 the incomplete text, and any
    // other status the description parsed by ManagementController.
    final QuestionnaireInfosTO infoForTask = projectInfos.get(task.getId());
    String shortDescr;
    if (infoForTask != null && infoForTask.isQuestionnaireIsAvailable()) {
      if (task.getStatus() == 5) {
        shortDescr = getFinishedTaskShortDescription(infoForTask);
      } else if (task.getStatus() == 7) {
        shortDescr = I18NTexts.getI18NText("TASK_STATUS_INCOMPLETE_DESCRIPTION");
      } else {
        shortDescr = ManagementController.getInstance(context).getParsedShortDescription(
          task, infoForTask);
      }
    } else {
      shortDescr = I18NTexts.getI18NText("QUESTIONNAIRE_OF_TASK_NOT_AVAILABLE_ON_DEVICE");
    }
    holder.getTaskShortDescriptionTextView().setText(shortDescr);

    // The listener is rebound on each bind so that a recycled row starts its current task; context
    // must be an MQuestStart for the cast.
    holder.getStartQuestioningButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MQuestStart) context).startQuestioning(task, taskBL);
      }
    });

    // enable or disable the start button
    if (infoForTask != null && taskBL.isTaskStartable(task, infoForTask.isQuestionnaireIsAvailable())) {
      // Both branches set the image and the enabled state, because a recycled row may still carry
      // the other state.
      holder.getStartQuestioningButton().setImageResource(R.drawable.selector_start_questioning_from_task_list_button);
      holder.getStartQuestioningButton().setEnabled(true);
    } else {
      holder.getStartQuestioningButton().setEnabled(false);
      holder.getStartQuestioningButton().setImageResource(R.drawable.ic_cx_task_start_inactive);
    }
  }

  private String getFinishedTaskShortDescription(QuestionnaireInfosTO qnnaireInfo) {
    if (qnnaireInfo.isHasUnsynchronizedMediaResponses()) {
      return I18NTexts.getI18NText("FINISHED_TASK_SYNC_WITH_MEDIA_INFO_SHORT_DESCRIPTION");
    }
    return I18NTexts.getI18NText("FINISHED_TASK_SYNC_INFO_SHORT_DESCRIPTION");
  }


  /**
   * Child views are looked up on first access and cached, so a reused row searches its view tree
   * only once per view.
   */
  class TaskViewHolder {
    private View row;
    private ImageView taskStatusImageView;
    private TextView taskNameTextView;
    private TextView taskShortDescriptionTextView;
    private ImageButton startQuestioningButton;

    public TaskViewHolder(View row) {
      this.row = row;
    }

    public View getRowView() {
      return row;
    }

    public ImageView getTaskStatusImageView() {
      if (taskStatusImageView == null) {
        taskStatusImageView = (ImageView) row.findViewById(R.id.start_screen_task_item_taskStatus);
      }
      return taskStatusImageView;
    }

    public TextView getTaskNameTextView() {
      if (taskNameTextView == null) {
        taskNameTextView = (TextView) row.findViewById(R.id.start_screen_task_item_taskName);
      }
      return taskNameTextView;
    }

    public TextView getTaskShortDescriptionTextView() {
      if (taskShortDescriptionTextView == null) {
        taskShortDescriptionTextView = (TextView) row.findViewById(R.id.start_screen_task_item_taskShortDescription);
      }
      return taskShortDescriptionTextView;
    }

    public ImageButton getStartQuestioningButton() {
      if (startQuestioningButton == null) {
        startQuestioningButton = (ImageButton) row.findViewById(R.id.start_screen_task_item_startQuestioning);
      }
      return startQuestioningButton;
    }
  }

  /**
   * Gives the ids of the currently filtered tasks, not of all tasks, and an empty array before
   * setTasks.
   */
  public String[] getTaskIds() {
    if (this.tasks == null) {
      return new String[0];
    }

    List<String> taskIds = new ArrayList<>();
    for (IBTask task : this.tasks) {
      taskIds.add(task.getId());
    }

    return taskIds.toArray(new String[0]);
  }

  public void filterTasks(String searchKey) {
    // An empty key restores the full array; searchKey and allTasks must be non-null.
    if (searchKey.isEmpty()) {
      this.tasks = allTasks;
      notifyDataSetChanged();
      return;
    }

    List<IBTask> filteredTasks = new ArrayList<>();
    for (IBTask t : allTasks) {
      // Matching ignores case and checks the name or the short description, so key "sur" matches a
      // task named "Customer Survey". Short descriptions must be non-null.
      if (t.getName().toLowerCase().contains(searchKey.toLowerCase()) ||
        t.getShortDescription().toLowerCase().contains(searchKey.toLowerCase())) {
        filteredTasks.add(t);
      }
    }
    // allTasks is left unchanged, so each filter starts from the full list; "ab" then "a" widens
    // the result again.
    this.tasks = filteredTasks.toArray(new IBTask[0]);
    notifyDataSetChanged();
  }
}
