package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

/**
 * holder of an ImageView object
 */
public class ImageViewHolder extends AbstractViewHolder {
    private ImageView imageView;

    /**
     * base constructor
     *
     * @param itemView      the container view
     * @param eventListener for event notification
     */
    public ImageViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
        imageView = itemView.findViewById(R.id.survey_element_image_view);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        imageView.setPadding(left, top, right, bottom);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * @param imageBytes raw image data to get bounds (without full bitmap decoding)
     * @param context    context for getting screen width
     */
    public void setImageViewHeight(byte[] imageBytes, Context context) {
        // Width is taken from the screen, not the parent, so the image is assumed to span the
        // screen minus its margins.
        float screenWidth = Screen.getWidth(context);
        LinearLayout.LayoutParams imageViewLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // subtract left and right margin from the actual width
        float availableWidth = screenWidth - imageViewLayoutParams.leftMargin - imageViewLayoutParams.rightMargin;
        // using only bounds to determine the height accordingly
        imageViewLayoutParams.height = (int) BitmapUtils.getHeightAccordingToWidth(BitmapUtils.decodeBitmapBounds(imageBytes), availableWidth);
        // Assigning the mutated params again requests a new layout.
        imageView.setLayoutParams(imageViewLayoutParams);
    }

    /**
     * Events and padding are still handled. Only enabling does nothing.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Do Nothing, since the imageview cannot be enabled
    }
}
