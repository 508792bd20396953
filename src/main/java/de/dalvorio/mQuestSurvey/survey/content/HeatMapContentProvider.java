/*
 * Shows the question's image and lets the user draw polygons on it, reusing the single-photo
 * provider with its photo input hidden. Saved polygons are parsed from the response text and
 * converted to coordinates relative to the image size; on save they are converted back to pixels
 * and serialized. The preview row is re-bound after each add, undo or configuration change, and
 * add and undo also trigger a reaction.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.MarkingPictureViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoInputViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.util.ArrayList;
import java.util.List;

public class HeatMapContentProvider extends SinglePhotoContentProvider {

	private Bitmap bitmap;
	private List<HeatMapView.NormalizedPolygon> polygons;

    private String borderColor;
	private String polygonFaceColor;
    private Point imageSize;

    private static final int MARGIN = 10;

	public HeatMapContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		super.initResponseSectionModel();
        polygons = new ArrayList<>();

        // Must run before the polygons are parsed, because borderColor is used as their color
        // below.
        initializeColors();

        byte[] image = ((IQuestion)data.getSurveyElement()).getImage();

        if (image != null)
        {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        else
        {
            // With no image, a 1x1 bitmap keeps imageSize and the preview height calculation from
            // working on a missing bitmap.
            bitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
        }

        imageSize = new Point(bitmap.getWidth(), bitmap.getHeight());

        HeatmapPolygon[] heatmapPolygons = MediaControl.createPolygonsFromResponse(
                data.getSurveyElement().getResponse().getResponseText(),
                1.0f,
                MQuest2D.parseColor(borderColor, 0xDC00EE00));

        // Stored polygons are normalized against the image's pixel size, matching the polygons
        // HeatMapView reports in onResponsePolygonAdded.
        for (HeatmapPolygon p : heatmapPolygons)
        {
            polygons.add(MQuest2D.normalizePolygon(p, imageSize.x, imageSize.y));
        }
	}

    private void initializeColors()
    {
        borderColor = this.getBorderColor();
        // The face color is the border color, so borderColor must be set first.
        polygonFaceColor = this.getFaceColor();
    }

    private String getBorderColor()
    {
        return new ElementPropertiesReader(data.getSurveyElement().getElementProperties()).getElementProperty(
                getDefaultColorPropertyKey(),
                "#DC00EE00");
    }

    private String getFaceColor()
    {
        return borderColor;
    }

    /**
     * The property key is protected so a subclass can read its color from another element
     * property.
     */
    protected String getDefaultColorPropertyKey()
    {
        return "questioning_question_heatmap_polygon_color";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Re-binds the preview so getPreviewBounds is recomputed for the new screen width.
        notifyPreviewRowRangeChanged(0,1);
    }

    @Override
	protected int getResponseViewType(int index) {

        // Rows from the choices start index on are marking-picture rows;
        // bindViewInResponseSectionAt passes them an index relative to that start.
        if (index >= super.getChoicesStartIndex())
        {
            return 705;
        }

		return super.getResponseViewType(index);
	}

	@Override
	protected void bindViewInResponseSectionAt(int index,
			AbstractViewHolder holder) {

		if (this.getResponseViewType(index) == 705)
        {
            bindMarkingPictureViewAt(index - this.getChoicesStartIndex(), (MarkingPictureViewHolder)holder);
        }
          else
         {
             super.bindViewInResponseSectionAt(index, holder);
         }
	}

    @Override
	protected void bindPhotoInput(PhotoInputViewHolder holder) {
        holder.setVisibility(View.GONE);
	}

	private void bindMarkingPictureViewAt(int index, MarkingPictureViewHolder holder) {

        holder.setPolygons(polygons);
        holder.setImage(bitmap);

        boolean disabled = super.disableResponseSection();

        holder.setEnabled(!disabled);

        if (!disabled)
        {
            // Drawing mode 2 is used while answering is allowed and mode 0 when the section is
            // disabled.
            holder.setDrawMode(2);
        }
        else
        {
            holder.setDrawMode(0);
        }

        holder.setFaceColor(polygonFaceColor);
        holder.setBorderColor(borderColor);
        holder.setPreviewBoundsAtColumn(0, getPreviewBounds());
	}

    private Point getPreviewBounds()
    {
        int w = Screen.getPreviewWidth(getContext(), 1, (int)Screen.dpToPixel(MARGIN, getContext()));
        // The height keeps the image aspect ratio, multiplying before dividing: an 800x600 image
        // at a preview width of 1000 gives 600*1000/800 = 750.
        int h = bitmap.getHeight() * w / bitmap.getWidth();
        return new Point(w, h);
    }

    @Override
	protected void resetChoiceForCoding(boolean toBeCoded) {
        // Clears all drawn polygons whatever the flag, so the next save writes no polygons.
        polygons.clear();
	}

    @Override
	protected void prepareSurveyElementResponse() {

        List<HeatmapPolygon> result = new ArrayList<>();
        for (HeatMapView.NormalizedPolygon p : polygons)
        {
            // Converts back to pixels with the same image size used when loading, so an unchanged
            // answer is saved with its original coordinates.
            result.add(MQuest2D.denormalizePolygon(p, imageSize.x, imageSize.y));
        }

        String responseText = MediaControl.getHeatmapPolygonsAsString(result.toArray(new HeatmapPolygon[0]));
        data.getSurveyElement().getResponse().setResponseText(responseText);
	}

	@Override
	protected void onResponseItemClicked(int position, View view) {

		if (view.getId() == R.id.img_heatmap_undo)
		{
			// UNDO Button
			if(!polygons.isEmpty())
			{
				// Undo removes only the most recently added polygon and does nothing when the list
				// is empty.
				polygons.remove( polygons.size()-1 );
				notifyPreviewRowRangeChanged(0,1);
				onUndo(position, view);
			}
		}
		else
        {
            super.onResponseItemClicked(position, view);
        }
	}

	@Override
	public void onResponsePolygonAdded(int adapterPosition, HeatMapView view, HeatMapView.NormalizedPolygon polygon) {
		// The view passes polygons already normalized, so they are stored as they come and
		// converted back to pixels only on save.
		polygons.add(polygon);
		notifyPreviewRowRangeChanged(0,1);		
        onPolygonAdded(adapterPosition, view);
	}

    private void onUndo(int position, View view) { triggerReaction(); }
    private void onPolygonAdded(int position, HeatMapView view) { triggerReaction(); }

    @Override
	protected int getMaxPhotoCount() {
        return 0;
	}

	@Override
	protected int getPhotoCount() {
		return 1;
	}
}
