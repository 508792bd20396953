/*
 * Scans a code with the camera. Once the camera provider is ready on the main thread, bindCamera
 * ties a preview and a frame analysis to the activity's lifecycle. Each frame is decoded on one
 * background thread with the shared reader. The first success is handed to the UI thread, where
 * deliver sets the result once and finishes. If the provider cannot be obtained, the scan ends
 * with RESULT_CANCELED.
 */
package de.dalvorio.mQuestSurvey.zxing;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own code scanner: shows the back camera and decodes its frames with ZXing until a code
 * of the requested types (extra {@link Zxing#SCAN_FORMATS}) is read, then finishes with RESULT_OK
 * and the code in {@link Zxing#SCAN_RESULT}. The caller holds the camera permission.
 */
public class ScanActivity extends ComponentActivity {

	/**
	 * The reader gets its hints in onCreate before any frame arrives, and after that only the
	 * single analysis thread uses it.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	private final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();

	private PreviewView previewView;

	/**
	 * Several frames can decode before finish takes effect; this flag, touched only on the UI
	 * thread, lets just the first result through.
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previewView = new PreviewView(this);
		setContentView(previewView);
		reader.setHints(hints(getIntent().getStringExtra(Zxing.SCAN_FORMATS)));

		final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
		future.addListener(() -> {
			try {
				bindCamera(future.get());
			} catch (Exception e) {
				// The caller still gets an answer when the camera cannot be bound, instead of a
				// screen that stays empty.
				setResult(RESULT_CANCELED);
				finish();
			}
		}, ContextCompat.getMainExecutor(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		analysisExecutor.shutdown();
	}

	private void bindCamera(ProcessCameraProvider provider) {
		Preview preview = new Preview.Builder().build();
		preview.setSurfaceProvider(previewView.getSurfaceProvider());
		ImageAnalysis analysis = new ImageAnalysis.Builder()
				.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
				.build();
		analysis.setAnalyzer(analysisExecutor, this::analyze);
		// Any use cases bound earlier are released first, so the camera binds the preview and
		// analysis only.
		provider.unbindAll();
		provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
	}

	/**
	 * Decodes the luminance plane of one frame; a frame without a code is skipped.
	 */
	private void analyze(ImageProxy image) {
		try {
			ImageProxy.PlaneProxy plane = image.getPlanes()[0];
			ByteBuffer buffer = plane.getBuffer();
			int rowStride = plane.getRowStride();
			// Rows can be padded beyond the image width, so the buffer is taken row stride by row
			// stride; with width 640, stride 704 and height 480 that is 337920 bytes, and the
			// source below reads only the first 640 columns of each row. The min copies less when
			// the buffer is shorter than stride times height.
			byte[] data = new byte[rowStride * image.getHeight()];
			buffer.get(data, 0, Math.min(buffer.remaining(), data.length));
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, rowStride, image.getHeight(),
					0, 0, image.getWidth(), image.getHeight(), false);
			// A frame without a code throws ReaderException, which ends the attempt for this frame
			// only.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			runOnUiThread(() -> deliver(result));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// The reset clears the reader's state between frames, and closing the image lets the
			// analysis deliver the next frame.
			reader.reset();
			image.close();
		}
	}

	private void deliver(Result result) {
		if (done) {
			return;
		}
		done = true;
		setResult(RESULT_OK, new Intent()
				.putExtra(Zxing.SCAN_RESULT, result.getText())
				.putExtra(Zxing.SCAN_RESULT_FORMAT, result.getBarcodeFormat().toString()));
		finish();
	}

	/**
	 * Decoding hints for the comma-separated format names; without names every format is tried.
	 */
	static Map<DecodeHintType, Object> hints(String formats) {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		List<BarcodeFormat> possible = new ArrayList<>();
		if (formats != null) {
			// For "QR_CODE, EAN_13,foo" the trimmed names give QR_CODE and EAN_13, and foo is
			// dropped.
			for (String name : formats.split(",")) {
				try {
					possible.add(BarcodeFormat.valueOf(name.trim()));
				} catch (IllegalArgumentException e) {
					// not a format name: ignored
				}
			}
		}
		// With no valid name, no POSSIBLE_FORMATS hint is set, so the reader tries all of its
		// formats.
		if (!possible.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
		}
		return hints;
	}
}
