/*
 * Base for screens built on the shared root layout, which holds a floating action button and a
 * progress overlay. While the activity is resumed, one shared AppCompatLocalReceiver listens for
 * UI update broadcasts through both the platform and LocalBroadcastManager; onPause removes both
 * registrations. A successful OIDC login result starts a token request, and the token callbacks
 * store the token or show an error dialog. Permission results pass through PermissionsHandler,
 * which calls back into this class; subclasses supply the button icon and may override the empty
 * permission and authentication hooks.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.AuthActivity;
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey._mq.tools.Resources;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey._mq.ui.generic.MQuestFloatingActionButton;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AdminCommandProtection;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.AnimationProvider;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;

public abstract class AbstractAppCompatActivity extends AppCompatActivity implements Resources,
		                                                                             ActivityCompat.OnRequestPermissionsResultCallback,
                                                                                 PermissionsHandler.PermissionCheckCallback,
                                                                                 AuthRequest.GetTokenCallback {

										/**
										 * Sentinel that getFabDrawableId returns to mean no icon;
										 * applyFabIcon then leaves the button's drawable
										 * unchanged.
										 */
										protected final int NO_FAB = -123;

										@Override
										public void onCreate(Bundle savedInstanceState) {
											super.onCreate(savedInstanceState);

											MQuest.getInstance(this);
											setContentView(R.layout.mq_root_layout);
											// Must follow setContentView, because getFab finds
											// mq_root_fab in the root layout and would return null
											// before it is set.
											initializeFab();

										}

										@Override
										protected void onResume() {
                                            super.onResume();

                                            IntentFilter localReceiverFilter = new IntentFilter(LocalReceiverTools.MQUEST_UI_UPDATE_BROADCAST);
										// The same shared instance is registered here and
										// unregistered in onPause, which needs the identical
										// object. setup receives this activity before either
										// registration.
										AppCompatLocalReceiver localReceiver = AppCompatLocalReceiver.instance();

                                            localReceiver.setup(this);
                                            // Registered twice, once with the platform as not
                                            // exported and once with LocalBroadcastManager, so the
                                            // action is received by either delivery path while
                                            // broadcasts from other apps are not delivered.
                                            registerReceiver(localReceiver, localReceiverFilter,
                                                    LocalReceiverTools.receiverFlags(false));
                                            LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, localReceiverFilter);

										}

										@Override
										protected void onPause() {

                                            AppCompatLocalReceiver localReceiver = AppCompatLocalReceiver.instance();
                                            // Every registration made in onResume is undone here,
                                            // before super.onPause, so repeated resume and pause
                                            // cycles do not pile up registrations.
                                            unregisterReceiver(localReceiver);

                                            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
                                            super.onPause();
                                        }

										@Override
										protected void onActivityResult(int requestCode, int resultCode, Intent data) {
											super.onActivityResult(requestCode, resultCode, data);
										// result code of a successful sync authorization
										if(resultCode == AuthActivity.RES_OIDC_LOGIN_OK) {
                                                showProgress(i18n("SYNC_AUTHENTICATION_PROGRESS"));
                                                Authenticathor.tokenRequest(this, this, requestCode,
										                                        data.getExtras().getString("code"));
                                              }
                                            }

										protected MQuestFloatingActionButton getFab() {
											return findViewById(R.id.mq_root_fab);
										}

										private void initializeFab() {
										                final MQuestFloatingActionButton fab = getFab();
										                applyFabIcon(fab);

                                                // Color.parseColor throws IllegalArgumentException
                                                // for an unparseable color string. The primary color
                                                // tints the background and the secondary color
                                                // drives the ripple.
                                                final int primaryColor = Color.parseColor(MQuestConfiguration.primaryColor);
                                                final int secondaryColor = Color.parseColor(MQuestConfiguration.secondaryColor);

										                fab.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
										                fab.setRippleColor(secondaryColor);
									                  }

										protected void applyFabIcon(MQuestFloatingActionButton fab) {
										                int iconId = getFabDrawableId();
										                // A NO_FAB id keeps whatever drawable the layout
										                // already gave the button.
										                if(iconId != NO_FAB) {
											              fab.setImageDrawable(ContextCompat.getDrawable(this, iconId));
                                                }
									                  }

										protected void setFabVisibilty(boolean visible) {
    										        View fab = findViewById(R.id.mq_root_fab);
    										        setFabVisibility(fab, visible);
									                  }

										private void setFabVisibility(View fab, boolean visible) {

										          // Animates only on a real change. A fade-in happens
										          // only from INVISIBLE, so a GONE button stays gone;
										          // a fade-out happens only from VISIBLE and ends at
										          // INVISIBLE. Repeating the current state does
										          // nothing.
										          if (visible && fab.getVisibility() == View.INVISIBLE) {
											          AnimationProvider.fadeIn(fab);
                                                } else if (!visible && fab.getVisibility() == View.VISIBLE) {
											          AnimationProvider.fadeOut(fab, View.INVISIBLE);
                                                }
									                  }

                                        public void showProgress(String label) {

										                final View progressContainer = findViewById(R.id.mq_root_progress_holder);

										                // Acts only when the overlay is GONE. The label is
										                // set only during that fade-in and only when
										                // non-empty, so while the overlay is shown, use
										                // setProgressLabel to change the text.
										                if (progressContainer.getVisibility() == View.GONE) {
											              AnimationProvider.fadeIn(progressContainer);
											              if (!TextUtils.isEmpty(label)){
												            setProgressLabelText(progressContainer, label);
												          }
                                                }
									                  }

                                        public void hideWaitScreen() {

										                final View progressContainer = findViewById(R.id.mq_root_progress_holder);

										                if (progressContainer.getVisibility() == View.VISIBLE) {
											          // Ends at GONE, the state showProgress checks for,
											          // so the overlay can be shown again later.
											          AnimationProvider.fadeOut(progressContainer, View.GONE);
                                                }
									                  }

										public void setProgressLabel(String label) {
                                        // Changes the text whatever the overlay's visibility.
                                        setProgressLabelText(findViewById(R.id.mq_root_progress_holder), label);
										                  }

										private void setProgressLabelText(View progressContainer, String label) {
										final TextView progressLabel = progressContainer.findViewById(R.id.mq_root_progress_label);
										progressLabel.setText(label);
                                                }


										/**
										 * Return a drawable resource id, or NO_FAB to keep the
										 * layout's icon.
										 */
										protected abstract int getFabDrawableId();

		@Override
		public String i18n(String text) {
			return I18NTexts.getI18NText(text);
		}

		@Override
		public Drawable drawable(int drawableResId) {
			return ContextCompat.getDrawable(this, drawableResId);
		}

		protected void toast(String text) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}

		protected void startPwProtected(AbstractMQuestCommand command, boolean update) {
              AdminCommandProtection.startPwProtected(command, update, this);
		}

  // Permissions

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Blacklisted permissions are handled first. The result is then routed with this activity as
    // both the context and the PermissionCheckCallback, which leads to delegatePermissionsChecked
    // or the optical scanner methods below.
    PermissionsHandler.handleBlackListedPermissions(this, permissions);
    PermissionsHandler.handlePermissionRequestResult(requestCode, permissions, grantResults,
                                                    this, this);
  }

  @Override
  public void delegatePermissionsChecked(int requestCode, String[] permissions, boolean granted) {
    onPermissionsChecked(requestCode, permissions, granted);
  }

  /**
   * Empty by default; subclasses override it to react to checked permissions.
   */
  protected void onPermissionsChecked(int requestCode, String[] permissions, boolean granted) {

  }

  @Override
  public void onOpticalCodeScannerCameraPermissionGranted() {
    StartTools.startOpticalCodeScanner(this);
  }

  @Override
  public void onOpticalCodeScannerCameraPermissionDenied() {
    // On denial the scanner is not started and the progress overlay is hidden.
    hideWaitScreen();
  }

  // Authentication

  protected void onAuthentication(int authenticationType) {

  }

  @Override
  public void didGetToken(int contextId, int authenticationType, String token) {
    // The token is stored before the hook runs, so onAuthentication executes after storeToken has
    // been called.
    Authenticathor.storeToken(this, token);
    onAuthentication(authenticationType);
  }

  @Override
  public void didGetTokenFailed(int code, String details) {
    // The code is turned into display text by SyncResponse.Error and shown in an OK dialog titled
    // with the authentication text.
    String text = SyncResponse.Error.messageForCode(code);
    DialogFactory.displayOkDialog(this, i18n("SYNC_AUTHENTICATION_TITLE"), text, 1, null);
  }

  // Nav Bar

  public void initNavigationBar(String title) {
      ActionBar actionBar = getSupportActionBar();
      // getSupportActionBar returns null when the theme has no action bar, and then nothing is
      // set.
      if (actionBar != null) {
          actionBar.setDisplayHomeAsUpEnabled(true);
          actionBar.setTitle(title);
      }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

      if (item.getItemId() == android.R.id.home) {
          // home (up) closes the activity:
          finish();
      }
      // The home item also falls through to super, so its return value decides whether the
      // selection counts as handled.
      return super.onOptionsItemSelected(item);

  }

}
