/*
 * Binds a row of five photo previews, each driven by an inner holder that owns its image view,
 * edit button, progress bar and hint. Column indices passed to the outer methods are reduced
 * modulo five, so any index maps onto one of the five slots. Each slot loads its bitmap
 * asynchronously through BitmapWorker. It skips reloads of an image it already shows or is
 * loading, and drops results that belong to a superseded request. Clicks on a preview image or
 * edit button go to the shared event listener with the row's adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.PhotoEditView;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.Shape;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapLoadTask;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorkerCallback;

public class PhotoPreviewViewHolder extends AbstractViewHolder {

    /**
     * Filled by initialize with one holder per preview slot; its length is the divisor for every
     * column index.
     */
    protected SinglePreviewItemViewHolder[] singleItemViewHolders;

    public PhotoPreviewViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
        // initialize is protected, so a subclass may set up a different set of slots; the array
        // must exist before setEnabled or any column method runs.
        initialize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        for(SinglePreviewItemViewHolder item : singleItemViewHolders) {
            item.setEnabled(enabled);
        }
    }

    protected void initialize() {
        // The count must match the five preview ids looked up below. Each slot gets its own index
        // so that clicks can be traced back to it.
        int imageCount = 5;
        singleItemViewHolders = new SinglePreviewItemViewHolder[imageCount];
        singleItemViewHolders[0] = new SinglePreviewItemViewHolder(0,
                itemView.findViewById(R.id.photo_preview_first_item));
        singleItemViewHolders[1] = new SinglePreviewItemViewHolder(1,
                itemView.findViewById(R.id.photo_preview_second_item));
        singleItemViewHolders[2] = new SinglePreviewItemViewHolder(2,
                itemView.findViewById(R.id.photo_preview_third_item));
        singleItemViewHolders[3] = new SinglePreviewItemViewHolder(3,
                itemView.findViewById(R.id.photo_preview_fourth_item));
        singleItemViewHolders[4] = new SinglePreviewItemViewHolder(4,
                itemView.findViewById(R.id.photo_preview_fifth_item));
    }

    public void setVisibility(int visibility) {
        for(SinglePreviewItemViewHolder item : singleItemViewHolders) {
            item.setVisibility(visibility);
        }
    }

    public void setVisibility(int rowIndex, int visibility) {
        // Row index 7 maps to slot 7 % 5 = 2, the third preview.
        int columnIndex = rowIndex % singleItemViewHolders.length;
        singleItemViewHolders[columnIndex].setVisibility(visibility);
    }

    public void setPreviewBoundsAtColumn(int columnIndex, Point bounds) {
        columnIndex = columnIndex % singleItemViewHolders.length;
        singleItemViewHolders[columnIndex].setPreviewBounds(bounds);
    }

    public void setImageAtColumn(int columnIndex,
                                 ResponseImage image,
                                 int bitmapWidth,
                                 BitmapCache cache) {
        columnIndex = columnIndex % singleItemViewHolders.length;
        singleItemViewHolders[columnIndex].setImage(image, bitmapWidth, cache);
    }

    public void setHintVisibility(int columnIndex, boolean visible) {
        columnIndex = columnIndex % singleItemViewHolders.length;
        singleItemViewHolders[columnIndex].setHintVisibility(visible
                ? View.VISIBLE : View.GONE);
    }

    public boolean isImageOrientationCorrectionEnabled(int columnIndex) {
        columnIndex = columnIndex % singleItemViewHolders.length;
        return singleItemViewHolders[columnIndex].isImageOrientationCorrectionEnabled();
    }

    /**
     * Not static, so it reaches the outer holder's eventListener and adapter position when one of
     * its views is clicked.
     */
    protected class SinglePreviewItemViewHolder
            implements View.OnClickListener, BitmapWorkerCallback {
        protected View itemView;
        protected ImageView imagePreview;
        protected ImageView editButton;
        protected ProgressBar progressBar;
        protected String currentImagePath;
        protected int currentImageWidth;
        /**
         * Holds the pending load, or null once its result has been shown; onPostExecute compares
         * against its request to drop stale results.
         */
        protected BitmapLoadTask photoLoadTask;
        protected TextView hint;

        public SinglePreviewItemViewHolder(int columnIndex, View itemView) {
            this.itemView = itemView;
            initialize(columnIndex);
        }

        protected void initialize(int columnIndex) {
            progressBar = (ProgressBar) itemView.findViewById(R.id.img_preview_progress);
            imagePreview = (ImageView) itemView.findViewById(R.id.img_preview);
            // The column index is stored as a view tag on both clickable views so the listener can
            // tell which slot was tapped.
            imagePreview.setTag(R.id.COLUMN_INDEX_TAG_KEY, columnIndex);
            imagePreview.setOnClickListener(this);

            editButton = (ImageView) itemView.findViewById(R.id.img_edit_button);
            editButton.setTag(R.id.COLUMN_INDEX_TAG_KEY, columnIndex);
            editButton.setOnClickListener(this);
            StateListDrawable editButtonDrawable =
                    UI.Companion.getIt().buttonSelector(itemView.getContext(),
                            R.drawable.baseline_pending_24);
            editButton.setBackground(editButtonDrawable);

            hint = itemView.findViewById(R.id.img_tap2edit_hint);
            hint.setText(I18NTexts.getI18NText("PHOTO_PREVIEW_EDIT_HINT"));
        }

        public void setEnabled(boolean enabled) {
            imagePreview.setEnabled(enabled);
        }

        public void setVisibility(int visibility) {
            itemView.setVisibility(visibility);
        }

        public void setPreviewBounds(Point bounds) {
            imagePreview.setLayoutParams(new FrameLayout.LayoutParams(bounds.x, bounds.y));
        }

        /**
         * Has three outcomes. Nothing happens if the same path is already shown at the same width
         * and its bitmap is not recycled. Nothing happens if a load with the same path and width
         * is in flight. Otherwise the view is cleared, the progress bar shown, any earlier load
         * cancelled and a new one started. Asking for the same image at 300 px and then at 600 px
         * therefore triggers a second load.
         */
        public void setImage(ResponseImage image, int bitmapWidth, BitmapCache cache) {
            String imagePath = image.getPath();

            if (currentImagePath != null && currentImagePath.equals(imagePath)
                    && currentImageWidth == bitmapWidth && !isBitmapRecycled()) {
                // No reload necessary, same image
                return;
            }

            if (photoLoadTask != null && photoLoadTask.loadRequest != null &&
                        photoLoadTask.loadRequest.image.getPath().equals(imagePath) &&
                        photoLoadTask.loadRequest.bitmapWidth == bitmapWidth) {
                // No reload necessary, same image is already loading
                return;
            }

            // currentImagePath is reset so that a cancelled or unfinished load cannot make the
            // first check skip a later request for the old image.
            setImageBitmap(null);
            currentImagePath = null;
            setProgressVisibility(View.VISIBLE);
            if (photoLoadTask != null && photoLoadTask.asyncTask != null) {
                photoLoadTask.asyncTask.cancel(true);
            }
            photoLoadTask = BitmapWorker.loadBitmap(
                                new BitmapWorker.BitmapLoadRequest(image, bitmapWidth,
                                        isImageOrientationCorrectionEnabled(), cache),
                                this);
        }

        /**
         * True only when the shown drawable holds a bitmap that has been recycled; this forces
         * setImage to reload even for the same path and width.
         */
        protected boolean isBitmapRecycled() {
            if (imagePreview.getDrawable() != null) {
                BitmapDrawable drawable = (BitmapDrawable) imagePreview.getDrawable();
                if (drawable != null && drawable.getBitmap() != null) {
                    return drawable.getBitmap().isRecycled();
                }
            }
            return false;
        }

        protected void setProgressVisibility(int visibility) {
            progressBar.setVisibility(visibility);
        }

        protected void setImageBitmap(Bitmap bitmap) {
            BitmapUtils.setBitmap(imagePreview, bitmap);
        }

        public void setHintVisibility(int visibility) {
            hint.setVisibility(visibility);
        }

        /**
         * Runs when BitmapWorker finishes a load. After applying the bitmap, it records the path
         * and width for setImage's same-image check, restores any drawn shapes when the view is a
         * PhotoEditView, and clears photoLoadTask.
         */
        @Override
        public void onPostExecute(BitmapWorker.BitmapLoadResult result) {
            // Verify that latest load request is not obsolete
            if (photoLoadTask == null ||
                    photoLoadTask.loadRequest == null ||
                    !photoLoadTask.loadRequest.equals(result.loadRequest)) {
                return;
            }

            setImageBitmap(result.bitmap);
            setProgressVisibility(View.GONE);

            currentImagePath = result.loadRequest.image.getPath();
            currentImageWidth = result.loadRequest.bitmapWidth;

            if (imagePreview instanceof PhotoEditView) {
                ((PhotoEditView) imagePreview)
                        .setShapes(Shape.Companion.parse(
                                result.loadRequest.image.getShapes()));
            }

            // Clearing the task ends the in-flight state, so from now on setImage's first check
            // handles repeat requests for this image.
            photoLoadTask = null;
        }

        @Override
        public void onClick(View v) {
            eventListener.onItemClicked(getAdapterPosition(), v);
        }

        /**
         * Always true here; protected so that a subclass can turn off orientation correction for
         * the loads it starts.
         */
        protected boolean isImageOrientationCorrectionEnabled() {
            return true;
        }
    }
}
