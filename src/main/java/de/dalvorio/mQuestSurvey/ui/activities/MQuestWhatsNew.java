/*
 * Decides whether to show an update notice by comparing the version code saved under the
 * "showWhatsNew" preference with the version code of the installed package. checkShowDialog reads
 * both codes and picks the message text. It then always saves the current code before deciding, so
 * the notice appears at most once per version change. The dialog content is inflated from a layout
 * and handed to DialogFactory.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

public class MQuestWhatsNew {

    private final AbstractMQuestBaseActivity context;

    public MQuestWhatsNew(AbstractMQuestBaseActivity context) {
        this.context = context;
    }

    /**
     * shows whats new after an update in a android window
     */
    private void showWhatsNew(String i18NText) {
        View contentView = getContentView(i18NText);
        DialogFactory.displayDialogWithView(context, I18NTexts.getI18NText("MQUEST"), 4, contentView, null);
    }

    private View getContentView(String i18NText) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View content = layoutInflater.inflate(R.layout.mquest_whats_new_dialog_content, null);
        TextView textView = content.findViewById(R.id.whats_new_dialog_message);
        textView.setText(i18NText);
        return content;
    }

    private int getLastVersionCode() {
        return new MQuestPreferences().getPreferenceValue(context, "showWhatsNew", 0);
    }

    private int getCurrentVersionCode() {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package info cannot be found, -1 becomes the current code and is saved like
            // any other value.
            versionCode = -1;
        }
        return versionCode;
    }

    private void disableWhatsNewDialog(int versionCode) {
        MQuestPreferences mQuestPreferences = new MQuestPreferences();
        mQuestPreferences.setPreferenceValue(context, "showWhatsNew", versionCode);
    }

    public void checkShowDialog(boolean mEditMode) {
        int lastVersionCode = getLastVersionCode();
        int currentVersionCode = getCurrentVersionCode();
        String i18NText = getI18NTextFromVersionCode(lastVersionCode, currentVersionCode);
        // Saving happens before the show check, so a launch outside edit mode also uses up the
        // notice for this version.
        disableWhatsNewDialog(currentVersionCode);
        // A stored code of 0 is the preference default, meaning no code has been saved yet, so a
        // first launch shows nothing.
        if (mEditMode && lastVersionCode != 0 && lastVersionCode != currentVersionCode && !StringUtil.isNullOrEmptyString(i18NText)) {
            showWhatsNew(i18NText);
        }
    }

    private String getI18NTextFromVersionCode(int  oldVersionCode, int newVersionCode) {
        String result = null;
        // Only old codes up to 10100 produce text: updating from 10050 to 10200 gives the thanks
        // message, while updating from 10200 to 10300 gives null and no dialog.
        if (oldVersionCode <= 10100) {
            result = "Thank you for updating mQuest.";
        }
        return result;
    }
}
