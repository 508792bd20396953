package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

/**
 * Row of the chapter navigation list, with text, an optional status icon and an image. The whole
 * row reacts to clicks and long clicks.
 */
public class ChapterNavigationViewHolder extends AbstractViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Refers to the same view as the inherited itemView.
     */
    private View itemView;

    private CheckedTextView chapterNavigationText;
    private ImageView chapterStatusIconImage;

    private ImageView chapterNavigationImage;

    /**
     * Unlike the base class sentinel of -42, 0 means "no icon" here. Android resource ids are
     * never 0.
     */
    private static final int NO_ICON = 0;

    public ChapterNavigationViewHolder(View itemView, ViewHolderEventListener listener) {

        super(itemView, listener);

        this.itemView = itemView;

        this.chapterNavigationText = itemView.findViewById(R.id.choice_input_checked_text);
        this.chapterStatusIconImage = itemView.findViewById(R.id.questioning_chapter_status_icon);
        this.chapterNavigationImage = itemView.findViewById(R.id.chapter_navigation_image);

        this.itemView.setOnClickListener(this);
        this.itemView.setOnLongClickListener(this);

        // Default white ripple. setItemBackgroundColor replaces it with a flat colour.
        this.itemView.setBackground(UI.Companion.getIt().rippleSelectorBackground(Color.WHITE));

    }

    /**
     * Width and height get the same pixel value, so the image is always square.
     */
    public void setImageSize(float dpSize){
        int height = (int) Screen.dpToPixel(dpSize, itemView.getContext());

        this.chapterNavigationImage.getLayoutParams().height = height;
        this.chapterNavigationImage.getLayoutParams().width = height;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.itemView.setEnabled(enabled);
    }

    /**
     * Set the text for the chapter navigation view holder.
     *
     * @param chapterName the name of the chapter
     */
    public void setText(CharSequence chapterName) {
        this.chapterNavigationText.setText(chapterName);
    }

    /**
     * Set the text color for the chapter navigation view holder.
     *
     * @param color the color as colorInt
     */
    public void setTextColor(int color) {
        this.chapterNavigationText.setTextColor(color);
    }

    /**
     * Set the text color for the chapter navigation view holder.
     *
     * @param color a String specifying a color, or null if no color set
     */
    public void setTextColor(String color) {
        if(color != null) {
            // Expects a decimal colorInt string. For example, "-16777216" is 0xFF000000, opaque
            // black. "#000000" or "" throw NumberFormatException.
            setTextColor(Integer.parseInt(color));
        }
    }

    /**
     * Set the background color for the chapter navigation view holder.
     *
     * @param color the color as colorInt
     */
    public void setItemBackgroundColor(int color) {
        this.itemView.setBackgroundColor(color);
    }

    /**
     * Set the background color for the chapter navigation view holder.
     *
     * @param color a String specifying a color, or null if no color set
     */
    public void setItemBackgroundColor(String color) {
        if(color != null) {
            setItemBackgroundColor(Integer.parseInt(color));
        }
    }

    public void setStatusIcon(int drawable) {

        // GONE rather than INVISIBLE, so the row collapses the icon space.
        if(drawable == NO_ICON) {
            this.chapterStatusIconImage.setVisibility(View.GONE);
            return;
        }

        this.chapterStatusIconImage.setVisibility(View.VISIBLE);
        this.chapterStatusIconImage.setImageResource(drawable);
    }

    /**
     * Visibility is not changed here, so after setStatusIcon(NO_ICON) this bitmap stays hidden.
     */
    public void setCustomStatusIcon(Bitmap bitmap) {
        this.chapterStatusIconImage.setImageBitmap(bitmap);
    }


    public void setChapterNavigationImage(int drawable) {

        // ignore if icon id is NO_ICON
        if(drawable == NO_ICON) {
            // The previous image stays, so a recycled row keeps its old image.
            return;
        }

        StateListDrawable icon1 = UI.Companion.getIt().buttonSelector(itemView.getContext(), drawable);
        this.chapterNavigationImage.setImageDrawable(icon1);
    }


    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(this.getAdapterPosition(), v);
    }

    @Override
    public boolean onLongClick(View v) {
        // The listener's result decides whether the long click is consumed.
        return eventListener.onItemLongClicked(this.getAdapterPosition(), v);
    }
}
