package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;

/**
 * Base of the classic screens: makes sure the app's service runs, hands the subclass {@link #onMQuestCreate()}, shows
 * the wait screen and answers the UI update broadcasts (<code>LocalReceiverTools</code>) while resumed.
 */
public abstract class AbstractMQuestBaseActivity extends Activity implements PermissionsHandler.PermissionCheckCallback
{
	public IMQuestLoggingAdaptor log;

	/**
	 * Label of the wait screen; read by name by the sync command.
	 */
	private String waitScreenLabel = "";

	private ProgressDialog waitScreen;

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onUpdateBroadcast(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		log = MQuest.getInstance(this).getBaseFactory().getLoggingAdaptor(getClass().getName());
		onMQuestCreate();
	}

	/**
	 * Called from {@link #onCreate(Bundle)} once the app's service is in place.
	 */
	protected void onMQuestCreate()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter(LocalReceiverTools.MQUEST_UI_UPDATE_BROADCAST));
	}

	@Override
	protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		stopWaitScreen();
		super.onDestroy();
	}

	private void onUpdateBroadcast(Intent intent)
	{
		Object action = intent.getSerializableExtra(LocalReceiverTools.MQUEST_UI_UPDATE_ACTION);
		if (!(action instanceof LocalReceiverTools.UpdateAction))
		{
			return;
		}
		String message = intent.getStringExtra(LocalReceiverTools.MQUEST_UI_UPDATE_MESSAGE);
		switch ((LocalReceiverTools.UpdateAction) action)
		{
			case SHOW_WAIT_SCREEN:
				showWaitscreen(message);
				break;
			case STOP_WAIT_SCREEN:
				stopWaitScreen();
				break;
			case SET_WAIT_LABEL:
				setWaitLabel(message);
				break;
			case APPLY_FONT_SIZE:
				applyFontSize();
				break;
			case SHOW_TOAST:
				showToast(message, Toast.LENGTH_SHORT);
				break;
			case ACTIVITY_UPDATE:
				onActivityUpdate(intent.getIntExtra(LocalReceiverTools.MQUEST_UI_UPDATE_TYPE, 0),
						intent.getIntExtra(LocalReceiverTools.MQUEST_UI_UPDATE_INDEX, 0));
				break;
		}
	}

	/**
	 * Hook for the activity updates a content provider sends; does nothing here.
	 */
	public void onActivityUpdate(int type, int arg1)
	{
	}

	/**
	 * Shows the wait screen with the label, or sets the label while it is shown.
	 */
	public void showWaitscreen(final String label)
	{
		runOnUiThread(() -> {
			waitScreenLabel = label == null ? "" : label;
			if (isFinishing())
			{
				return;
			}
			if (waitScreen == null)
			{
				waitScreen = new ProgressDialog(this);
				waitScreen.setIndeterminate(true);
				waitScreen.setCancelable(false);
			}
			waitScreen.setMessage(waitScreenLabel);
			if (!waitScreen.isShowing())
			{
				waitScreen.show();
			}
		});
	}

	public void stopWaitScreen()
	{
		runOnUiThread(() -> {
			if (waitScreen != null && waitScreen.isShowing())
			{
				waitScreen.dismiss();
			}
		});
	}

	public void setWaitLabel(final String label)
	{
		runOnUiThread(() -> {
			waitScreenLabel = label == null ? "" : label;
			if (waitScreen != null)
			{
				waitScreen.setMessage(waitScreenLabel);
			}
		});
	}

	public boolean isWaitscreenShowing()
	{
		return waitScreen != null && waitScreen.isShowing();
	}

	public void showToast(final String text, final int duration)
	{
		runOnUiThread(() -> Toast.makeText(this, text, duration).show());
	}

	/**
	 * Applies the configured font size to the content of the screen.
	 */
	public void applyFontSize()
	{
		FontUtils.applyFontSize(getWindow().getDecorView());
	}

	/**
	 * Rebuilds the options menu of the action bar.
	 */
	public void invalidateActionBar()
	{
		invalidateOptionsMenu();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsHandler.handleBlackListedPermissions(this, permissions);
		PermissionsHandler.handlePermissionRequestResult(requestCode, permissions, grantResults, this, this);
	}

	@Override
	public void delegatePermissionsChecked(int requestCode, String[] permissions, boolean granted)
	{
		onPermissionsChecked(requestCode, permissions, granted);
	}

	/**
	 * Hook for the result of a permission request; does nothing here.
	 */
	protected void onPermissionsChecked(int requestCode, String[] permissions, boolean granted)
	{
	}

	@Override
	public void onOpticalCodeScannerCameraPermissionGranted()
	{
		StartTools.startOpticalCodeScanner(this);
	}

	@Override
	public void onOpticalCodeScannerCameraPermissionDenied()
	{
		stopWaitScreen();
	}
}
