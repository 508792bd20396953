package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;

/**
 * Builds an MQuestAppSummary right away, then adds the GSM signal strength once the phone reports
 * a first reading.
 */
public class SummaryCreateRunnable implements Runnable {
	
	private Activity activity;
	
	private MQuestAppSummary summary;
	
	private MQuestPhoneStateListener listener;

	public SummaryCreateRunnable(Activity activity) {
		this.summary = null;
		this.activity = activity;
	}

	@Override
	public void run() {
		// create summary immediately
		summary = new MQuestAppSummary(activity);
		
		final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		// A PhoneStateListener delivers its callbacks on the looper of the thread that constructs
		// it, so it is built here rather than on the calling thread.
		activity.runOnUiThread(new Runnable() {

            public void run() {
                listener = new MQuestPhoneStateListener(summary, tm);
                tm.listen(listener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
	}

	/**
	 * The summary may be returned before any signal strength has been set, because the listener
	 * fills it in later.
	 */
	public MQuestAppSummary getSummary() {
		if (summary == null) {
			run();
		}
		return summary;
	}

	/***
	 * The PhoneStateListener is created separately in order to use the phone signal strength for the mQuestAppSummary object.
	 * The listener is registered on the main UI thread and unregisters itself after the first signal strength update.
	 */

	private class MQuestPhoneStateListener extends PhoneStateListener {

		private MQuestAppSummary summary;
		private TelephonyManager tm;

		public MQuestPhoneStateListener(MQuestAppSummary summary, TelephonyManager tm) {
			this.summary = summary;
			this.tm = tm;
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);

			// Non-GSM readings leave the strength unset, but the listener still unregisters.
			if (signalStrength.isGsm()){
				summary.setGsmSignalStrength((signalStrength.getGsmSignalStrength()));
			}

			tm.listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}

}
