/*
 * Extends the multiple choice provider so that the question image is shown with clickable areas.
 * After the base choice model is built, the question image is decoded, and each direct choice
 * answer with coordinates becomes an area scaled to the image size and keyed by the choice's
 * index. If there is no image or it cannot be decoded, the response section methods fall back to
 * the base class. A click on an area selects its choice through onChoiceSelected, clears the coded
 * answers and redraws the single image row.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ImapViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;

/**
 * Multiple choice shown as an image map (type 2, choice type 6): a click on an area toggles its
 * choice. Without a readable image the plain choice list is shown.
 */
public class MultiChoiceImageMapContentProvider extends MultiChoiceContentProvider {

	private Bitmap imapBitmap;
	private Map<Integer, ImapView.Area> areas;

	public MultiChoiceImageMapContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initChoiceModel() {
		super.initChoiceModel();
		byte[] imageData = ((IQuestion) data.getSurveyElement()).getImage();
		// decodeByteArray returns null for data it cannot decode, which leaves the bitmap null and
		// brings back the plain choice list.
		imapBitmap = imageData != null ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
		areas = new HashMap<>();
		List<IChoice> choiceAnswers = getDirectChoiceAnswers();
		// The bitmap check in the loop condition leaves the areas empty when there is no image.
		for (int i = 0; imapBitmap != null && i < choiceAnswers.size(); i++) {
			int[] coordinates = ((IChoiceAnswer) choiceAnswers.get(i)).getCoordinates();
			if (coordinates != null) {
				// Pixel values are divided by the image width or height; e.g. x 200 on an image
				// 800 wide becomes 0.25, so an area keeps its place at any display size.
				areas.put(i, new ImapView.Area(coordinates[0] / (double) imapBitmap.getWidth(),
						coordinates[1] / (double) imapBitmap.getHeight(),
						coordinates[2] / (double) imapBitmap.getWidth(),
						coordinates[3] / (double) imapBitmap.getHeight()));
			}
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		return imapBitmap != null ? 1 : super.getResponseSectionViewCount();
	}

	@Override
	protected int getResponseViewType(int position) {
		return imapBitmap != null ? 402 : super.getResponseViewType(position);
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder holder) {
		if (imapBitmap == null) {
			super.bindViewInResponseSectionAt(position, holder);
			return;
		}
		ImapViewHolder imapHolder = (ImapViewHolder) holder;
		imapHolder.setImage(imapBitmap);
		// The image row is 90% of the screen width with the aspect ratio kept; e.g. a 1080 px
		// screen gives a width of 972, and an 800x600 image gets the height 600 * 972 / 800 = 729.
		int width = getContext().getResources().getDisplayMetrics().widthPixels * 9 / 10;
		imapHolder.setSize(new Point(width, imapBitmap.getHeight() * width / imapBitmap.getWidth()));
		imapHolder.setAreas(areas);
		imapHolder.setSelectedAreas(data.getResponse());
		imapHolder.setEnabled(!disableResponseSection());
	}

	@Override
	protected void onResponseImapAreaClicked(int position, ImapView imapView, Integer id, ImapView.Area area) {
		// Area clicks are ignored while a coded answer is selected.
		if (data.isCodedAnswerSelected()) {
			return;
		}
		onChoiceSelected(id);
		deselectCodedAnswers();
		setAddtionalTextInputEnabled(true);
		notifyResponseItemChanged(0);
		triggerReaction();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebinds the image row so that its size is computed again from the new screen width.
		if (imapBitmap != null) {
			notifyResponseItemChanged(0);
		}
	}
}
