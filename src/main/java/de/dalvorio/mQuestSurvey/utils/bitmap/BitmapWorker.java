/*
 * Loads bitmaps off the main thread with AsyncTask in two ways. Photo files described by a
 * BitmapLoadRequest are decoded to a requested width and optionally cached by file name, and the
 * BitmapLoadResult is handed to a BitmapWorkerCallback. Raw image bytes are decoded straight into
 * an ImageView. Both tasks hold their callback or view only through a WeakReference, so a target
 * that has been garbage-collected gets no result. Each request carries the cache it should use, so
 * callers share a BitmapCache by passing the same instance.
 */
package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.utils.AnimationProvider;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class BitmapWorker {

    /**
     * Starts the task at once and returns a BitmapLoadTask pairing the request with its running
     * task.
     */
    public static BitmapLoadTask loadBitmap(BitmapLoadRequest req, BitmapWorkerCallback callback) {
        AsyncTask<BitmapLoadRequest, Void, BitmapLoadResult> task = new AsyncBitmapLoader(callback);
        task.execute(req);
        return new BitmapLoadTask(req, task);
    }

    /**
     * Nothing is returned; the decoded image goes straight into imgView.
     */
    public static void loadQuestionImage(byte[] imageData, ImageView imgView) {
        new AsyncBitmapDataLoader(imgView).execute(imageData);
    }

    private static class AsyncBitmapLoader extends AsyncTask<BitmapLoadRequest, Void, BitmapLoadResult> {

        private final WeakReference<BitmapWorkerCallback> callbackWeakRef;

        public AsyncBitmapLoader(BitmapWorkerCallback cb) {
            this.callbackWeakRef = new WeakReference<>(cb);
        }

        @Override
        protected BitmapLoadResult doInBackground(BitmapLoadRequest... requests) {
            BitmapLoadResult result;

            BitmapLoadRequest req = requests[0];
            // A null image is rejected with an exception thrown on the background thread, so
            // onPostExecute and the callback are never reached.
            if (req.image == null) {
                throw new IllegalArgumentException("Cannot load a bitmap without a file-path to the photo-file!");
            }

            File photoFile = new File(req.image.getPath());
            BitmapCache bitmapCache = req.cache;
            Bitmap croppedBitmap = null;
            boolean isBitmapFromCache = false;

            if (photoFile.exists()) {
                if (bitmapCache != null) {
                    // Cache entries are keyed by file name only, not full path, so same-named
                    // files in different folders share one entry.
                    croppedBitmap = bitmapCache.getBitmap(photoFile.getName());
                }
                isBitmapFromCache = croppedBitmap != null;

                // A cached bitmap narrower than requested is evicted and reloaded; one at least as
                // wide is reused. Example: cached width 400 with request 800 reloads, while
                // request 300 reuses it.
                if (croppedBitmap != null && req.bitmapWidth > croppedBitmap.getWidth()) {
                    if (bitmapCache != null) {
                        bitmapCache.remove(photoFile.getName());
                    }
                    isBitmapFromCache = false;
                }

                if (!isBitmapFromCache) {
                    // Decodes at the requested width and stores the fresh bitmap under the file
                    // name, replacing any evicted entry.
                    croppedBitmap = BitmapUtils.loadFromFile(photoFile.getAbsolutePath(), req.bitmapWidth, -1, req.correctOrientation);
                    if (bitmapCache != null) {
                        bitmapCache.addBitmap(photoFile.getName(), croppedBitmap);
                    }
                }
                result = new BitmapLoadResult(req, croppedBitmap, isBitmapFromCache);

            } else {
                // A missing file also drops any stale cache entry, and the result is the empty
                // BitmapLoadResult: null request, null bitmap, loadedFromCache false.
                if (bitmapCache != null) {
                    bitmapCache.remove(photoFile.getName());
                }
                result = new BitmapLoadResult();
            }
            return result;
        }

        @Override
        protected void onPostExecute(BitmapLoadResult res) {
            // Runs on the main thread; if the callback was collected meanwhile, the result is
            // dropped.
            BitmapWorkerCallback cb = callbackWeakRef.get();
            if (cb != null) {
                cb.onPostExecute(res);
            }
        }
    }

    private static class AsyncBitmapDataLoader extends AsyncTask<byte[], Void, Bitmap> {

        private final WeakReference<ImageView> previewViewReference;

        public AsyncBitmapDataLoader(ImageView imgView) {
            this.previewViewReference = new WeakReference<>(imgView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ImageView photoPreviewView;
            photoPreviewView = previewViewReference.get();
            if (photoPreviewView != null) {
                photoPreviewView.setScaleType(ImageView.ScaleType.FIT_START);
                photoPreviewView.setImageBitmap(null);
            }
        }

        @Override
        protected Bitmap doInBackground(byte[]... imgDatas) {
            byte[] imageData = imgDatas[0];
            Bitmap bitmap = null;

            if (imageData == null) {
                return null;
            }
            try {
                // The value named options is passed as the offset, so decoding starts at index 0
                // and spans the whole array.
                int options = 0;
                bitmap = BitmapFactory.decodeByteArray(imageData, options, imageData.length);
            } catch (Throwable e) {
                // decoding failures yield no bitmap
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView mPhotoPreviewView;
            mPhotoPreviewView = previewViewReference.get();
            // A decoded bitmap fades in; a null result from null input or a failed decode leaves
            // the view empty.
            if (mPhotoPreviewView != null) {
                if (bitmap != null) {
                    AnimationProvider.fadeIn(mPhotoPreviewView, bitmap);

                } else {
                    mPhotoPreviewView.setImageBitmap(null);
                }
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Describes one file load: image, target width, orientation flag and optional cache.
     */
    public static class BitmapLoadRequest {
        public ResponseImage image;
        public int bitmapWidth;
        public boolean correctOrientation;
        public BitmapCache cache;

        public BitmapLoadRequest(ResponseImage img, int width, boolean correctOrientation, BitmapCache cache) {
            this.image = img;
            this.bitmapWidth = width;
            this.correctOrientation = correctOrientation;
            this.cache = cache;
        }

        /**
         * Equality covers image path, width and orientation but not cache, so two requests for the
         * same file and size are equal even with different caches; hashCode uses the same three
         * fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            BitmapLoadRequest that = (BitmapLoadRequest) obj;
            if (bitmapWidth != that.bitmapWidth) return false;
            if (correctOrientation != that.correctOrientation) return false;
            return image.getPath().equals(that.image.getPath());
        }

        @Override
        public int hashCode() {
            int result = image.getPath().hashCode();
            result = 31 * result + bitmapWidth;
            result = 31 * result + (correctOrientation ? 1 : 0);
            return result;
        }
    }

    public static class BitmapLoadResult {
        public BitmapLoadRequest loadRequest;
        public Bitmap bitmap;
        public boolean loadedFromCache;

        /**
         * Used for the missing-file case, leaving every field at its default.
         */
        public BitmapLoadResult() {
        }

        public BitmapLoadResult(BitmapLoadRequest req, Bitmap bitmap, boolean loadedFromCache) {
            this.loadRequest = req;
            this.bitmap = bitmap;
            this.loadedFromCache = loadedFromCache;
        }
    }
}
