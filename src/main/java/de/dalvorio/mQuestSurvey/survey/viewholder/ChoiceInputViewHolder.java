package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;

/**
 * One answer row of a choice question. The check mark style is fixed at construction.
 */
public class ChoiceInputViewHolder extends AbstractViewHolder implements View.OnClickListener {

    private CheckedTextView choiceItem;
    private View choiceItemContainer;

    /**
     * base constructor
     *
     * @param itemView      the container view
     * @param eventListener for event notification
     */
    public ChoiceInputViewHolder(View itemView, ViewHolderEventListener eventListener, int qnType) {
        super(itemView, eventListener);
        choiceItem = itemView.findViewById(R.id.choice_input_checked_text);

        // 401: single choice, shown with a radio button
        if(qnType == 401) {
            // Any other qnType gets a checkbox.
            choiceItem.setCheckMarkDrawable(UI.Companion.getIt().radioSelector(itemView.getContext()));
        } else {
            choiceItem.setCheckMarkDrawable(UI.Companion.getIt().checkBoxSelector(itemView.getContext()));
        }

        // Clicks are taken on the whole item, while enabling and the background apply to the inner
        // container.
        itemView.setOnClickListener(this);
        choiceItemContainer = itemView.findViewById(R.id.choice_input_container);
    }

    @Override
    public void setEnabled(boolean enabled) {
        choiceItemContainer.setEnabled(enabled);
        choiceItem.setEnabled(enabled);

        if (!enabled) {
            // Disabling replaces any colour set by setBackground(String), and enabling restores
            // the ripple, not that colour.
            choiceItemContainer.setBackgroundColor(Color.LTGRAY);
        } else {
            choiceItemContainer.setBackground(UI.Companion.getIt().rippleSelectorBackground(Color.WHITE));
        }

    }

    /**
     * sets the passed color as background color of the item, or the default ripple background
     * if no color is given
     *
     * @param color background color to be set
     */
    public void setBackground(String color) {
        // Any colour that parses to Color.TRANSPARENT (0), and the fallback itself, both select
        // the ripple.
        int background = MQuest2D.parseColor(color, Color.TRANSPARENT);
        if (background != Color.TRANSPARENT) {
            choiceItemContainer.setBackgroundColor(background);
        } else {
            choiceItemContainer.setBackground(UI.Companion.getIt().rippleSelectorBackground(Color.WHITE));
        }
    }

    /**
     * Set the text of the choice item
     *
     * @param choiceText the text of the choice
     */
    public void setChoiceText(CharSequence choiceText) {
        this.choiceItem.setText(choiceText);
    }

    /**
     * Set the selection state of the choice item
     *
     * @param checked the selection state (true=selected)
     */
    public void setChecked(boolean checked) {
        this.choiceItem.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(this.getAdapterPosition(), v);
    }
}
