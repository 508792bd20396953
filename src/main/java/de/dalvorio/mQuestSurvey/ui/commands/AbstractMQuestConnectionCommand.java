package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.mese.types.MessageTypes;
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.auth.Token;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey.ui.activities.logins.ShowLoginActivity;
import de.dalvorio.mQuestSurvey.ui.commands.error.MQuestCommandException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError.Reason;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * A command that talks to the survey server: checks the network connection, refreshes the sign-in token, tells
 * whether the user has to log in first, and shows the login, the connection summary and the server's messages.
 *
 * @param <Progress> the type of the progress values
 * @param <Result> the type of the result
 */
public abstract class AbstractMQuestConnectionCommand<Progress, Result> extends AbstractMQuestCommand<Progress, Result>
		implements AuthRequest.RefreshTokenCallback {

	/** Request code of the token refresh. */
	private static final int REFRESH_TOKEN_REQUEST = 517;

	public AbstractMQuestConnectionCommand(Activity activity) {
		super(activity);
	}

	/**
	 * The first step of each connection command; it has nothing to prepare here.
	 */
	@Override
	public void runCmd() {
	}

	/**
	 * @throws MQuestCommandException (CONNECTION_UNAVAILABLE) if the device has no network connection
	 */
	protected void assertConnectionAvailable() {
		if (!isConnectionAvailable()) {
			throw new MQuestCommandException(Reason.CONNECTION_UNAVAILABLE, I18NTexts.getI18NText("CONNECTION_ERROR_MSG"));
		}
	}

	/**
	 * Shows the connection summary, continuing with the given command, if the device has no network connection.
	 *
	 * @return true if there is a connection
	 */
	protected boolean checkConnectionAndSummarizeWhenDisconnected(AbstractMQuestCommand nextCommand) {
		if (isConnectionAvailable()) {
			return true;
		}
		displayConnectionSummary(I18NTexts.getI18NText("CONNECTION_ERROR_MSG"), nextCommand);
		return false;
	}

	private boolean isConnectionAvailable() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Starts the refresh of the OpenID Connect access token when it has expired and the refresh token is still
	 * valid; the command starts again once the new token is stored.
	 *
	 * @return true if a refresh was started: the caller then stops this run
	 */
	protected boolean refreshAuthToken(final Activity activity) {
		if (!ManagementControl.instance().authViaOidc(activity)) {
			return false;
		}
		final Token token = Authenticathor.getToken(activity);
		if (token.hasValidAccessToken() || !token.hasValidRefreshToken()) {
			return false;
		}
		activity.runOnUiThread(() -> AuthRequest.refreshToken(this, REFRESH_TOKEN_REQUEST, AuthRequest.Input.build(activity),
				token.getRefreshToken()));
		return true;
	}

	@Override
	public void didRefreshToken(int statusCode, int requestCode, String responseBody) {
		Authenticathor.storeToken(activity, responseBody);
		startCommand();
	}

	@Override
	public void didRefreshTokenFailed(int statusCode, String errorMessage) {
		MQuestCommandException ex = new MQuestCommandException(Reason.UNSPECIFIED, SyncResponse.Error.messageForCode(statusCode));
		onCommandFailed(new MQuestCommandResult<Result>(null, new MQuestCommandError(ex, ex.getReason())));
	}

	/**
	 * @return true if the user has to log in before the server can be called: no valid token of the OpenID
	 *         Connect profile, or no stored password for the other profiles
	 */
	public boolean isUserLoginRequired() {
		if (ManagementControl.instance().authViaOidc(activity)) {
			Token token = Authenticathor.getToken(activity);
			return !token.hasValidAccessToken() && !token.hasValidRefreshToken();
		}
		return TextUtils.isEmpty(propertiesDAO().getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true));
	}

	/**
	 * Opens the login of the connection profile for the command that needs it; the login's result reaches the
	 * calling activity under the request code.
	 */
	protected void displayLogin(AbstractMQuestCommand command, final int requestCode) {
		activity.runOnUiThread(() -> {
			Intent intent = new Intent(activity, ShowLoginActivity.class);
			intent.putExtra("settingsProfile", ManagementControl.instance().getProfileConfig(activity));
			activity.startActivityForResult(intent, requestCode);
		});
	}

	/**
	 * Shows a connection error message with the offer of the connection details; OK continues with the command.
	 */
	protected void displayConnectionSummary(String message, AbstractMQuestCommand nextCommand) {
		DialogFactory.displayOkOrDetailsDialog(activity, I18NTexts.getI18NText("CONNECTION_ERROR_TITLE"), message, 1,
				nextCommand, nextCommand);
	}

	/**
	 * Shows the server's message; OK continues with {@link #getConfirmDialogCommand(IMessage)}.
	 */
	protected void showResultMessage(IMessage message) {
		DialogFactory.displayOkDialog(activity, message.getTitle(), message.getMessage(), message.getMessageType(),
				getConfirmDialogCommand(message));
	}

	/**
	 * @return the confirmErrorCommand for an error message, when one is set, else the confirmCommand
	 */
	protected AbstractMQuestCommand getConfirmDialogCommand(IMessage message) {
		if (message.getMessageType() == MessageTypes.ERROR_TYPE && confirmErrorCommand != null) {
			return confirmErrorCommand;
		}
		return confirmCommand;
	}

	/**
	 * The server refused the credentials: they are removed (the tokens of the OpenID Connect profile, else the
	 * stored password), so that the next connection asks for the login.
	 */
	public static void handleUnauthorizedError(Activity activity) {
		if (ManagementControl.instance().authViaOidc(activity)) {
			Token.DAO.INSTANCE.clear(activity);
		} else {
			propertiesDAO().setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true);
		}
	}

	private static IMQuestPropertiesDAO propertiesDAO() {
		return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}
}
