package de.dalvorio.mQuestSurvey._mq.tools

import android.app.Activity
import android.content.Intent
import android.net.Uri

import java.net.MalformedURLException
import java.net.URL

class UrlTools
{

    fun validateUrl(url: String?): Boolean
    {
        if (url.isNullOrBlank())
            return false

        try
        {
            // Only parsing happens here: an unknown protocol throws MalformedURLException and
            // yields false.
            URL(url)
            return true
        }
        catch (exception: MalformedURLException)
        {
            return false
        }
    }

    fun open(url: String, activity: Activity): Boolean
    {
        // Returns true whenever startActivity does not throw.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }

    companion object
    {
        private val instance = UrlTools()

        fun getInstance() = instance
    }

}
