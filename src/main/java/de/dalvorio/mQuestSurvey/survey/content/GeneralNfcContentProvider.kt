/*
 * Fills a single text response from an NFC scan. Tapping the scan button enables foreground
 * dispatch on the hosting activity and shows a blocking dialog. Tag intents then arrive in
 * onNewIntent, which decodes either an NDEF text record or an ISO 15693 block read. It stores the
 * string in data.response, refreshes the view and triggers the element's reaction. Any other
 * button clears the response, and onPause turns dispatch off and dismisses the dialog.
 */
package de.dalvorio.mQuestSurvey.survey.content

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.view.View
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor
import de.dalvorio.mQuest.base.ElementPropertiesReader
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.notification.NotificationUtil
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder
import de.dalvorio.mQuestSurvey.survey.viewholder.GeneralNfcViewHolder
import java.io.IOException
import java.nio.charset.StandardCharsets

class GeneralNfcContentProvider(
  val surveyElement: ISurveyElement
) : AbstractSurveyElementContentProvider<String>(surveyElement) {

  /**
   * Set in initResponseSectionModel; getDefaultAdapter returns null on devices without NFC, which
   * enableNfcForegroundDispatch reports as an error.
   */
  private var nfcAdapter: NfcAdapter? = null
  /**
   * Kept so that onPause and onNewIntent can dismiss the dialog.
   */
  private var scanDialog: AlertDialog? = null

  /**
   * This and the following getters re-read the element properties on every access; nothing is
   * cached.
   */
  private val displayScanResult: Boolean
    get() = ElementPropertiesReader(surveyElement.elementProperties)
        .getElementProperty("questioning_question_nfc_display_content", true)

  /**
   * Any value other than "iso15693", including a missing property, selects NDEF.
   */
  private val tagType: NfcTagType
    get() = if (super.getElementProperty(
            "questioning_question_general_nfc_reader_tag_type",
            "ndef"
        ) == "iso15693"
    ) NfcTagType.ISO15693 else NfcTagType.NDEF

  /**
   * For NDEF this many payload bytes are dropped. A text record with a two-letter language code
   * such as "en" has one status byte plus two language bytes, which matches the default 3. For ISO
   * 15693 the value is sent as the first block number, so it counts blocks, not bytes.
   */
  private val bytesToSkip: Int
    get() = getElementProperty("questioning_question_nfc_bytes_to_content", if (tagType == NfcTagType.NDEF) 3 else 0)

  /**
   * Sent as the block-count byte of the read command; in ISO 15693 this field is one less than the
   * number of blocks returned, so 10 requests 11 blocks.
   */
  private val iso15693Blocks: Int
    get() = getElementProperty("questioning_question_general_nfc_reader_iso15693_blocks", 10)

  companion object {
    private val log: IMQuestLoggingAdaptor =
        AbstractLoggingAdaptorFactory.getLoggingAdaptor("GeneralNfcContentProvider")
  }

  override fun initResponseSectionModel() {
    // Restores any previously saved response text, so a stored scan shows again on return.
    data.response = data.surveyElementResponseText
    nfcAdapter = NfcAdapter.getDefaultAdapter(context)
  }

  override fun canQuickClick(): Boolean {
    return true
  }

  override fun getResponseSectionViewCount(): Int {
    return 1
  }

  /**
   * With an empty response only the scan button is labelled. Otherwise the labels switch to
   * scan-again and delete, and the scanned text appears only if displayScanResult is true.
   */
  override fun bindViewInResponseSectionAt(indexInResponseSection: Int, viewHolder: AbstractViewHolder) {
    val holder = viewHolder as GeneralNfcViewHolder
    val response = data.response
    if (response.isEmpty()) {
      holder.scanButton.text = super.getSurveyTextProperty("survey_nfc_start_scan", i18n("SURVEY_NFC_START_SCAN_ANDROID"))
      holder.deleteButton.visibility = View.GONE
      holder.lastScanTextView.text = ""
      holder.lastScanTextView.visibility = View.GONE
    } else {
      holder.scanButton.text = super.getSurveyTextProperty("survey_nfc_scan_again", i18n("SURVEY_NFC_SCAN_AGAIN_ANDROID"))
      holder.deleteButton.text = super.getSurveyTextProperty("survey_nfc_delete_scan", i18n("SURVEY_NFC_DELETE_SCAN_ANDROID"))
      holder.deleteButton.visibility = View.VISIBLE
      if (displayScanResult) {
        holder.lastScanTextView.text = super.getSurveyTextProperty("survey_nfc_last_scan", i18n("SURVEY_NFC_LAST_SCAN")) + ":\n" + data.response.toString()
        holder.lastScanTextView.visibility = View.VISIBLE
      }
    }
    holder.setEnabled(!super.disableResponseSection())
  }

  /**
   * Copies the in-memory response into the element's response before it is stored.
   */
  override fun prepareSurveyElementResponse() {
    data.surveyElement.response.responseText = data.response
  }

  override fun resetChoiceForCoding(isCodedAnswerSelected: Boolean) {
    // Nothing to reset
  }

  override fun getResponseViewType(indexInResponseSection: Int): Int {
    // View type of the general NFC item
    return 711
  }

  /**
   * Every view other than the scan button is treated as delete, which clears the response.
   */
  override fun onResponseItemClicked(position: Int, view: View) {
    if (view.id == R.id.nfc_scan_button) {
      enableNfcForegroundDispatch()
    } else {
      data.response = ""
      notifyUpdateContentExceptText()
      super.triggerReaction()
    }
  }

  /**
   * Foreground dispatch belongs to the resumed activity, so it is turned off before the superclass
   * pause runs.
   */
  override fun onPause() {
    disableNfcForegroundDispatch()
    scanDialog?.dismiss()
    super.onPause()
  }

  /**
   * Dispatch stays enabled after a scan, until Cancel is pressed or the activity pauses.
   */
  override fun onNewIntent(intent: Intent?) {
    if (intent == null) {
      return
    }

    scanDialog?.dismiss()

    // The decoder is chosen by the intent action, not by tagType. With the null filters used in
    // enableNfcForegroundDispatch, Android delivers tags as ACTION_TAG_DISCOVERED.
    val receivedData: String? = when (intent.action) {
      NfcAdapter.ACTION_NDEF_DISCOVERED -> {
        val rawNdef = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)

        val messages = rawNdef?.map { it as NdefMessage }
        if (messages == null) {
          log.error("Did not find any NDEF NFC messages")
          showErrorToast()
          null
        } else {
          processNdefMessages(messages)
        }
      }

      NfcAdapter.ACTION_TAG_DISCOVERED -> {
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag == null) {
          log.error("ISO tag not available (null) in the scanner response!")
          showErrorToast()
          null
        } else {
          processIsoNfcData(tag)
        }
      }

      else -> null
    }

    // A null result leaves the previous response unchanged; the failing branch has already shown a
    // toast.
    if (receivedData != null) {
      data.response = receivedData
      notifyUpdateContentExceptText()
      super.triggerReaction()
    }
  }

  /**
   * Returns the UTF-8 text after the reply's flags byte, or null after logging and showing a
   * toast.
   */
  private fun processIsoNfcData(tag: Tag): String? {
    val tech = NfcV.get(tag)
    if (tech == null) {
      log.error("Incompatible tag-type: ${tag.javaClass.simpleName}")
      showTagTypNotSupportedToast()
      return null
    }

    try {
      tech.connect()
    } catch (e: IOException) {
      log.error("Error tyring to connect to the tag.", e)
      toast("NFC tag connection failed")
      return null
    }

    // With bytesToSkip 0 and default blocks, the request is 00 23 00 0A. A reply starting 0x00 is
    // decoded from its second byte on.
    try {
      // ISO 15693 "read multiple blocks": flags, command, first block, block count
      // The first reply byte holds the response flags; bit 0 set means the tag reported an error.
      return tech.transceive(byteArrayOf(0x00, 0x23, bytesToSkip.toByte(), iso15693Blocks.toByte()))
          ?.takeIf { it.isNotEmpty() && (it[0].toInt() and 0x01) == 0 }
          ?.let { String(it, 1, it.size - 1, StandardCharsets.UTF_8) }
          ?: run {
            log.error("Did not receive valid data from the tag")
            showErrorToast()
            null
          }
    } catch (e: IOException) {
      log.error("Error while reading ISO-15693 tag!", e)
      showErrorToast()
      return null
    } finally {
      // Close failures are only logged, so they never change the returned value.
      try {
        tech.close()
      } catch (e: IOException) {
        log.info("Could not close the tag connection")
      }
    }
  }

  private fun enableNfcForegroundDispatch() {
    try {
      // Single-top makes the existing activity receive the tag through onNewIntent instead of
      // starting a new instance.
      val intent = Intent(activity.applicationContext, activity.javaClass)
          .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      // The system adds the tag extras to this intent when it fires, which needs a mutable
      // PendingIntent.
      val pendingIntent = PendingIntent.getActivity(
          activity.applicationContext,
          0,
          intent,
          NotificationUtil.mutablePendingIntentFlag()
      )

      nfcAdapter?.let {
        // Null filters and tech lists make the activity receive every tag.
        it.enableForegroundDispatch(activity, pendingIntent, null, null)
        showScanDialog()
      } ?: run {
        showErrorToast()
        log.error("Could not enable NFC because adapter is null")
      }
    } catch (e: UnsupportedOperationException) {
      toast(i18n("SURVEY_NFC_NOT_SUPPORTED"))
    } catch (e: IllegalStateException) {
      showErrorToast()
      log.error("Could not enable NFC", e)
    }
  }

  private fun disableNfcForegroundDispatch() {
    try {
      nfcAdapter?.disableForegroundDispatch(activity)
    } catch (e: Exception) {
      log.info("Could not disable NFC")
    }
  }

  /**
   * Only the first record of the first message is read, and it must be an NFC Forum text record.
   * Any other shape throws into the single catch. Payload 02 'e' 'n' 'H' 'i' with 3 bytes skipped
   * yields "Hi".
   */
  private fun processNdefMessages(messages: List<NdefMessage>): String? {
    val device = messages.firstOrNull() as NdefMessage
    try {
      val data = device.records
      val first = data.firstOrNull()
          ?: throw IllegalArgumentException()

      val type = first.type
          ?: throw IllegalArgumentException()

      if (!type.contentEquals(NdefRecord.RTD_TEXT)) {
        throw IllegalArgumentException()
      }

      return first.payload
          .drop(bytesToSkip)
          .toByteArray()
          .let { String(it, StandardCharsets.UTF_8) }
    } catch (e: Exception) {
      log.error("Could not decode NDEF NFC payload", e)
      showErrorToast()
      return null
    }
  }

  private fun showScanDialog() {
    val builder = AlertDialog.Builder(context)
    builder.setTitle(i18n("SURVEY_NFC_SCAN_HINT_TITLE"))
    builder.setMessage(i18n("SURVEY_NFC_SCAN_HINT"))
    // Not cancelable, so only Cancel, a scan or a pause closes it; Cancel also disables dispatch.
    builder.setCancelable(false)
    builder.setPositiveButton(i18n("CANCEL_COMMAND_LABEL")) { di, _ ->
      disableNfcForegroundDispatch()
      di.dismiss()
    }
    this.scanDialog = builder.show()
  }

  private fun showErrorToast() {
    toast(i18n("SURVEY_NFC_SCAN_FAILED"))
  }

  private fun showTagTypNotSupportedToast() {
    toast(i18n("SURVEY_NFC_TAG_TYPE_NOT_SUPPORTED"))
  }
}
