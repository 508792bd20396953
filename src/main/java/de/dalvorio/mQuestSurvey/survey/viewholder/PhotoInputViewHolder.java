/*
 * Binds a photo-input row with a camera button and a gallery-picker button. Both have a left icon
 * and report clicks, with the adapter position, to the shared event listener. Two independent
 * settings shape the row: setState picks the localized labels (take versus add a photo), and
 * setImageSource picks which buttons are visible and how wide they are. The constructor starts in
 * TAKE_PHOTO with the camera source.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

public class PhotoInputViewHolder
        extends AbstractViewHolder
        implements View.OnClickListener {

    private final Button recordButton;
    private final Button pickerButton;

    private PhotoInputState state;

    public PhotoInputViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);

        recordButton = (Button) itemView.findViewById(R.id.camera_record_button);
        recordButton.setOnClickListener(this);
        super.setupButtonWithLeftIcon(recordButton, R.drawable.outline_photo_camera_32);

        pickerButton = (Button) itemView.findViewById(R.id.gallery_picker_button);
        pickerButton.setOnClickListener(this);
        super.setupButtonWithLeftIcon(pickerButton, R.drawable.outline_photo_32);

        // Sets the initial labels; nothing else gives the buttons any text before the caller's
        // first setState call.
        setState(PhotoInputState.TAKE_PHOTO);
        setImageSource(ImageSource.CAMERA);
    }

    public void setState(PhotoInputState state) {
        this.state = state;

        updateRecordButtonText();
        updatePickerButtonText();
    }

    /**
     * The two leading spaces sit between the left icon and the label. TAKE_PHOTO uses the take
     * text and every other state uses the add text.
     */
    private void updateRecordButtonText() {
        recordButton.setText("  " + I18NTexts.getI18NText(
                state == PhotoInputState.TAKE_PHOTO ? "MEDIA_TAKE_IMAGE" : "MEDIA_ADD_IMAGE"));
    }

    private void updatePickerButtonText() {
        pickerButton.setText("  " + I18NTexts.getI18NText(
                state == PhotoInputState.TAKE_PHOTO ? "MEDIA_PICK_IMAGE" : "MEDIA_PICK_IMAGE"));
    }

    @Override
    public void setEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        pickerButton.setEnabled(enabled);
    }

    /**
     * Sets both buttons alike and ignores the image source, so VISIBLE here also shows the picker
     * in CAMERA mode until setImageSource runs again.
     */
    public void setVisibility(int visibility) {
        recordButton.setVisibility(visibility);
        pickerButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(getAdapterPosition(), v);
    }

    /**
     * A lone button is sized to half the screen width in pixels, for example 540 px on a 1080 px
     * wide screen. With BOTH, each button gets weight 1.0, so the two share the row by equal
     * weight.
     */
    public void setImageSource(ImageSource source) {
        float screenWidth05 = 0.5f * Screen.getWidth(itemView.getContext());
        switch (source) {
            case BOTH:
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                pickerButton.setVisibility(View.VISIBLE);
                pickerButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                break;
            case PICKER:
                recordButton.setVisibility(View.GONE);
                pickerButton.setVisibility(View.VISIBLE);
                pickerButton.setLayoutParams(new LinearLayout.LayoutParams((int)screenWidth05, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case CAMERA:
            default:
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setLayoutParams(new LinearLayout.LayoutParams((int)screenWidth05, ViewGroup.LayoutParams.WRAP_CONTENT));
                pickerButton.setVisibility(View.GONE);
                break;
        }
    }

    public enum PhotoInputState {
        TAKE_PHOTO,
        ADD_PHOTO
    }

    public enum ImageSource {
        CAMERA,
        PICKER,
        BOTH
    }
}
