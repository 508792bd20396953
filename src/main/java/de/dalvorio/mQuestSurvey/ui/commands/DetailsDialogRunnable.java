/*
 * Builds a connection summary and shows it in a dialog. When the summary reports a connection type
 * other than 0, it also starts two background probes: a TCP connect to port 80 of a fixed host,
 * and a sync-connection test against the server, each limited to TIMEOUT milliseconds. The probes
 * fill the reachability rows of the shared dialogView in their onPostExecute. suppressDialog, set
 * before run, skips the dialog and the server test. The Internet probe still runs then, but it
 * does not touch any view.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.services.sync.MQuestClientSyncBL;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Collects details of telephone configuration, device connectivity, and connectivity to the
 * MQuest Server and displays those in a dialog. Internet and MQuest Server connectivity
 * tests both have a time out of 10 seconds each.
 */
public class DetailsDialogRunnable implements Runnable {

	public static final int REACHABLE = 1;
	public static final int UNREACHABLE = 0;
	/**
	 * Milliseconds, so 10000 gives each probe at most 10 seconds. It is used both as the socket
	 * connect timeout and as the sync test timeout.
	 */
	public static final int TIMEOUT = 10000;
	/**
	 * Host that InternetTester connects to on port 80.
	 */
	private static final String INTERNET_TEST_ADDRESS = "www.connectivity-test.example";

	private Activity activity;
	private boolean suppressDialog;
	/**
	 * Passed to the dialog as the command tied to its OK action.
	 */
	private AbstractMQuestCommand detailsOkCommand;
	/**
	 * Default title and icon type. The setters must be called before run to take effect.
	 */
	private String dialogTitle = I18NTexts.getI18NText("DETAILS_DIALOG_TITLE");
	private int dialogIconType = 1;
	/**
	 * Null until displayDetailsDialog inflates it. InternetTester skips its update while it is
	 * still null.
	 */
	private View dialogView;
	private MQuestAppSummary summary;

	public DetailsDialogRunnable(Activity activity,
			AbstractMQuestCommand detailsOkCommand) {
		super();
		this.activity = activity;
		this.detailsOkCommand = detailsOkCommand;
	}

