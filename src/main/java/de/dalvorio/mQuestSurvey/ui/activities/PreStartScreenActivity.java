/*
 * Start screen that shows questionnaire categories in a grid and opens MQuestStart for the chosen
 * one. On creation and on every reload, initScreen loads all categories and clears the stored
 * category context. It then either forwards to the plain start screen, when there are no
 * categories or only the default one, or registers this class as root activity. After that it
 * either starts a questioning passed in by an alarm or builds the grid. The root activity class is
 * set back to this class whenever a launched activity returns a result.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.MQuestContextConfiguration;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.utils.TwoTabAppLeaver;
import de.dalvorio.mQuestSurvey.ui.views.PreStartScreenGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class PreStartScreenActivity extends AbstractStartScreenActivity {

	private ArrayList<IPreStartScreenCategory> categories;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stub must be inflated before initScreen, because initCategories looks up
		// pss_gridview inside the inflated layout.
		ViewStub stub = findViewById(R.id.layout_stub);
		stub.setLayoutResource(R.layout.prestartscreen_gridview);
		stub.inflate();
		initScreen();
	}

	@Override
	protected void reloadScreen() {
		super.reloadScreen();
		initScreen();
	}

	private void initScreen() {
		IPreStartScreenCategory[] allCategories = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
				.getAllCategories();

		this.categories = new ArrayList<>(Arrays.asList(allCategories));

		MQuestContextConfiguration contextConfiguration = MQuest.getConfiguration();
		// reset the stored category context
		MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO()
				.setUTF(MQuestConfigurationKeys.CATEGORY_CONTEXT, null, true);

		// With no categories, or only the default one, the grid is skipped entirely and the plain
		// start screen is used.
		if (categories == null || categories.isEmpty() || isOnlyDefaultCategory(allCategories)) {
			//pre start screen not active or no categories!
			startNewMQuestStart();
			return;
		}
		contextConfiguration.setRootActivityClass(PreStartScreenActivity.class);

		Bundle extras = getIntent().getExtras();
		if (StartTools.isActivityCalledFromAlarm(extras)) {
			startQuestioningFromAlarm(extras);
		} else {
			initUIComponents();
		}
	}

	/**
	 * Makes MQuestStart the root activity, shows it through the command and finishes this activity
	 * so that it does not remain behind the start screen.
	 */
	private void startNewMQuestStart() {
		MQuest.getConfiguration().setRootActivityClass(MQuestStart.class);
		new ShowStartCommando(this).startCommand();
		finish();
	}

	private void initUIComponents() {
		super.applyTitle();
		initCategories();
		super.initFab();
	}

	private void initCategories() {
		super.showWaitscreen("");
		PreStartScreenGridAdapter adapter = new PreStartScreenGridAdapter(this, this.categories);
		GridView gridView = findViewById(R.id.pss_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast requires every adapter item to be a PreStartScreenCategory.
				PreStartScreenCategory category = (PreStartScreenCategory) parent.getAdapter().getItem(position);
				Intent intent = new Intent(PreStartScreenActivity.this, MQuestStart.class);
				intent.putExtra("category", category.getCategoryId());
				// Request code 204 brings control back to onActivityResult below, where the root
				// activity class is restored.
				startActivityForResult(intent, 204);
			}
		});

		showSyncInfo();
		postInitializeActions();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The root class is reset before the superclass handles the result, because starting
		// MQuestStart from here may have changed it.
		MQuest.getConfiguration().setRootActivityClass(PreStartScreenActivity.class);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent key) {
		// Back is consumed (returns true) so the activity is not simply finished; leaving is
		// delegated to TwoTabAppLeaver.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TwoTabAppLeaver.Companion.getInstance().tryLeavingTheApp(this);
			return true;
		}
		return super.onKeyDown(keyCode, key);

	}

}
