/*
 * Displays one picture in a heat map view on which polygons can be marked, plus an undo control.
 * The outer holder replaces the photo preview's item array with a single
 * MarkingPictureItemViewHolder at index 0, and every setter forwards to that element. Polygons
 * added on the heat map travel back through the outer holder's event listener, together with its
 * adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;

import java.util.List;

public class MarkingPictureViewHolder extends PhotoPreviewViewHolder {

    public MarkingPictureViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
    }

    @Override
    protected void initialize() {
        singleItemViewHolders = new SinglePreviewItemViewHolder[1];
        // The setters below cast element 0 to MarkingPictureItemViewHolder, which holds only
        // because this method stores that type there.
        singleItemViewHolders[0] = new MarkingPictureItemViewHolder(0, itemView);
    }

    public void setDrawMode(int drawMode) {
        ((MarkingPictureItemViewHolder) singleItemViewHolders[0]).setDrawMode(drawMode);
    }

    public void setPolygons(List<HeatMapView.NormalizedPolygon> polygons) {
        ((MarkingPictureItemViewHolder) singleItemViewHolders[0]).setPolygons(polygons);
    }

    public void setBorderColor(String borderColor) {
        ((MarkingPictureItemViewHolder) singleItemViewHolders[0]).setBorderColor(borderColor);
    }

    public void setFaceColor(String faceColor) {
        ((MarkingPictureItemViewHolder) singleItemViewHolders[0]).setFaceColor(faceColor);
    }

    public void setImage(Bitmap bitmap) {
        singleItemViewHolders[0].setImageBitmap(bitmap);
    }

    private class MarkingPictureItemViewHolder extends SinglePreviewItemViewHolder implements HeatMapView.HeatMapActionListener {

        private HeatMapView heatMapView;

        private View undoView;

        /**
         * @param index    the position in the recycler view
         * @param itemView the recycler view container
         */
        public MarkingPictureItemViewHolder(int index, View itemView) {
            super(index, itemView);
        }

        @Override
        public void setVisibility(int visibility) {
            // visibility is ignored on marking images
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Besides whatever the base item holder switches, the undo control and the heat map
            // also follow the enabled state.
            super.setEnabled(enabled);
            undoView.setEnabled(enabled);
            heatMapView.setEnabled(enabled);
        }

        @Override
        protected void initialize(int index) {
            imagePreview = itemView.findViewById(R.id.drawingCanvas);
            // The drawing canvas serves both as the preview image and as the heat map, so the
            // inherited preview code and the marking code act on the same view.
            heatMapView = (HeatMapView) imagePreview;
            heatMapView.setHeatmapActionListener(this);

            undoView = itemView.findViewById(R.id.img_heatmap_undo);
            TextView undoText = undoView.findViewById(R.id.fancy_button_label);
            undoText.setText("Undo ");
            undoView.setClickable(true);
            // Undo clicks are handled by this item holder's own click listener.
            undoView.setOnClickListener(this);
        }

        @Override
        protected void setImageBitmap(Bitmap bitmap) {
            // A null bitmap hides the whole item instead of showing an empty canvas. A non-null
            // bitmap makes the item visible again.
            if (bitmap != null) {
                this.heatMapView.setImageBitmap(bitmap);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void setProgressVisibility(int visibility) {
            // ignored on marking images
        }

        protected void setDrawMode(int drawMode) {
            this.heatMapView.setDrawMode(drawMode);
        }

        public void setBorderColor(String borderColor) {
            this.heatMapView.setPolygonBorderColor(borderColor);
        }

        public void setFaceColor(String faceColor) {
            this.heatMapView.setPolygonFaceColor(faceColor);
        }

        @Override
        public void setPreviewBounds(Point size) {
            // New LinearLayout parameters replace the old ones, so the view gets exactly size.x by
            // size.y pixels and drops any margins set earlier.
            this.heatMapView.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
        }

        public void setPolygons(List<HeatMapView.NormalizedPolygon> normalizedPolygons) {
            heatMapView.setPolygons(normalizedPolygons);
        }

        @Override
        public void onPolygonAdded(HeatMapView.NormalizedPolygon polygon) {
            // The call goes through the outer holder's proxy listener, so an added polygon is not
            // reported while events are muted.
            MarkingPictureViewHolder.this.eventListener.onPolygonAdded(MarkingPictureViewHolder.this.getAdapterPosition(),
                    heatMapView, polygon);
        }

        @Override
        protected boolean isImageOrientationCorrectionEnabled() {
            // always enabled on marking pictures
            return true;
        }
    }

}