	public void run() {
		SummaryCreateRunnable summaryRun = new SummaryCreateRunnable(activity);
		// Called directly rather than posted, so the summary is complete before anything below
		// reads it.
		summaryRun.run();
		summary = summaryRun.getSummary();

		if (summary.getCurrentConnectionType() != 0) {
			// if there is a connection to the Internet, check whether the
			// Internet can be reached and also test the QuestServer
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The empty-string argument is ignored by both doInBackground methods.
					new InternetTester().execute(new String[] { "" });
					// Suppressing the dialog also skips the server test, together with its
					// unauthorized-error handling.
					if (!suppressDialog) {
						new QsTester().execute(new String[] { "" });
					}
				}
			});
		}

		if (!suppressDialog) {
			displayDetailsDialog();
		}
	}

	public void setSuppressDialog(boolean suppressDialog) {
		this.suppressDialog = suppressDialog;
	}

	public void setDialogIconType(int dialogIconType) {
		this.dialogIconType = dialogIconType;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	/**
	 * Fills the static rows and hands the view to the dialog. With a connection, the reachability
	 * texts start empty for the probes to fill. Without one, every probe-related row and progress
	 * indicator is hidden because no probe was started.
	 */
	private void displayDetailsDialog() {
		LayoutInflater factory = activity.getLayoutInflater();
		dialogView = factory.inflate(R.layout.connection_error_details, null);

		TextView tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_connection_type_title);
		tempTextView.setText(I18NTexts.getI18NText("DETAILS_DIALOG_CONNECTION_TYPE_TITLE"));
		tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_connection_type_msg);
		tempTextView.setText(summary.getCurrentConnectionTypeAsString());

		// fill in supplementary information
		if (summary.getCurrentConnectionType() != 0) {
			tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_signal_strength_title);
			// Only the signal strength title gets a trailing colon added.
			tempTextView.setText(I18NTexts.getI18NText("DETAILS_DIALOG_SIGNAL_STRENGTH_TITLE") + ":");
			tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_signal_strength_msg);
			tempTextView.setText(summary.getSignalStrength());

			tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_internet_reachable_title);
			tempTextView.setText(I18NTexts.getI18NText("DETAILS_DIALOG_INTERNET_REACHABLE_TITLE"));
			tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_internet_reachable_msg);
			tempTextView.setText("");

			tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_qs_reachable_title);
			tempTextView.setText(I18NTexts.getI18NText("DETAILS_DIALOG_QS_REACHABLE_TITLE"));
			tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_qs_reachable_msg);
			tempTextView.setText("");

			// The status icon stays hidden until QsTester sets its image and shows it.
			dialogView.findViewById(R.id.details_dialog_qs_status).setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.details_dialog_signal_strength_title).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_signal_strength_msg).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_internet_reachable_title).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_internet_progress).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_internet_reachable_msg).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_qs_reachable_title).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_qs_reachable_msg).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_qs_progress).setVisibility(View.GONE);
			dialogView.findViewById(R.id.details_dialog_qs_status).setVisibility(View.GONE);
		}

		DialogFactory.displayDialogWithView(activity, dialogTitle, dialogIconType, dialogView, detailsOkCommand);
	}

	private class InternetTester extends AsyncTask<String, Void, String> {

		/**
		 * Any Throwable, such as an unknown host or a timeout, yields the localized unreachable
		 * text. A completed connect yields the reachable text.
		 */
		protected String doInBackground(String... params) {
			String status = "";
			try {
				Socket socket = new Socket();
				SocketAddress addr = new InetSocketAddress(INTERNET_TEST_ADDRESS, 80);
				// Blocks for at most TIMEOUT ms. The socket is closed right away because only the
				// success of the connect is needed.
				socket.connect(addr, TIMEOUT);
				socket.close();
				status = I18NTexts.getI18NText("DETAILS_DIALOG_REACHABLE");
			} catch (Throwable t) {
				status = I18NTexts.getI18NText("DETAILS_DIALOG_UNREACHABLE");
			}
			return status;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// set status in the progress item and the status icon
			if (!suppressDialog && dialogView != null) {
				TextView tempTextView;

				tempTextView = (TextView) dialogView.findViewById(R.id.details_dialog_internet_reachable_msg);
				tempTextView.setText(result);
				// Hides the spinner and reveals the text that replaced it.
				dialogView.findViewById(R.id.details_dialog_internet_progress).setVisibility(View.GONE);
				dialogView.findViewById(R.id.details_dialog_internet_reachable_msg).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Tests the server sync connection and reports the outcome as a reachability flag with
	 * optional error text.
	 */
	private class QsTester extends AsyncTask<String, Void, QuestServerConnectionTestResult> {

		@Override
		protected QuestServerConnectionTestResult doInBackground(String... params) {
			try {
				MQuestClientSyncBL.testSyncConnection(TIMEOUT);
				return new QuestServerConnectionTestResult(true);
			} catch (MQuestServiceException e) {
				// sync not authorized
				if (e.getErrorCode() == 2083) {
					// Called on the background thread before the result is built. The test still
					// reports unreachable afterwards.
					AbstractMQuestConnectionCommand.handleUnauthorizedError(activity);
				}

				String errorDetails = null;
				// Error text is carried only when isDetailsPossible() returns false. Otherwise it
				// stays null and no detail row is shown.
				if (!e.isDetailsPossible()) {
					errorDetails = e.getMessage();
				}
				return new QuestServerConnectionTestResult(false, errorDetails);
			} catch (Throwable t) {
				// Any other failure counts as unreachable and carries no details.
				return new QuestServerConnectionTestResult(false);
			}
		}

		@Override
		protected void onPostExecute(QuestServerConnectionTestResult result) {
			super.onPostExecute(result);
			if (!suppressDialog) {
				String status = "";
				TextView qsStatusView;
				ImageView qsStatFlagView;
				if (result.reachable) {
					status = I18NTexts.getI18NText("DETAILS_DIALOG_REACHABLE");
				} else {
					status = I18NTexts.getI18NText("DETAILS_DIALOG_UNREACHABLE");
				}
				qsStatusView = (TextView) dialogView.findViewById(R.id.details_dialog_qs_reachable_msg);
				qsStatusView.setText(status);
				dialogView.findViewById(R.id.details_dialog_qs_progress).setVisibility(View.GONE);

				qsStatusView.setVisibility(View.VISIBLE);
				qsStatFlagView = (ImageView) dialogView.findViewById(R.id.details_dialog_qs_status);
				// Shows the complete drawable when the server is reachable and the incomplete
				// drawable otherwise.
				qsStatFlagView.setImageResource(result.reachable ? R.drawable.chapter_complete : R.drawable.chapter_incomplete);
				qsStatFlagView.setVisibility(View.VISIBLE);
				
				// display detailed error message in case there is one
				if (result.errorDetails != null) {
					// Made visible only here, so the row keeps its layout visibility when there
					// are no details.
					TextView errorDetailsView = (TextView) dialogView.findViewById(R.id.details_dialog_qs_error_details);
					errorDetailsView.setVisibility(View.VISIBLE);
					errorDetailsView.setText(result.errorDetails);
				}
			}
		}
	}

	/**
	 * Carries the probe outcome from doInBackground to onPostExecute. A null errorDetails means no
	 * detail row is shown.
	 */
	private class QuestServerConnectionTestResult {
		boolean reachable;
		String errorDetails;
		
		public QuestServerConnectionTestResult(boolean reachable) {
			this(reachable, null);
		}

		public QuestServerConnectionTestResult(boolean reachable, String errorDetails) {
			this.reachable = reachable;
			this.errorDetails = errorDetails;
		}
	}
}
