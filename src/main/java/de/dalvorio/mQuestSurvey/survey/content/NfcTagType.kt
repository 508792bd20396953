/*
 * Tag formats the general NFC reader can be configured to read.
 */
package de.dalvorio.mQuestSurvey.survey.content

enum class NfcTagType {
  NDEF,
  ISO15693
}
