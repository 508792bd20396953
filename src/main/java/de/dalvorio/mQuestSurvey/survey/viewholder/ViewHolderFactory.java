/*
 * Builds the row holders for the survey list from an integer view type in two steps:
 * viewResourceForViewType picks the layout to inflate, then newViewHolder wraps the inflated view
 * in the matching holder class. Both switches are keyed on the same codes. Unknown codes fall to
 * R.layout.empty and EmptyViewHolder in the default branches, so no code throws here. SurveyAccess
 * goes only to holders whose constructors take it, and font customization runs last over the whole
 * inflated view.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

public class ViewHolderFactory {

    /**
     * Example: type 708 inflates survey_element_video_input and yields a VideoInputViewHolder,
     * whose constructor looks up record_button, play_button and delete_button in that layout.
     */
    public static AbstractViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType, @NonNull ViewHolderEventListener eventListener, @NonNull SurveyAccess surveyAccess) {
        int resource = viewResourceForViewType(viewType);
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // parameters without adding it, leaving attachment to the caller.
        View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        AbstractViewHolder result = newViewHolder(v, viewType, eventListener, surveyAccess);
        // Fonts are applied after the holder constructor ran, so they act on views as the
        // constructor left them, e.g. the button texts set by VideoInputViewHolder.
        FontUtils.applyFontCustomization(v);
        return result;
    }

    /**
     * Each code maps to one layout, and some codes share one, e.g. 201 and 301 both inflate
     * survey_element_user_input. A code added here must also be added to newViewHolder, and the
     * reverse, because holders such as UserInputViewHolder look up child views by id in the layout
     * they are given.
     */
    private static int viewResourceForViewType(int viewType) {
        switch (viewType) {
            case 701:
                return R.layout.survey_element_media_info;

            case 702:
                return R.layout.survey_element_media_audio;

            case 403:
                return R.layout.survey_element_mcms_header;

            case 402:
                return R.layout.survey_element_imap;

            case 204:
                return R.layout.survey_element_open_map;

            case 9001:
                return R.layout.survey_element_separator;

            case 202:
                return R.layout.survey_element_optical_code;

            case 203:
                return R.layout.survey_element_aztec_scan;

            case 401:
                return R.layout.survey_element_single_choice;

            case 501:
                return R.layout.survey_element_multi_choice;

            case 703:
                return R.layout.survey_element_camera_input;

            case 704:
                return R.layout.survey_element_photo_preview;

            case 705:
                return R.layout.survey_element_photo_preview_with_drawing;

            case 9002:
                return R.layout.survey_element_image;

            case 104:
                return R.layout.survey_element_composite_validation;

            case 201:
            case 301:
                return R.layout.survey_element_user_input ;

            case 801:
                return R.layout.survey_element_drag_and_drop;

            case 302:
                return R.layout.survey_element_seek_bar_input;

            case 303:
                return R.layout.survey_element_date_picker;

            case 304:
                return R.layout.survey_element_time_picker;

            case 706:
                return R.layout.survey_element_note;

            case 707:
                return R.layout.survey_element_clear_note;

            case 708:
                return R.layout.survey_element_video_input;

            case 709:
                return R.layout.survey_element_file_input;

            case 710:
                return R.layout.survey_element_gps_input;

            case 711:
                return R.layout.survey_element_general_nfc;

            case 101:
                return R.layout.survey_element_text;

            // 102 gets the web view layout but, in newViewHolder, the same
            // SurveyElementTextViewHolder as 101, so that holder class is given two different
            // layouts.
            case 102:
                return R.layout.survey_element_web_view;

            case 601:
                return R.layout.survey_element_rank;

            case 602:
                return R.layout.survey_element_rank_info;

            // 107 pairs this layout with EditTextViewHolder, not UserInputViewHolder.
            case 107:
                return R.layout.survey_element_additional_text_input;

            case 105:
            case 106:
                return R.layout.survey_element_chapter_list;

            case 103:
                return R.layout.qntype_codedanswer;

            case 9003:
                return R.layout.survey_element_single_text_view;

            case 9004:
                return R.layout.survey_element_single_button;

            // Any code not listed, including negative ones, gets the empty layout instead of an
            // exception.
            default:
                return R.layout.empty;
        }
    }

    /**
     * Cases mirror viewResourceForViewType code by code. Only codes 202, 303, 304, 201, 301 and
     * 107 pass surveyAccess on; e.g. UserInputViewHolder reads avoidExtractUIForEditText from it.
     */
    private static AbstractViewHolder newViewHolder(@NonNull View v, int viewType, @NonNull ViewHolderEventListener eventListener, @NonNull SurveyAccess surveyAccess) {
        switch (viewType) {
            case 701:
                return new MediaInfoViewHolder(v, eventListener);

            case 702:
                return new MediaAudioViewHolder(v, eventListener);

            case 403:
                return new MCMSHeaderViewHolder(v, eventListener);

            case 9001:
                return new SeparatorViewHolder(v, eventListener);

            case 202:
                return new OpticalCodeViewHolder(v, eventListener, surveyAccess);

            case 203:
                return new AztecScanViewHolder(v, eventListener);

            // 401 and 501 share one holder class, and it is the only holder here that is handed
            // viewType.
            case 401:
            case 501:
                return new ChoiceInputViewHolder(v, eventListener, viewType);

            case 703:
                return new PhotoInputViewHolder(v, eventListener);

            case 704:
                return new PhotoPreviewViewHolder(v, eventListener);

            case 705:
                return new MarkingPictureViewHolder(v, eventListener);

            case 9002:
                return new ImageViewHolder(v, eventListener);

            case 402:
                return new ImapViewHolder(v, eventListener);

            case 204:
                return new OpenMapViewHolder(v, eventListener);

            case 104:
                return new SurveyElementValidationViewHolder(v, eventListener);

            case 201:
            case 301:
                return new UserInputViewHolder(v, eventListener, surveyAccess);

            case 801:
                return new DragAndDropViewHolder(v, eventListener);

            case 302:
                return new SeekBarInputViewHolder(v, eventListener);

            case 303:
                return new DatePickerViewHolder(v, eventListener, surveyAccess);

            case 304:
                return new TimePickerViewHolder(v, eventListener, surveyAccess);

            case 706:
                return new NoteInputViewHolder(v, eventListener);

            case 707:
                return new ClearNoteViewHolder(v, eventListener);

            case 708:
                return new VideoInputViewHolder(v, eventListener);

            case 709:
                return new FileInputViewHolder(v, eventListener);

            case 710:
                return new GPSInputViewHolder(v, eventListener);

            case 711:
                return new GeneralNfcViewHolder(v, eventListener);

            case 602:
                return new RankInfoViewHolder(v, eventListener);

            case 101:
            case 102:
                return new SurveyElementTextViewHolder(v, eventListener);

            case 601:
                return new RankViewHolder(v, eventListener);

            case 107:
                return new EditTextViewHolder(v, eventListener, surveyAccess);

            case 105:
            case 106:
                return new ChapterNavigationViewHolder(v, eventListener);

            case 103:
                return new CodedAnswerViewHolder(v, eventListener);

            case 9003:
                return new SingleTextViewHolder(v, eventListener);

            case 9004:
                return new SingleButtonViewHolder(v, eventListener);

            // Unknown codes still get a holder, wrapped around the empty layout from the matching
            // default branch.
            default:
                return new EmptyViewHolder(v, eventListener);
        }
    }

}
