/*
 * Shows a single-choice question as one tappable image when the question's image data decodes to a
 * bitmap, and falls back to the plain choice list otherwise. initChoiceModel decodes the image and
 * maps each choice index that has coordinates to an area given as fractions of the image width and
 * height. Every layout, binding and configuration method checks the bitmap field to pick the
 * image-map path or the parent's list path. Tapping an area passes the area's key on as the choice
 * position, so the selection stays the parent's single integer index.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ImapViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleChoiceImageMapContentProvider extends
		SingleChoiceContentProvider {

	/**
	 * Null when decoding yielded no bitmap; that null is what switches every method back to list
	 * behaviour.
	 */
	private Bitmap imapBitmap;
	/**
	 * Keyed by choice index, the same number stored as the response, so the selected area set can
	 * be built from the response alone.
	 */
	private Map<Integer, ImapView.Area> areas;

	public SingleChoiceImageMapContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initChoiceModel() {
		super.initChoiceModel();

		try {
			byte[] imageData = ((IQuestion) data.getSurveyElement()).getImage();
			// decodeByteArray returns null for data it cannot decode; then no areas are added and
			// the question is shown as a list.
			imapBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			areas = new HashMap<>();
			List<IChoice> choiceAnswers = getDirectChoiceAnswers();
			for (int i = 0; i < choiceAnswers.size(); i++){
				IChoice choice = choiceAnswers.get(i);
				// Coordinates are read as x, y, width and height in image pixels; choices without
				// coordinates get no area and cannot be tapped.
				int[] coordinates = ((IChoiceAnswer) choice).getCoordinates();
				if (imapBitmap != null && coordinates != null) {
					// area coordinates relative to the image size
					double x = coordinates[0] / (double)imapBitmap.getWidth();
					double y = coordinates[1] / (double)imapBitmap.getHeight();
					// Example: coordinates {100, 50, 200, 100} on a 400 x 200 image give x 0.25, y
					// 0.25, width 0.5, height 0.5.
					double width = coordinates[2] / (double)imapBitmap.getWidth();
					double height = coordinates[3] / (double)imapBitmap.getHeight();
					areas.put(i, new ImapView.Area(x, y, width, height));
				}
			}
		} catch (OutOfMemoryError ex){
			DialogFactory.displayOkDialog(getContext(),
					I18NTexts.getI18NText("GENERIC_INFORMATION"),
					I18NTexts.getI18NText("QUESTIONING_OUT_OF_MEMORY_WHILE_LOADING_IMAGE_DATA_INFORMATION"), 3, null);
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		if (imapBitmap != null){
			// The whole image map is a single row in the response section.
			return 1;
		}
		else {
			return super.getResponseSectionViewCount();
		}
	}

	@Override
	protected int getResponseViewType(int position) {
		if (imapBitmap != null){
			return 402;
		}
		else {
			return super.getResponseViewType(position);
		}
	}

	@Override
	protected void bindViewInResponseSectionAt(int position,
			AbstractViewHolder holder) {
		if (imapBitmap != null){
			ImapViewHolder imapHolder = (ImapViewHolder) holder;
			imapHolder.setImage(imapBitmap);
			imapHolder.setSize(getBounds());
			imapHolder.setAreas(areas);
			Set<Integer> selectedAreas = new HashSet<>();
			// An unanswered question binds an empty set, so no area is highlighted.
			if (data.getResponse() != null) {
				selectedAreas.add(data.getResponse());
			}
			imapHolder.setSelectedAreas(selectedAreas);
			imapHolder.setEnabled(!super.disableResponseSection());
		}
		else {
			super.bindViewInResponseSectionAt(position, holder);
		}
	}

	/**
	 * Scales the image to the screen width less a 50 dp margin and keeps its aspect ratio.
	 * Example: a 410 dp wide screen and a 720 x 480 bitmap give size 360, ratio 0.5 and height 240
	 * dp, which are then converted to pixels.
	 */
	private Point getBounds(){
		final int margin = 50;
		float size = Screen.getWidthInDp(getContext()) - margin;
		float ratio = size / imapBitmap.getWidth();
		float targetHeight = imapBitmap.getHeight() * ratio;
		return (new Point((int) Screen.dpToPixel(size, getContext()), (int) Screen.dpToPixel(targetHeight, getContext())));
	}

	@Override
	protected void onResponseImapAreaClicked(int position, ImapView imapView, Integer id, ImapView.Area area) {
		// The area key is the choice index, so the parent's click handling stores it and runs its
		// reaction as for a list tap.
		super.onResponseItemClicked(id, imapView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (imapBitmap != null){
			// Rebinding row 0 recomputes the size from the new screen width.
			notifyResponseItemChanged(0);
		}
		else {
			super.onConfigurationChanged(newConfig);
		}
	}

}
