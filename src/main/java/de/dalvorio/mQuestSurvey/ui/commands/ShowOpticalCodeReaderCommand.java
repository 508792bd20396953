package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import java.util.Collection;
import java.util.Collections;

import de.dalvorio.mQuestSurvey._mq.tools.StartTools;

/**
 * Opens the optical code reader for a configuration code; its result comes back to the activity
 * under request 201 (see {@link StartTools#startOpticalCodeScanner(Activity)}).
 */
public class ShowOpticalCodeReaderCommand extends AbstractMQuestCommand {

	/** Code types that a configuration code can have (names of ZXing's barcode formats). */
	public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

	public ShowOpticalCodeReaderCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		activity.runOnUiThread(() -> StartTools.startOpticalCodeScanner(activity));
	}
}
