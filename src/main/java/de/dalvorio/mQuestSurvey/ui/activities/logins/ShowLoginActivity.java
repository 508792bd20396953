/*
 * Shows the sign-in step for the connection profile named in the `settingsProfile` extra, then
 * finishes with a result for the caller. For the OpenID Connect profile, the activity only relays:
 * it starts AuthActivity with the login URL and passes that activity's result back unchanged. For
 * any other profile, it builds a two-field dialog in code, prefilled with the stored user. The
 * chosen button decides both what is stored and the result code.
 */
package de.dalvorio.mQuestSurvey.ui.activities.logins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.auth.AuthActivity;
import de.dalvorio.mQuestSurvey._mq.auth.AuthEndpoints;
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest;

/**
 * The login of a connection profile (extra <code>settingsProfile</code>): the OpenID Connect profile opens the login
 * page and hands its result (522 with the code) to the caller; the other profiles ask for user and password, store
 * them (the password encrypted) and return RESULT_OK.
 */
public class ShowLoginActivity extends Activity {

	/**
	 * Request code for AuthActivity. onActivityResult forwards every result without checking this
	 * code.
	 */
	private static final int OIDC_LOGIN_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the exact value "oidc" takes this branch. A missing extra (null) falls through to
		// the user and password dialog.
		if ("oidc".equals(getIntent().getStringExtra("settingsProfile"))) {
			startActivityForResult(new Intent(this, AuthActivity.class)
					.putExtra("url", AuthEndpoints.login(AuthRequest.Input.build(this)).toString()), OIDC_LOGIN_REQUEST);
			// The return keeps the dialog from being built as well. The activity stays open
			// without its own UI until onActivityResult finishes it.
			return;
		}
		final IMQuestPropertiesDAO dao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		final EditText user = new EditText(this);
		user.setHint(I18NTexts.getI18NText("CONFIG_DIALOG_USER_FIELD_LABEL"));
		// Only the user is prefilled. The password field always starts empty, so each login asks
		// for it again.
		user.setText(dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true));
		final EditText password = new EditText(this);
		password.setHint(I18NTexts.getI18NText("CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL"));
		// Masks the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		fields.addView(user);
		fields.addView(password);
		// Because the dialog cannot be cancelled, back or an outside touch does not close it. The
		// activity ends only through OK or Cancel, so it always sets a result.
		new AlertDialog.Builder(this).setTitle(I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE")).setView(fields)
				.setCancelable(false)
				.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), (dialog, which) -> {
					dao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, user.getText().toString(), true);
					// The password is stored only as returned by the string encoder. The user name
					// is stored as typed.
					dao.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, AbstractQuestioningBaseFactory.getInstance()
							.getCxStringEncoder().encrypt(password.getText().toString()), true);
					setResult(RESULT_OK);
					finish();
				})
				.setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), (dialog, which) -> {
					// Cancel stores nothing, so earlier stored credentials stay unchanged.
					setResult(RESULT_CANCELED);
					finish();
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login page's result code and data through, so the caller receives them as if
		// it had started AuthActivity itself.
		setResult(resultCode, data);
		finish();
	}
}
