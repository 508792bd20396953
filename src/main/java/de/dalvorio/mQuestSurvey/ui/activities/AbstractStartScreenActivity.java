package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.control.LogoutControl;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.ConnectionConfigSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.MenuItemLink;
import de.dalvorio.mQuestSurvey._mq.ui.management.download.DownloadProjectsActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.start.StartMenu;
import de.dalvorio.mQuestSurvey.push.Push;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.RetrieveAllQuestionnairesCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowAppInfoCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.IntentBuilder;

import java.util.Arrays;
import java.util.Vector;

/**
 * Base of the start screens (task list, category grid): the frame with the screen's own layout in
 * <code>layout_stub</code>, the sync button, the options menu of {@link StartMenu} and the wait screen.
 */
public abstract class AbstractStartScreenActivity extends AbstractAppCompatActivity implements IProgressCallbackClient
{
	private String waitLabel = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewStub frame = findViewById(R.id.mq_root_stub);
		frame.setLayoutResource(R.layout.mquest_start_base);
		frame.inflate();
	}

	@Override
	protected int getFabDrawableId()
	{
		return R.drawable.ic_baseline_cloud_download_36;
	}

	/**
	 * Sets the app's name as the title.
	 */
	protected void applyTitle()
	{
		setTitle(getApplicationInfo().loadLabel(getPackageManager()));
	}

	/**
	 * Shows the sync button.
	 */
	protected void initFab()
	{
		getFab().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sync();
			}
		});
		setFabVisibilty(true);
	}

	/**
	 * Shows in the subtitle of the action bar whether results wait for synchronisation.
	 */
	protected void showSyncInfo()
	{
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setSubtitle(ManagementControl.instance().thereAreResults()
					? i18n("FINISHED_TASK_SYNC_INFO_SHORT_DESCRIPTION") : null);
		}
	}

	/**
	 * Ends the loading of the screen, once the push token is registered for the current server and user if that
	 * changed (the registration ends the wait screen itself).
	 */
	protected void postInitializeActions()
	{
		if (!Push.applyConfig(this))
		{
			stopWaitScreen();
		}
		switchSurvey(getIntent().getExtras());
	}

	/**
	 * Continues with the companion survey (1001) or the master survey (1002) that an ended survey switched to
	 * ({@link IntentBuilder#switchSurveyIntent}): the master where it was left, the companion anew or, if its data
	 * set exists, restarted.
	 */
	private void switchSurvey(Bundle extras)
	{
		final CompanionSurveyContext survey = extras == null ? null
				: (CompanionSurveyContext) extras.getSerializable(IntentBuilder.EXTRA_COMPANION_SURVEY_CONTEXT);
		if (survey == null)
		{
			return;
		}
		final boolean toCompanion = extras.getInt(IntentBuilder.EXTRA_SWITCH_SURVEY) == 1001;
		getIntent().removeExtra(IntentBuilder.EXTRA_COMPANION_SURVEY_CONTEXT);
		new AbstractMQuestCommand(this)
		{
			@Override
			public void runCmd()
			{
				QuestioningController controller = QuestioningController.getInstance();
				try
				{
					if (!toCompanion)
					{
						controller.startPauseQuestioning(activity, survey.getMasterQuestionnaire(), survey.getMasterSurveyDataSetId());
					}
					else if (survey.getCompanionSurveyDataSetId() == -1)
					{
						// the questioning controller hands on the task id (none) first, the questionnaire second
						controller.startCompanionSurvey(activity, null, survey.getCompanionQuestionnaire(),
								survey.getMasterSurveyDataSetId(), survey.getMasterQuestionnaire());
					}
					else
					{
						controller.restartCompanionSurvey(activity, survey.getCompanionQuestionnaire(),
								survey.getCompanionSurveyDataSetId(), survey.getMasterQuestionnaire(), survey.getMasterSurveyDataSetId());
					}
				}
				catch (MQuestBusinessException e)
				{
					controller.handleFatalError(e, true);
				}
			}
		}.startCommand();
	}

	/**
	 * Synchronises with the survey server; when the user confirms the sync's result, the screen reloads with the tasks
	 * the sync brought. A profile that signs in first goes through {@link StartTools#sync}.
	 */
	protected void sync()
	{
		showProgress(i18n("SYNC_WAIT_INIT_LABEL"));
		if (ManagementControl.instance().canLogin(this))
		{
			StartTools.sync(this);
			return;
		}
		SyncCommando command = new SyncCommando(this);
		command.setConfirmCommand(new AbstractMQuestCommand(this)
		{
			@Override
			public void runCmd()
			{
				runOnUiThread(() -> reloadScreen());
			}
		});
		command.startCommand();
	}

	/**
	 * The sign-in that {@link StartTools#sync} opened (request 515) is done: the sync follows.
	 */
	@Override
	protected void onAuthentication(int authenticationType)
	{
		super.onAuthentication(authenticationType);
		if (authenticationType == 515)
		{
			sync();
		}
	}

	/**
	 * Starts the survey of the task a local notification or an alarm names.
	 */
	protected void startQuestioningFromAlarm(Bundle extras)
	{
		new StartQningCommando(this, extras.getString("taskId"), extras.getString("questionnaire")).run();
	}

	/**
	 * @return whether the only category is the one of the questionnaires without category (stored as "none" by the
	 *         download)
	 */
	protected boolean isOnlyDefaultCategory(IPreStartScreenCategory[] categories)
	{
		return categories != null && categories.length == 1 && (TextUtils.isEmpty(categories[0].getCategoryId())
				|| "none".equalsIgnoreCase(categories[0].getCategoryId()));
	}

	/**
	 * @return the commands the configuration allows on the start screen
	 */
	protected Vector<String> getStartScreenCommands()
	{
		Vector<String> commands = new Vector<>();
		if (!TextUtils.isEmpty(MQuestConfiguration.regCmds))
		{
			commands.addAll(Arrays.asList(MQuestConfiguration.regCmds.split(";")));
		}
		return commands;
	}

	/**
	 * Rebuilds the menu; the screens reload their content.
	 */
	protected void reloadScreen()
	{
		invalidateOptionsMenu();
	}

	public void showWaitscreen(String label)
	{
		runOnUiThread(() -> showProgress(label));
	}

	public void stopWaitScreen()
	{
		runOnUiThread(this::hideWaitScreen);
	}

	@Override
	public String getWaitLabel()
	{
		return waitLabel;
	}

	@Override
	public void setWaitLabel(String text)
	{
		waitLabel = text;
		runOnUiThread(() -> setProgressLabel(text));
	}

	@Override
	public void setProgressValue(int progressValue)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		StartMenu.build(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.hasSubMenu())
		{
			return super.onOptionsItemSelected(item);
		}
		handleMenuItemSelected(item.getItemId());
		return true;
	}

	/**
	 * Opens what the menu entry names.
	 */
	protected void handleMenuItemSelected(int menuItemId)
	{
		if (menuItemId == R.id.pm_loadproject)
		{
			startActivityForResult(new Intent(this, DownloadProjectsActivity.class), 502);
		}
		else if (menuItemId == R.id.pm_deleteproject)
		{
			startPwProtected(new RetrieveAllQuestionnairesCommando(this, 100), true);
		}
		else if (menuItemId == R.id.pm_deletekepttaskproject)
		{
			startPwProtected(new RetrieveAllQuestionnairesCommando(this, 102), true);
		}
		else if (menuItemId == R.id.modern_settings)
		{
			startActivityForResult(new Intent(this, SettingsActivity.class), 502);
		}
		else if (menuItemId == R.id.opt_url_link)
		{
			MenuItemLink.Companion.getInstance().open(this);
		}
		else if (menuItemId == R.id.mm_appinfo)
		{
			new ShowAppInfoCommando(this).startCommand();
		}
		else if (menuItemId == R.id.opt_connection_profile_switch)
		{
			startActivity(new Intent(this, ConnectionConfigSelectActivity.class));
		}
		else if (menuItemId == R.id.opt_logout_oidc)
		{
			logout();
		}
	}

	private void logout()
	{
		LogoutControl.Companion.getInstance().handleLogout(this, new LogoutControl.Callback()
		{
			@Override
			public void onLogout()
			{
				runOnUiThread(() -> reloadScreen());
			}

			@Override
			public void onLogoutFailed()
			{
				runOnUiThread(() -> toast(i18n("SYNC_AUTHENTICATION_LOGOUT")));
			}
		}, new LogoutControl.Progress()
		{
			@Override
			public void show(String label)
			{
				showWaitscreen(label);
			}

			@Override
			public void hide()
			{
				stopWaitScreen();
			}
		});
	}
}
