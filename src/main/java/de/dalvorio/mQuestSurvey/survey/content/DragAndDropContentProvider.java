/*
 * Backs a drag-and-drop question in which image items are placed on a bounded two-axis grid or
 * left in a dock. A DragAndDropModel built from the question and the current questionnaire
 * language holds axis bounds and labels, item image names and current placements. Each bind
 * rebuilds the single view from that model, while drops in the grid or dock update placements and
 * trigger a reaction. Hardware acceleration is set on the window in onStart and cleared in onStop.
 * prepareSurveyElementResponse serialises the placements, filtered by the element id, into the
 * response text.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.model.DragAndDropModel;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.DragAndDropViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.util.Map;

public class DragAndDropContentProvider extends AbstractSurveyElementContentProvider<DragAndDropModel> {

	/**
	 * Both constants are in dp and multiplied by the screen density in getViewBounds.
	 */
	public static final int NAV_AND_ACTION_BAR_SPACE = 150;
	public static final int DRAG_AND_DROP_VIEW_MARGIN = 20;

	public DragAndDropContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		String language = getQuestionTypeController().getQuestionnaire().getCurrentLanguage();
		IQuestion question = (IQuestion) data.getSurveyElement();
		data.setResponse(new DragAndDropModel(question, language));
	}

	@Override
	public void onStart() {
		getContext().getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
	            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
	
	@Override
	public void onStop() {
		getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
	
	@Override
	protected void bindViewInResponseSectionAt(int atPosition, AbstractViewHolder holder) {
		DragAndDropViewHolder cHolder = (DragAndDropViewHolder) holder;
		// Clearing first keeps items from an earlier bind out of the rebuilt view.
		cHolder.clear();
		cHolder.setXBounds(data.getResponse().valueMinX, data.getResponse().valueMaxX);
		cHolder.setYBounds(data.getResponse().valueMinY, data.getResponse().valueMaxY);
		cHolder.setXAxisDescription(data.getResponse().textMinX, data.getResponse().textMaxX);
		cHolder.setYAxisDescription(data.getResponse().textMinY, data.getResponse().textMaxY);
		
		// Add items (with possibly existing responses) to holder
		for(Map.Entry<String, String> e : data.getResponse().dndElements.entrySet()) {
			// The image path joins the attachment base, "/mqAttach/", the questionnaire name and
			// the file name held as the map value.
			String path = getAttachmentPath() + e.getValue();
			// Items with a stored placement get their saved coordinates; the others are added
			// without a position.
			if(data.getResponse().responses.containsKey(e.getKey())) {
				DragDropResponse response = data.getResponse().responses.get(e.getKey());
				cHolder.setItem(e.getKey(), path, new Point(response.getxCoordinate(), response.getyCoordinate()));
			} else {
				cHolder.setItem(e.getKey(), path);
			}
		}
		
		// Orientation of "drop box" is inverted (horizontal questionnaire orientation -> vertical drop box )
		cHolder.setOrientation(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? DragAndDropViewHolder.Orientation.HORIZONTAL : DragAndDropViewHolder.Orientation.VERTICAL );
		// A maximum Y of 0 lets the view take the full width instead of being capped at its
		// height.
		cHolder.setSize(getViewBounds(data.getResponse().valueMaxY == 0));
	}

	private Point getViewBounds(boolean adaptToWidth) {
		Point screen = Screen.getDisplaySize(getContext());
		float density = Screen.getDensity(getContext());
		
		// Example: a 1080 by 1920 screen at density 2 with font size 16 gives question height (16
		// + 40) * 2 = 112 and height 1920 - 112 - 300 = 1508.
		int height = screen.y - estimatedQuestionHeight() - (int) (NAV_AND_ACTION_BAR_SPACE * density);
		int width = screen.x - (int)(DRAG_AND_DROP_VIEW_MARGIN * density);
		if(!adaptToWidth) {
			// With the same numbers, width 1080 - 40 = 1040 stays 1040 because it is below the
			// height of 1508, keeping the view no wider than tall.
			width = Math.min(height, width);
		}
		return new Point(width, height);
	}

	public String getAttachmentPath() {
		return AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase() 
				+ "/mqAttach/" 
				+ getQuestionTypeController().getQnnaireName() 
				+ "/";
	}

	private int estimatedQuestionHeight() {
		float density = Screen.getDensity(getContext());
		// The question height is estimated as the font size plus 40, scaled by density, rather
		// than measured.
		int estimatedQuestionHeight = (int) ((FontUtils.getFontSize(getContext()) + 40) * density);
		return estimatedQuestionHeight;
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		return 1;
	}

	@Override
	protected int getResponseViewType(int atPosition) {
		return 801;
	}

	@Override
	protected void prepareSurveyElementResponse() {
		// Only the placements that pass the filter for this element id are serialised into the
		// stored text.
		String fullResponseDnDText = DragDropResponseParser.responsesToString(data.getResponse().filterIncludedPresetResponses(data.getSurveyElement().getSurveyElementId()), false);
		data.getSurveyElement().getResponse().setResponseText(fullResponseDnDText);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// length of drop box differs between orientations (vertical vs horizontal) -> need to refresh view
		int drawableViewPosition = 0;
		// Position 0 is the only response view, so refreshing it redraws the whole drop area.
		notifyResponseItemChanged(drawableViewPosition);
	}

	@Override
	protected void onResponseDropInGrid(int atPosition, DragDropView targetView, String hostId, Point coordinates) {
		// The coordinates are stored under the item's host id, replacing any earlier placement.
		this.data.getResponse().setItemPosition(hostId, coordinates);
		this.triggerReaction();
	}
	
	@Override
	protected void onResponseDropInDock(int atPosition, DragDropView targetView, String hostId) {
		// Forget dnd position
		this.data.getResponse().removeItem(hostId);
		// Removing the item drops its coordinates, so the next bind and the stored response treat
		// it as unplaced.
		this.triggerReaction();
	}
	
	@Override
	protected void resetChoiceForCoding(boolean calculateCodes) {}
}
