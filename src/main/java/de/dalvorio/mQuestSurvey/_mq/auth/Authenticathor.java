package de.dalvorio.mQuestSurvey._mq.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.rest.ServerMetaDataKeys;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.sync.Sync;
import de.dalvorio.mQuestSurvey._mq.sync.response.MetaData;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey.sync.SyncProxyControl;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import okhttp3.Credentials;

/**
 * Entry point of the sign-in: decides whether a request may go ahead with the stored token,
 * refreshes it or opens the login page, and stores, hands out and removes the tokens.
 */
public class Authenticathor implements Sync.Callback.Get {

	private static final Authenticathor INSTANCE = new Authenticathor();

	public static Authenticathor instance() {
		return INSTANCE;
	}

	/**
	 * Returns true when the request may go ahead now: the profile does not sign in via OpenID
	 * Connect, or the access token is valid. Otherwise the token is refreshed (a valid refresh
	 * token) or the login page is opened for requestCode, the callback resumes the request, and
	 * false is returned.
	 */
	public <T extends AuthRequest.GetTokenCallback & AuthRequest.RefreshTokenCallback> boolean prepareAuth(Context context, int requestCode, T callback) {
		if (!ManagementControl.instance().authViaOidc(context)) {
			return true;
		}
		Token token = getToken(context);
		if (token.hasValidAccessToken()) {
			return true;
		}
		AuthRequest.Input input = AuthRequest.Input.build(context);
		if (token.hasValidRefreshToken()) {
			AuthRequest.refreshToken(callback, requestCode, input, token.getRefreshToken());
			return false;
		}
		Intent intent = new Intent(context, AuthActivity.class).putExtra("url", AuthEndpoints.login(input).toString());
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return false;
	}

	/**
	 * Ends the session at the sign-in server and removes the stored tokens (and the user name,
	 * when auth_clear_username_on_logout is set).
	 */
	public void logout(Context context) {
		Token token = getToken(context);
		if (!token.getRefreshToken().isEmpty()) {
			AuthRequest.logout(AuthRequest.Input.build(context), token.getRefreshToken());
		}
		Token.DAO.INSTANCE.clear(context);
		IMQuestPropertiesDAO dao = propertiesDAO();
		if (Boolean.TRUE.equals(dao.getBoolean(MQuestConfigurationKeys.Auth.CLEAR_USERNAME_ON_LOGOUT, true, true))) {
			dao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "", true);
		}
	}

	public static Token getToken(Context context) {
		return Token.DAO.INSTANCE.load(context);
	}

	/**
	 * Stores a token response of the sign-in server (JSON); a null response stores nothing.
	 */
	public static void storeToken(Context context, String tokenResponse) {
		if (tokenResponse != null) {
			Token.DAO.INSTANCE.store(context, tokenResponse);
		}
	}

	/**
	 * The basic authorization header "user@mandator" with the stored password, '@' inside both
	 * parts escaped as in the sync client.
	 */
	public static String basicAuthHeader(Context context) {
		IMQuestPropertiesDAO dao = propertiesDAO();
		String user = dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);
		String password;
		try {
			password = AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder()
					.decrypt(dao.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true));
		} catch (GeneralSecurityException e) {
			// An undecryptable password is sent empty, so the server refuses the request.
			password = "";
		}
		return Credentials.basic(SyncProxyControl.escapeAtCharacter(user) + "@" + SyncProxyControl.escapeAtCharacter(dao.getMandator()),
				password == null ? "" : password, StandardCharsets.UTF_8);
	}

	/**
	 * Exchanges the code of the login page (result 522 of AuthActivity) for the tokens.
	 */
	public static void tokenRequest(Activity activity, AuthRequest.GetTokenCallback callback, int requestCode, String code) {
		AuthRequest.loadToken(callback, requestCode, AuthRequest.Input.build(activity), code);
	}

	/**
	 * The server metadata (SyncTask.loadMetaData, requestContext = request code of the login) name the
	 * sign-in server: its address is cached for AuthRequest.Input and the login page opened.
	 */
	@Override
	public void didGet(Context context, SyncResponse response, int syncType, int requestContext) {
		propertiesDAO().setUTF(MQuestConfigurationKeys.Auth.AUTH_SERVER_URL_CACHE,
				((MetaData) response).getContent().get(ServerMetaDataKeys.AUTH_SERVER_URL), true);
		((Activity) context).startActivityForResult(new Intent(context, AuthActivity.class)
				.putExtra("url", AuthEndpoints.login(AuthRequest.Input.build(context)).toString()), requestContext);
	}

	@Override
	public void didGetFailed(Context context, SyncResponse response, int syncType, int requestContext) {
		DialogFactory.displayOkDialog((Activity) context, I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE"),
				SyncResponse.Error.messageForCode(response.getCode()), 1, null);
	}

	private static IMQuestPropertiesDAO propertiesDAO() {
		return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}
}
