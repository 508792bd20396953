/*
 * Shows the connection configurations held by ConnectionConfigManager in a list and lets the user
 * confirm one with the floating action button. The layout goes into a stub in onCreate. The
 * message, list and button are rebuilt on every onStart, and onStop saves the selected index so
 * the new adapter can restore it. Depending on the selected item type, the button applies a
 * predefined config and syncs, starts a code scanner, or opens manual server settings, and each of
 * these stores false for CAN_SELECT_CONNECTION_CONFIG. Results of started activities come back
 * through onActivityResult, which either goes on to the start screen or resets the selection.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ActionId;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigEntry;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigManager;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.ShowAdminOptionsCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowAppInfoCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

public class ConnectionConfigSelectActivity
		extends AbstractAppCompatActivity
		implements ConnectionConfigListAdapter.ItemSelectListener, ActionId
{
	/**
	 * Selected row index carried from onStop into the next initList; -1 means no selection, and
	 * unhandled activity results set it back to -1.
	 */
	private int selectedItemIndexCache = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base activity's layout must contain a stub with this id; inflating replaces the
		// stub, so this can run only once per activity instance.
		ViewStub root__StoryboardView = (ViewStub) findViewById(R.id.mq_root_stub);
		root__StoryboardView.setLayoutResource(R.layout.mq_connection_config_select);
		root__StoryboardView.inflate();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Rebuilding here rather than in onCreate gives the adapter fresh config data each time
		// the activity becomes visible again.
		initUI();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (StartTools.triggerSync())
			sync();
	}

	@Override
	protected void onStop()
	{
		// Read before super.onStop so the selection survives the adapter being replaced in the
		// next onStart.
		this.selectedItemIndexCache = this.getAdapter().getSelectedEntryIndex();
		super.onStop();
	}

	// MARK: UI Updating

	@Override
	protected int getFabDrawableId()
	{
		return R.drawable.baseline_done_white_24;
	}

	private RecyclerView getList()
	{
		return (RecyclerView) findViewById(R.id.mq_connection_cfg_select_recycler_view);
	}

	private ConnectionConfigListAdapter getAdapter()
	{
		return (ConnectionConfigListAdapter) this.getList().getAdapter();
	}

	private void initUI()
	{
		this.initMessage();
		this.initList();
		this.initFab();
	}

	private void initMessage()
	{
		TextView tv = (TextView) findViewById(R.id.mq_connection_cfg_select_message);

		tv.setText(super.i18n(ConnectionConfigManager.getInstance(this).getConfig().message));
	}

	private void initList()
	{
		ConnectionConfigListAdapter adapter = new ConnectionConfigListAdapter(this, this, this);
		// Passing the cached index restores the previous selection; with -1 nothing is
		// preselected.
		adapter.setData(ConnectionConfigManager.getInstance(this).getConfig(), this.selectedItemIndexCache);

		RecyclerView list = this.getList();
		list.setLayoutManager(new LinearLayoutManager(this)
		{
			@Override
			public boolean supportsPredictiveItemAnimations()
			{
				return true;
			}
		});
		list.setItemAnimator(new DefaultItemAnimator());
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initFab()
	{
		super.getFab().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ConnectionConfigSelectActivity.this.didClickFab();
			}
		});
	}

	private void didClickFab()
	{
		// The button stays hidden until didSelectEntryAt shows it again after a new selection.
		super.setFabVisibilty(false);

		ConnectionConfigListAdapter adapter = this.getAdapter();
		int itemType = adapter.getSelectedItemType();

		// Any type other than the three handled ones, for example when nothing is selected, only
		// shows a toast.
		switch (itemType)
		{
			// predefined connection config
			case 101:
				ConnectionConfigEntry config = adapter.getSelectedConfig();
				ManagementController.getInstance(this).applyConnectionConfig(config);
				// Sync starts only after the selected config has been applied.
				this.sync();
				// "lock" this setting, if a config is selected
				this.rememberConnectionConfigSelect();
				break;
			// optical code scan
			case 102:
				StartTools.startOpticalCodeScanner(this);
				// "lock" this setting, if a config is selected
				this.rememberConnectionConfigSelect();
				break;
			// manual server settings
			case 103:
				StartTools.showQuestServerSettings(this);
				// "lock" this setting, if a config is selected
				this.rememberConnectionConfigSelect();
				break;
			default:
				super.toast("No selection!");
		}
	}

	private void sync()
	{
		super.showProgress(super.i18n("SYNC_WAIT_INIT_LABEL"));
		StartTools.sync(this);
	}

	private void rememberConnectionConfigSelect()
	{
		// Same persistent property write for all three handled item types.
		MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO().setBoolean(
				MQuestConfigurationKeys.CAN_SELECT_CONNECTION_CONFIG, false, true);
	}

	@Override
	protected void onAuthentication(int success)
	{
		super.onAuthentication(success);
		// A sync starts only when the result is 515; any other value only reaches the base class.
		if (success == 515)
			this.sync();
	}

	// MARK: CALLBACK: ItemSelectListener
	@Override
	public void didSelectEntryAt(int position, int itemType)
	{
		super.setFabVisibilty(true);
	}

	// MARK: CALLBACKS!
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Switches on resultCode, not requestCode, so results from the scanner and from the
		// settings screen both land in these cases; for RESULT_OK the request code is passed on
		// when the scan result is applied.
		switch (resultCode)
		{
			case 510:
				super.hideWaitScreen();
				StartTools.showStartScreen(this);
				break;
			case Activity.RESULT_OK:
				StartTools.applyConfigScanResult(requestCode, resultCode, intent, this);
				super.hideWaitScreen();
				StartTools.showStartScreen(this);
				break;
			default:
				// NOTE: This reset might raise an issue if startActivityForResult was called
				// from anywhere else
				this.getAdapter().resetSelection();
				// Clearing the cache as well stops the next onStart from restoring the selection
				// that was just reset.
				this.selectedItemIndexCache = -1;
				super.hideWaitScreen();
				break;
		}
	}

	// MARK: UI Callbacks and Menu
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item;
		// Item ids 102 and 101 must match the cases in onOptionsItemSelected; order values 0 and 1
		// put options above about in the overflow menu.
		item = menu.add(0, 102, 0, super.i18n("START_SCREEN_OPTIONS_COMMAND_LABEL"));
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		item = menu.add(0, 101, 1, super.i18n("START_SCREEN_ABOUT_COMMAND_LABEL"));
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		super.setFabVisibilty(false);

		// The button has already been hidden at this point for every item, including ids passed on
		// to the base class.
		int resId = item.getItemId();
		switch (resId)
		{
			// admin options
			case 102:
				// Admin options go through the password-protected start, while about runs
				// directly.
				super.startPwProtected(new ShowAdminOptionsCommando(this), true);
				return true;
			// about
			case 101:
				new ShowAppInfoCommando(this).startCommand();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
