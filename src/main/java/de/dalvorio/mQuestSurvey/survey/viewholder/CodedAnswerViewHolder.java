package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;

/**
 * Row of a coded answer, selectable as radio or checkbox through setCheckMarkDrawable.
 */
public class CodedAnswerViewHolder extends AbstractViewHolder implements View.OnClickListener {

    private final CheckedTextView singleChoiceItem;
    private View sectionSeparator;

    /**
     * base constructor
     *
     * @param itemView      the container view
     * @param eventListener for event notification
     */
    public CodedAnswerViewHolder(final View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
        singleChoiceItem = itemView.findViewById(R.id.qntype_coded_answer_item);
        // -1 is the colorInt 0xFFFFFFFF, the same value as Color.WHITE.
        itemView.setBackground(UI.Companion.getIt().rippleSelectorBackground(-1));
        itemView.setOnClickListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        itemView.setEnabled(enabled);
        singleChoiceItem.setEnabled(enabled);
        if(!enabled) {
            // Disabling replaces the ripple with a flat grey, and enabling builds a new ripple.
            itemView.setBackgroundColor(Color.LTGRAY);
        } else {
            itemView.setBackground(UI.Companion.getIt().rippleSelectorBackground(-1));
        }
    }

    public View getCodedAnswerSectionSeparator() {
        // Looked up lazily and cached. If the layout lacks the view, findViewById is repeated on
        // each call.
        if (sectionSeparator == null) {
            sectionSeparator = itemView.findViewById(R.id.qntype_answer_container_separator);
        }
        return sectionSeparator;
    }

    /**
     * Set the text of the choice item
     *
     * @param choiceText the text of the choice
     */
    public void setChoiceText(CharSequence choiceText) {
        singleChoiceItem.setText(choiceText);
    }

    /**
     * Sets the selection status of the choice item
     *
     * @param selected the new selection status
     */
    public void setChoiceSelected(boolean selected) {
        singleChoiceItem.setChecked(selected);
    }

    /**
     * sets the checkmark style of the CheckedTextView
     * @param useRadio TRUE - use a radio button as a checkMarkDrawable FALSE - use a checkbox
     */
    public void setCheckMarkDrawable(boolean useRadio){
        if(useRadio) {
            singleChoiceItem.setCheckMarkDrawable(UI.Companion.getIt().radioSelector(itemView.getContext()));
        } else {
            singleChoiceItem.setCheckMarkDrawable(UI.Companion.getIt().checkBoxSelector(itemView.getContext()));
        }
    }

    @Override
    public void onClick(View v) {
        // Always reports the CheckedTextView, not the clicked view, so the listener sees the same
        // view wherever the row is tapped.
        eventListener.onItemClicked(this.getAdapterPosition(), singleChoiceItem);
    }
}
