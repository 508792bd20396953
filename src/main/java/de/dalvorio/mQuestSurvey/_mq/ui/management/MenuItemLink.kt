/*
 * Singleton that supplies the label and URL of a configurable menu link, both read from the stored
 * properties. open validates the URL and either hands it to the URL tools or shows a short toast
 * when it is invalid.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management

import android.app.Activity
import android.content.Context
import android.widget.Toast

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey._mq.tools.UrlTools
import de.dalvorio.mQuestSurvey.context.MQuest

class MenuItemLink {
    companion object {
        private val instance = MenuItemLink()
        fun getInstance(): MenuItemLink = instance
    }

    /**
     * Each call reads the value from the properties DAO again; nothing is cached in this object.
     */
    private fun load(key: String, context: Context): String {
        return MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getUTF(key, true, true)
    }

    fun label(context: Context): String = load(MQuestConfigurationKeys.MENU_ITEM_LINK_TITLE, context)
    fun url(context: Context): String = load(MQuestConfigurationKeys.MENU_ITEM_LINK_URL, context)

    fun open(activity: Activity) {
        val url = url(activity)
        // When the URL fails validation, a toast is shown and nothing is opened.
        if (!UrlTools.getInstance().validateUrl(url)) {
            Toast.makeText(activity, I18NTexts.getI18NText("NO_URL_MENU_LINK_ITEM"), Toast.LENGTH_SHORT).show();
            return
        }

        UrlTools.getInstance().open(url, activity)
    }
}
