/*
 * Binds a slider row whose visible range can start at any minimum, while Android's SeekBar
 * progress always starts at zero. setRange stores the minimum and shifts the bar's maximum by it.
 * setValue and onProgressChanged convert between survey values and progress using that offset.
 * Only user-made changes reach the event listener, and starting a drag cancels any swipe action in
 * progress.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.SwipeTool;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;

public class SeekBarInputViewHolder
        extends AbstractViewHolder
        implements SeekBar.OnSeekBarChangeListener {

    private TextView labelForSeekBarValue;
    private TextView seekBarValue;
    private SeekBar seekBar;
    private TextView minValueText;
    private TextView maxValueText;

    /**
     * Offset between survey values and seek bar progress. It stays 0 until setRange is called, so
     * setRange must come before setValue.
     */
    private int minValue;

    public SeekBarInputViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);

        labelForSeekBarValue = (TextView) itemView.findViewById(R.id.seek_bar_label_for_value);
        labelForSeekBarValue.setText(I18NTexts.getI18NText("QUESTIONING_SCALE_LABEL"));

        seekBarValue = (TextView) itemView.findViewById(R.id.seek_bar_value_text_view);

        seekBar = (SeekBar) itemView.findViewById(R.id.seek_bar_input);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgressTintList(UI.Companion.getIt().simpleColorStateListPrimary());
        seekBar.setThumbTintList(UI.Companion.getIt().simpleColorStateListPrimary());

        minValueText = (TextView) itemView.findViewById(R.id.seek_bar_min_text_view);
        maxValueText = (TextView) itemView.findViewById(R.id.seek_bar_max_text_view);
    }

    public void setRange(int min, int max) {
        minValue = min;
        minValueText.setText(String.valueOf(min));
        maxValueText.setText(String.valueOf(max));

        // Range is relative to min, the seek bar progress starts at 0
        int range = max - min;
        // With min 1 and max 10 the bar gets max 9.
        seekBar.setMax(range);
    }

    public void setValue(int value) {
        // See comment in `setRange`, seek bar always starts at 0
        int progress = value - minValue;
        // For min 1, value 4 becomes progress 3; the label shows the survey value, not the
        // progress.
        seekBar.setProgress(progress);
        seekBarValue.setText(String.valueOf(value));
    }

    @Override
    public void setEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as those from setValue, are ignored so they are not reported
        // back to the listener.
        if (!fromUser) {
            return;
        }
        // See comment in `setRange`, seek bar always starts at 0
        int adjustedProgress = progress + minValue;
        // Progress 5 with min 1 is reported as 6.
        eventListener.onProgressChanged(getAdapterPosition(), seekBar, adjustedProgress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        SwipeTool.Companion.getInstance().cancelSwipeAction();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        eventListener.onStopTrackingTouch(getAdapterPosition(), seekBar);
    }
}
