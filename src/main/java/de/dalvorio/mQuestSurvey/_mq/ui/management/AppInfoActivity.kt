/*
 * Fills the about screen with version, imprint, links and device diagnostics, and offers two
 * hidden actions. onCreate inflates the layout into the root stub, sets the navigation title and
 * only then calls fillComponents, whose view lookups need the inflated layout. A tap on the logs
 * row builds a report from the about description, getDeviceInfoString and the environment
 * adaptor's log, then opens it in StaticTextWebViewActivity. A long press on the device info opens
 * ConnectionConfigSelectActivity. getDeviceInfoString gathers build constants, free disk space,
 * runtime and system memory, and, on Android 11 or later, recent process exit reasons.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.ViewStub
import android.widget.TextView

import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey._mq.ui.generic.StaticTextWebViewActivity
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence

import java.io.File
import java.util.Calendar

class AppInfoActivity : AbstractAppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initView must run before fillComponents, because every findViewById there depends on the
        // inflated layout.
        initView()
        super.initNavigationBar(i18n("ABOUT_BOX_TITLE"))

        fillComponents()
    }

    private fun initView() {
        val vs = findViewById<ViewStub>(R.id.mq_root_stub)
        vs.layoutResource = R.layout.mq_application_info

        vs.inflate()
    }

    private fun fillComponents() {
        val versionInfo: TextView = findViewById(R.id.appinfo_version)
        versionInfo.text = this.getVersionString()

        val imprint: TextView = findViewById(R.id.appinfo_imprint)
        // The imprint is built as HTML with <br/> breaks; the link movement method makes its
        // anchors clickable.
        imprint.text = Html.fromHtml(getImprintString(), Html.FROM_HTML_MODE_COMPACT)
        imprint.setMovementMethod(LinkMovementMethod.getInstance())

        val privacyPolicy: TextView = findViewById(R.id.appinfo_privacy_policy)
        privacyPolicy.text = getPrivacyPolicyLink()
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance())

        val openSourceLicense: TextView = findViewById(R.id.appinfo_open_source_license)
        openSourceLicense.text = getOpenSourceLicenseLink()
        openSourceLicense.setMovementMethod(LinkMovementMethod.getInstance())

        val logs: TextView = findViewById(R.id.app_logs)
        logs.setOnClickListener() { view -> showLogs() }

        val deviceInfo: TextView = findViewById(R.id.app_info_device)
        deviceInfo.text = this.getDeviceInfoString()
        deviceInfo.isClickable = true
        // Returning true consumes the long press, so no further click handling follows.
        deviceInfo.setOnLongClickListener() { view ->
            showConnectionSelect()
            true
        }
    }

    private fun showLogs() {
        val intent = Intent(this, StaticTextWebViewActivity::class.java).apply {
            putExtra(StaticTextWebViewActivity.EXTRA_SCREEN_TITLE, "Application logs")

            // The whole report travels as one string extra: the description, a newline, the device
            // info, a blank line, and then the log that the adaptor appends into the same buffer.
            val sb = StringBuffer()
            sb.append(MQuestBrandingConfiguration.mQuestClientAboutDescription)
            sb.append("\n")
            sb.append(this@AppInfoActivity.getDeviceInfoString())
            sb.append("\n\n")
            AbstractEnvAdaptorFactory.getInstance().writeLogToStringBuffer(sb)

            putExtra(StaticTextWebViewActivity.EXTRA_TEXT, sb.toString())
        }

        startActivity(intent)
    }

    private fun showConnectionSelect() {
        val intent = Intent(this, ConnectionConfigSelectActivity::class.java)
        startActivity(intent)
    }

    /**
     * Integer division truncates the value, so 1,572,863 bytes gives 1 and anything under
     * 1,048,576 bytes gives 0.
     */
    private fun inMB(byteValue: Long): Long = byteValue / 1024 / 1024

    /**
     * The result is the about description, a fixed label and the name suffix on one line, with a
     * fixed version number on the next.
     */
    private fun getVersionString(): String = StringBuffer()
        .append(MQuestBrandingConfiguration.mQuestClientAboutDescription)
        .append(" 25a ")
        .append(MQuestBrandingConfiguration.mQuestClientAboutNameSuffixWildcard)
        .append(LINE_BREAK)
        .append("25.4.0")
        .toString()

    /**
     * The current year is appended directly after the first message, and <br/> is used because the
     * result is parsed with Html.fromHtml.
     */
    private fun getImprintString(): String = StringBuffer()
        .append(MQuestBrandingConfiguration.mQuestClientAboutMessage1)
        .append(Calendar.getInstance().get(Calendar.YEAR))
        .append("<br/>")
        .append(MQuestBrandingConfiguration.mQuestClientAboutMessage2)
        .append("<br/>")
        .append(E_MAIL + MQuestBrandingConfiguration.mQuestClientAboutEmail)
        .toString()

    /**
     * The link target and the label both come from i18n keys and are inserted into the anchor as
     * they are.
     */
    private fun getPrivacyPolicyLink(): Spanned = getLinkByBestAPILevelFunction( StringBuffer()
        .append("<a href=\"")
        .append(i18n("PRIVACY_POLICY_LINK"))
        .append("\">")
        .append(i18n("PRIVACY_POLICY"))
        .append("</a>"))

    private fun getOpenSourceLicenseLink(): Spanned = getLinkByBestAPILevelFunction( StringBuffer()
        .append("<a href=\"")
        .append("https://oss-licenses.example")
        .append("\">")
        .append(i18n("OPEN_SOURCE_LICENSES"))
        .append("</a>"))

    /**
     * Makes a single compact-mode Html.fromHtml call, with no branch on the API level.
     */
    private fun getLinkByBestAPILevelFunction(linkToClick: StringBuffer): Spanned {
        return Html.fromHtml(linkToClick.toString(), Html.FROM_HTML_MODE_COMPACT)
    }

    /**
     * Builds plain text separated by "\n"; it is used both for the on-screen device info and for
     * the logs report.
     */
    private fun getDeviceInfoString(): String {
        val sb = StringBuffer()

        sb.append(i18n("DEVICE_ID_CONFIG_TITLE") + ": ")
        sb.append(AbstractEnvAdaptorFactory.getInstance().getDeviceId())

        sb.append(LINE_BREAK)
        sb.append(i18n("DEVICE_VENDOR_TITLE") + ": " + Build.MANUFACTURER)

        sb.append(LINE_BREAK)
        sb.append(i18n("DEVICE_MODEL_TITLE") + ": " + Build.MODEL)

        sb.append(LINE_BREAK).append(BUILD + "250400 - 2026-01-28 15:17").append(LINE_BREAK)

        sb.append("Android ${Build.VERSION.RELEASE} (sdk ${Build.VERSION.SDK_INT})")

        //Storage / Memory
        sb.append("\n\n")
        val context = this
        // Reports the free space of the filesystem that holds the media directory.
        val sdCardPath = FilePersistence.getMediaDirectory(context)
        val sdCard = File(sdCardPath)
        sb.append("Disk (in MB): free ${inMB(sdCard.freeSpace)}")

        sb.append(LINE_BREAK)
        val runtime = Runtime.getRuntime()
        // These figures describe the app's own Java heap, not the whole device.
        sb.append("Runtime memory: max ${inMB(runtime.maxMemory())} / total ${inMB(runtime.totalMemory())} / free ${inMB(runtime.freeMemory())} ")

        sb.append(LINE_BREAK)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInformation = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the passed object in place, so its fields are read only after this
        // call.
        activityManager.getMemoryInfo(memoryInformation)
        val memoryString = "total ${inMB(memoryInformation.totalMem)} / available ${inMB(memoryInformation.availMem)} / threshold ${inMB(memoryInformation.threshold)}"
        sb.append("Kernel memory: ${memoryString}")
        sb.append(LINE_BREAK)
        sb.append("Kernel memory low: ${memoryInformation.lowMemory}")
        sb.append(LINE_BREAK)
        // memoryClass is already given in megabytes, so it is not passed through inMB.
        sb.append("Heap: ${activityManager.memoryClass}")

        sb.append(LINE_BREAK)
        sb.append("Low memory device: ${activityManager.isLowRamDevice}")

        sb.append(LINE_BREAK)
        // The exit-reason and kill-report APIs exist only from API level 30 (R), so older devices
        // get neither line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sb.append("Supports low memory kill report: ${ActivityManager.isLowMemoryKillReportSupported()}")

            sb.append(LINE_BREAK).append(LINE_BREAK).append("Recent app exits:")
            // Asks for at most 10 recent exit records of this package; a pid of 0 selects all
            // processes.
            val killList = activityManager.getHistoricalProcessExitReasons(packageName, 0, 10)
            killList.takeIf { list -> !list.isEmpty() }?.forEach { ai ->
                sb.append(LINE_BREAK)
                sb.append("Reason: ${ai.reason} - Description: ${ai.description}")
            }
        }

        // A final line break is always appended, even when the API branch is skipped.
        return sb.append(LINE_BREAK).toString()
    }

    override fun getFabDrawableId(): Int {
        // This screen shows no floating action button.
        return NO_FAB
    }

    companion object {
        const val BUILD = "Build: "
        const val E_MAIL = "E-Mail: "
        const val LINE_BREAK = "\n"
    }
}
