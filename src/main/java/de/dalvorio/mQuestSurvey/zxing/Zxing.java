package de.dalvorio.mQuestSurvey.zxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collection;

/**
 * Starts an optical code scan: either in the app's own {@link ScanActivity} or in an installed
 * scanner app. Both answer in the same form: result code RESULT_OK with the extras
 * {@link #SCAN_RESULT} (the text of the code) and {@link #SCAN_RESULT_FORMAT}.
 */
public class Zxing {

	/** Action that scanner apps answer. */
	public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

	/** Extra of the request: the accepted code types, comma-separated. */
	public static final String SCAN_FORMATS = "SCAN_FORMATS";

	/** Extra of the result: the text of the code. */
	public static final String SCAN_RESULT = "SCAN_RESULT";

	/** Extra of the result: the type of the code. */
	public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

	private static final Zxing INSTANCE = new Zxing();

	public static Zxing getInstance() {
		return INSTANCE;
	}

	/**
	 * Intent of the app's own scanner for the given code types (names of ZXing's barcode
	 * formats); to be started for result.
	 */
	public Intent getStartScannerIntent(Activity activity, Collection<String> types) {
		Intent intent = new Intent(activity, ScanActivity.class);
		if (types != null && !types.isEmpty()) {
			intent.putExtra(SCAN_FORMATS, TextUtils.join(",", types));
		}
		return intent;
	}

	/**
	 * Starts an installed scanner app for result under the request code; when no app can scan,
	 * runs onNotAvailable instead.
	 */
	public void startExternScanner(Activity activity, int requestCode, Runnable onNotAvailable) {
		try {
			activity.startActivityForResult(new Intent(SCAN_ACTION), requestCode);
		} catch (ActivityNotFoundException e) {
			onNotAvailable.run();
		}
	}
}
