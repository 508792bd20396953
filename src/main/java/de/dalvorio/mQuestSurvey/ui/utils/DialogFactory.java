package de.dalvorio.mQuestSurvey.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.StringTools;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DetailsDialogRunnable;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;
import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;

/**
 * Handling of dialogs in one place
 *
 */
public class DialogFactory {

    /**
     * The current active dialog
     */
    private static AlertDialog currentActiveDialog = null;

    /**
     * Currently active dialog
     * @return returns null if there is none
     */
    public static android.app.AlertDialog getCurrentActiveDialog() {
        // Holds the dialog most recently shown through runDialogOnUIThread. Nothing in this class
        // ever resets it to null, so after a dismissal it still points to that dialog. Dialogs
        // from showConfirm and showDialogMissingFollowingPermissions are never stored here.
        return currentActiveDialog;
    }

    /**
     * Display the prepared dialog builder on UI thread
     * @param activity
     *      The activity for which a dialog is prepared
     * @param mQuestDialogBuilder
     *      The prepared dialog
     */
    private static void runDialogOnUIThread(Activity activity, final MQuestDialogBuilder mQuestDialogBuilder) {
        // Showing a dialog for a finishing activity fails on Android because its window token is
        // going away. In that case the request is dropped silently, and no command runs.
        if(activity !=null && !activity.isFinishing()) {
            // Building and showing are posted to the UI thread, so callers on any thread may use
            // the display methods. The dialog appears later, not before this method returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alert = mQuestDialogBuilder.build();
                    // show() has to come first. The buttons and the message view only exist once
                    // the dialog is shown, and getButton and findViewById return null before that.
                    alert.show();
                    /*
                    * Try to click okay button
                    */
                    if ((activity instanceof AppCompatActivity && GlobalTestInformation.Companion.isEspressoTestRunning())) {
                        // Under an Espresso run the positive button is clicked straight away. Its
                        // command runs as if the user had confirmed.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                    TextView alertTextView = alert.findViewById(android.R.id.message);
                    FontUtils.applyFontSize(alertTextView);
                    FontUtils.applyFontSizeToDialog(alert);
                    // Assigned only after the dialog has been shown and styled. A caller reading
                    // getCurrentActiveDialog from another thread may still see the previous dialog
                    // until this runnable has run.
                    DialogFactory.currentActiveDialog = alert;
                }
            });
        }
    }

    /**
     * Dialog with yes and no.
     * @param activity
     *      The activity for which the dialog should be displayed.
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog. Can be null
     * @param iconId
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param yesButtonText
     *      The text of the 'yes' button
     * @param noButtonText
     *      The text of the 'no' button
     * @param yesButtonCmd
     *      The command that will be executed when the 'yes' button is clicked
     * @param noButtonCmd
     *      The command that will be executed when the 'no' button is clicked
     */
    public static void displayDialog(final Activity activity, String title, String message, int iconId,
    /**/                             String yesButtonText, String noButtonText, AbstractMQuestCommand yesButtonCmd, AbstractMQuestCommand noButtonCmd) {
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, message, iconId);
        // A null command on either button still gives a button. Its click only stops the wait
        // screen, as set up in MQuestDialogBuilder.
        mQuestDialogBuilder
                .setPositiveCommand(yesButtonText, yesButtonCmd)
                .setNegativeCommand(noButtonText, noButtonCmd);
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Simple dialog with OK.
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog
     * @param icon
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param command
     *      The command that will be executed when the OK button is clicked
     */
    public static void displayOkDialog(final Activity activity, String title, String message, int icon,
    /**/                               final AbstractMQuestCommand command) {
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, message, icon);
        mQuestDialogBuilder.setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), command);
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Simple dialog with OK. Passing the identifier of the icon is not possible.
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog
     * @param icon
     *      The id of the icon
     * @param command
     *      The command that will be executed when the OK button is clicked
     */
    public static void displayOkDialogWithCustomIcon(final Activity activity, String title, String message, int icon,
    /**/                               final AbstractMQuestCommand command) {
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, message, 4);
        // Icon id 4 is not mapped by ResourceUtils.getResourceId, so it first gives the default
        // info drawable. setIcon then replaces it with the raw drawable id passed by the caller.
        mQuestDialogBuilder.builder.setIcon(icon);
        mQuestDialogBuilder.setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), command);
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Simple dialog with CANCEL.
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog
     * @param icon
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param command
     *      The command that will be executed when the CANCEL button is clicked
     */
    public static void displayCancelDialog(final Activity activity, String title, String message,
    /**/                                 final int icon, final AbstractMQuestCommand command) {
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, message, icon);
        mQuestDialogBuilder
                .setPositiveCommand(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), command);
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Dialog with YES and NO button.
     *
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog
     * @param icon
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param yesCmd
     *      The command that will be executed when the 'YES' button is clicked
     * @param noCmd
     *      The command that will be executed when the 'NO' button is clicked
     */
    public static void displayYesOrNoDialog(final Activity activity, String title, String message, int icon,
    /**/                                    final AbstractMQuestCommand yesCmd, final AbstractMQuestCommand noCmd) {
        displayYesOrNoDialog(activity, title, message, icon, yesCmd, noCmd, false);
    }

    /**
     * Dialog with OK and CANCEL button.
     *
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog
     * @param icon
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param okCmd
     *      The command that will be executed when the 'OK' button is clicked
     * @param cancelCmd
     *      The command that will be executed when the 'CANCEL' button is clicked
     */
    public static void displayOkOrCancelDialog(final Activity activity, String title, String message, int icon,
            /**/final AbstractMQuestCommand okCmd, final AbstractMQuestCommand cancelCmd) {
        displayYesOrNoDialog(activity, title, message, icon, okCmd, cancelCmd, true);
    }

    /**
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog
     * @param icon
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param positive
     *      The command that will be executed when the positive button is clicked
     * @param negative
     *      The command that will be executed when the negative button is clicked
     * @param useCancel
     *      If the configured negative label should displayed with 'Cancel' instead of 'No'
     */
    public static void displayYesOrNoDialog(final Activity activity, String title, String message, int icon,
            /**/final AbstractMQuestCommand positive, final AbstractMQuestCommand negative, boolean useCancel) {

        // Both labels switch. With useCancel the buttons read OK and Cancel, otherwise Yes and No.
        String positiveLabel = useCancel
        ? I18NTexts.getI18NText("OK_COMMAND_LABEL")
        : I18NTexts.getI18NText("YES_COMMAND_LABEL");
        String negativeLabel = useCancel
        ? I18NTexts.getI18NText("CANCEL_COMMAND_LABEL")
        : I18NTexts.getI18NText("NO_COMMAND_LABEL");
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, message, icon);
        mQuestDialogBuilder
                .setPositiveCommand(positiveLabel, positive)
                .setNegativeCommand(negativeLabel, negative);

        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Simple dialog with password check + OK/Cancel
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The dialog title
     * @param iconId
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param pwMessage
     *      The label for the password field
     * @param errorMessage
     *      The text which should be displayed in case of an wrong password
     *
     * @param correctPw
     *      The correct password
     * @param okCmd
     *      The command that will be executed when the OK button is clicked and the given password matches the correct password
     * @param cancelCmd
     *      The command that will be executed when the Cancel button is clicked
     */
    public static void displayOkOrCancelPwCheckDialog(final Activity activity, String title, int iconId, final String pwMessage, final String errorMessage,
        /**/                                          final String correctPw, final AbstractMQuestCommand okCmd, final AbstractMQuestCommand cancelCmd) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View checkPw = inflater.inflate(R.layout.mquest_password_check, null);
        TextView pwLabelView = (TextView) checkPw.findViewById(R.id.pwLabel);
        pwLabelView.setText(pwMessage);
        // password field
        final EditText pwText = (EditText) checkPw.findViewById(R.id.pwText);
        // Wraps okCmd so that it runs only when the entered text equals correctPw exactly
        // (case-sensitive). A null correctPw rejects every input, including an empty one.
        AbstractMQuestCommand commandWrapper = new AbstractMQuestCommand(activity) {
            @Override
            public void runCmd() {
                String enteredPw = pwText.getText().toString();
                if (correctPw == null || !correctPw.equals(enteredPw)) {
                    // wrong pw
                    LocalBroadcastUtils.stopWaitScreen(activity);
                    // The toast is posted to the UI thread, so it works whichever thread runCmd is
                    // called on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }

                // correct pw
                okCmd.execute();
            }
        };
        // showKeyboard is true so the soft keyboard opens for the password field.
        displayDialogWithView(activity, title, iconId, checkPw, commandWrapper, cancelCmd, true);
    }

    /**
     * Simple dialog with OK and details
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The title of the dialog. Can be null
     * @param message
     *      The message of the dialog
     * @param icon
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param okCommand
     *      The command that will be executed when the OK button is clicked
     * @param detailsOkCommand
     *      The command that will be executed when the OK button in the details dialog is clicked
     */
    public static void displayOkOrDetailsDialog(final Activity activity, String title, String message, final int icon,
    /**/                               final AbstractMQuestCommand okCommand,  final AbstractMQuestCommand detailsOkCommand) {
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, message, icon);
        mQuestDialogBuilder
                .setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), okCommand)
                .setNeutralCommand(I18NTexts.getI18NText("DETAILS_COMMAND_LABEL"),
            new AbstractMQuestCommand(activity) {
                @Override
                public void runCmd() {
                    new DetailsDialogRunnable(activity, detailsOkCommand).run();
                }
            }
        );
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Simple dialog with view content only and OK button
     * @param activity
     *      The activity for which the dialog should be displayed
     * @param title
     *      The dialog title
     * @param icon
     *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 as the value here will display no icon
     * @param inputField
     *      The view to be displayed in the dialog
     * @param command
     *      The command to execute when the OK button is clicked
     */
    public static void displayDialogWithView(final Activity activity, String title, int icon, final View inputField,
    /**/                                     final AbstractMQuestCommand command) {
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, null, icon);
        mQuestDialogBuilder
                .setView(inputField)
                .setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), command);
        // Font size is applied to the caller's view before it is attached. A view that already has
        // a parent cannot be added to a second dialog, so each call needs a fresh view.
        FontUtils.applyFontSize(inputField);
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Simple dialog with view content and OK or CANCEL button
     * @param activity The activity for which the dialog should be displayed
     * @param title The dialog title
     * @param iconId The identifier of the icon, see ResourceUtils.getResourceId
     * @param inputField The view to be displayed in the dialog
     * @param okCommand The command executed when the OK button is pressed
     * @param cancelCommand The command executed when the CANCEL button is pressed
     */
    public static void displayDialogWithView(final Activity activity, String title, int iconId, final View inputField,
            /**/final AbstractMQuestCommand okCommand, final AbstractMQuestCommand cancelCommand) {
        displayDialogWithView(activity, title, iconId, inputField, okCommand, cancelCommand, false);
    }

    /**
     * Simple dialog with view content and OK or CANCEL button
     * @param activity The activity for which the dialog should be displayed
     * @param title The dialog title
     * @param iconId The identifier of the icon, see ResourceUtils.getResourceId
     * @param inputField The view to be displayed in the dialog
     * @param okCommand The command executed when the OK button is pressed
     * @param cancelCommand The command executed when the CANCEL button is pressed
     * @param showKeyboard enables display of the virtual keyboard
     */
    public static void displayDialogWithView(final Activity activity, String title, int iconId, final View inputField,
            /**/final AbstractMQuestCommand okCommand, final AbstractMQuestCommand cancelCommand, boolean showKeyboard) {
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, null, iconId);
        mQuestDialogBuilder
                .setView(inputField)
                .setShowkeyboard(showKeyboard)
                .setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), okCommand)
                .setNegativeCommand(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), cancelCommand);
        FontUtils.applyFontSize(inputField);
        // With a null cancelCommand, Cancel still closes the dialog and stops the wait screen.
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * This dialog bypasses MQuestDialogBuilder. It stays cancelable, gets no font sizing, no click
     * interception on dismiss, and is not stored as currentActiveDialog. The shown dialog is
     * returned so the caller can keep hold of it.
     */
    public static AlertDialog showConfirm(final Activity activity, CharSequence title, CharSequence message, CharSequence ok,
                               final android.content.DialogInterface.OnClickListener okAction, boolean addCancel) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(message);
        // A null okAction becomes a no-op listener. The button is still shown and still dismisses
        // the dialog.
        dlgAlert.setPositiveButton(ok, okAction != null ? okAction : emptyAction());
        if(addCancel)
            dlgAlert.setNegativeButton(I18NTexts.getI18NText("NO_COMMAND_LABEL"), DialogFactory.emptyAction());
        return dlgAlert.show();
    }

    public static DialogInterface.OnClickListener emptyAction(){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Does nothing. Dismissing dialog automatically
            }
        };
    }

    public static AlertDialog showDialogMissingFollowingPermissions(final Context context, String[] missingPermissions){

        // Humanized permission names
        missingPermissions = PermissionsHandler.resolvePermissionToLocalizedStrings(context, missingPermissions);

        String missingPermissionsText = TextUtils.join(", ", missingPermissions);

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setTitle(I18NTexts.getI18NText("PERMISSIONS_LABEL"));
        dlgAlert.setMessage(I18NTexts.getI18NText("PERMISSIONS_ENABLE_MISSING_PERMISSIONS")+missingPermissionsText);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), emptyAction());
        dlgAlert.setNegativeButton(I18NTexts.getI18NText("APP_SETTINGS"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the general application settings list, not the details page of this app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                // The context may not be an Activity. Starting an activity from such a context
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return dlgAlert.show();
    }

    public static void showPermissionNotSupported(Activity activity, String... permissions){
        String joinedPermissions= TextUtils.join(", ",permissions);
        // Icon 4 falls through to the default info icon. The null command gives an OK button that
        // only stops the wait screen. Example: permissions {"A","B"} produce " [A, B]" after the
        // label.
        DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("PERMISSIONS_LABEL"),
                I18NTexts.getI18NText("PERMISSIONS_BLACKLISTED")+" ["+joinedPermissions+"]", 4,
                null/*No action on "ok"*/);
    }

    public static void displayCodeConfirmDialog(final Activity activity, final String title, final String message, final AbstractMQuestCommand positiveCommand, final int iconId) {
        // Each call draws a new five-character lowercase code. A retry after a wrong entry
        // therefore asks for a different code.
        final String code = StringTools.Companion.randomLowerCaseCode(5);
        MQuestDialogBuilder mQuestDialogBuilder
                = MQuestDialogBuilder.prepareDialog(activity, title, message, iconId);

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.survey_cancel_code_prompt, null);
        final EditText codeInput = (EditText) view.findViewById(R.id.survey_cancel_code_input);
        AbstractMQuestCommand runnable = new AbstractMQuestCommand(activity) {
            @Override
            public void runCmd() {
                // The comparison is exact and case-sensitive against the generated code. On a
                // match, positiveCommand.runCmd is called directly, not startCommand.
                if(code.equals(codeInput.getText().toString())){
                    positiveCommand.runCmd();
                }else{
                    /*
                     * Repeat dialog call if wrong code is entered
                     */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, I18NTexts.getI18NText("CANCEL_DATASET_WRONG_CODE"),
                                Toast.LENGTH_SHORT).show();
                            // The recursive call builds a completely new dialog with a new code.
                            // The wrong entry is not kept.
                            displayCodeConfirmDialog(activity, title, message, positiveCommand, iconId);
                        }
                    });
                }
            }
        };
        // The code is shown twice: as the input hint and in codeView below.
        codeInput.setHint(code);
        /* Submit dialog positive command if enter button is pressed */
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled. Handling both down and up would start the
                // command twice per Enter press.
                if( (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER) )
                {
                    // Enter clicks the dialog's OK button, so it runs the same check and also
                    // dismisses the dialog.
                    AlertDialog shownDialog = getCurrentActiveDialog();
                    if (shownDialog != null && shownDialog.isShowing()
                            && shownDialog.findViewById(R.id.survey_cancel_code_input) == codeInput) {
                        shownDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    } else {
                        runnable.startCommand();
                    }
                    return true;
                }
                return false;
            }
        });
        final TextView codeView = (TextView) view.findViewById(R.id.survey_cancel_code);
        codeView.setText(code);
        mQuestDialogBuilder
                .setView(view)
                .setShowkeyboard(true)
                .setPositiveCommand( I18NTexts.getI18NText("OK_COMMAND_LABEL"), runnable)
                .setNegativeCommand(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), null);
        FontUtils.applyFontSize(view);
        runDialogOnUIThread(activity, mQuestDialogBuilder);
    }

    /**
     * Builder for a dialog with configuration for icon, buttons and view.
     *
     */
    public static class MQuestDialogBuilder {

        private android.app.AlertDialog.Builder builder;
        private Activity activity;
        private View view;
        private boolean showKeyboard;

        private static MQuestDialogBuilder prepareDialog(Activity activity, String title, String message, int iconId){
            return new MQuestDialogBuilder(activity, title, message, iconId);
        }

        /**
         * Prepare a dialog with configuration of icon and message
         * @param activity
         *      The activity for which the dialog should be displayed
         * @param title
         *      The title of the dialog. Can be null
         * @param message
         *      The message of the dialog
         * @param iconId
         *      The identifier of the icon, see ResourceUtils.getResourceId. Having 6 here
         *      will display no icon.
         */
        private MQuestDialogBuilder(final Activity activity, String title, String message, int iconId) {
            this.activity = activity;
            // setCancelable(false) blocks the back key and outside touches from closing the
            // dialog, so it closes only through its buttons. Icon id 6 maps to 0, which shows no
            // icon.
            builder = new android.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                    .setTitle(title)
                    .setMessage(message)
                    .setIcon(ResourceUtils.getResourceId(iconId))
                    .setCancelable(false);
            // Every dialog starts with an OK button that only stops the wait screen. A later
            // setPositiveCommand replaces it, because the builder keeps one positive button.
            setupDefaultPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"));
        }

        private void setupDefaultPositiveCommand(String buttonText) {
            builder.setPositiveButton(buttonText, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LocalBroadcastUtils.stopWaitScreen(activity);
                }
            });
        }
        private void setupDefaultNegativeCommand(String buttonText) {
            builder.setNegativeButton(buttonText, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LocalBroadcastUtils.stopWaitScreen(activity);
                }
            });
        }

        /**
         * A null command falls back to the default listener, so the button still stops the wait
         * screen instead of doing nothing.
         */
        private MQuestDialogBuilder setPositiveCommand(String buttonText, final AbstractMQuestCommand command) {
            if (command == null) {
                setupDefaultPositiveCommand(buttonText);
            } else {
                builder.setPositiveButton(buttonText, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        command.startCommand();
                    }
                });
            }
            return this;
        }

        private MQuestDialogBuilder setNegativeCommand(String buttonText, final AbstractMQuestCommand command) {
            if (command == null) {
                setupDefaultNegativeCommand(buttonText);
            } else {
                builder.setNegativeButton(buttonText, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        command.startCommand();
                    }
                });
            }
            return this;
        }

        private MQuestDialogBuilder setNeutralCommand(String buttonText, final AbstractMQuestCommand command) {
            // Unlike the positive and negative buttons, a null command here leaves out the neutral
            // button entirely.
            if(command == null){
                // DO nothing
            }else{
                builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        command.startCommand();
                    }
                });
            }
            return this;
        }

        private MQuestDialogBuilder setShowkeyboard(boolean showKeyboard){
            this.showKeyboard = showKeyboard;
            return this;
        }

        private MQuestDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        private android.app.AlertDialog build() {
            android.app.AlertDialog alert = builder.create();
            // Every dialog built here triggers SurveyClickIntercepter.intercept on dismissal,
            // whichever button or path closed it.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SurveyClickIntercepter.getInstance().intercept();
                }
            });
            if(showKeyboard){
                // Requests the soft keyboard as soon as the window gains focus. Without this flag,
                // an input view in the dialog starts with the keyboard hidden.
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            if (view != null) {
                // The view is set on the created dialog before show(). AlertDialog does not accept
                // a content view once it has been shown.
                alert.setView(view);
            }
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent event) {
                    // Consumes the search key so it cannot act while the dialog is open. All other
                    // keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            return alert;
        }
    }
}
