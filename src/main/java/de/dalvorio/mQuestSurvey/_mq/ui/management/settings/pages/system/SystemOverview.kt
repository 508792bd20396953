/*
 * Renders a read-only, scrollable summary of one MQuestAppSummary snapshot in five sections:
 * server, device, connectivity, mobile data and Wi-Fi. Each section is an uppercased localized
 * header followed by BaseRow title/subtitle pairs, then a hairline Divider and a 12dp Spacer
 * before the next header. Titles are resolved through the i18n helper at the bottom, which
 * delegates to I18NTexts. The only state held here is the scroll position, and the rows show
 * whatever values the model carries when it is composed.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.system

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.BaseRow
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration
import de.dalvorio.mQuestSurvey.ui.theme.SectionHeader
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary

@Composable
fun SystemOverview(
    model: MQuestAppSummary
) {

    // Scaffold hands the inner padding to the content lambda, and the Column applies it first so
    // the rows clear the top bar, then adds 12dp more at the top; rememberScrollState keeps the
    // scroll offset across recompositions.
    Scaffold(
        topBar = ComposableSingletonsSystemOverview.topBar,
        content = { contentPadding ->

            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .padding(top = 12.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Kotlin's uppercase() is locale-invariant, so headers are uppercased the same way
                // whatever the device language.
                Text(
                    text = i18n("SUMMARY_MSG_QUESTSERVER_TITLE").uppercase(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    style = TextStyle.SectionHeader
                )

                BaseRow(title = i18n("CONFIG_DIALOG_MANDATOR_FIELD_LABEL"), subtitle = model.mandator)
                BaseRow(title = i18n("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL"), subtitle = model.host)
                // The title joins the literal "Port/" with the translated SSL label, and the
                // subtitle joins the two values with " / ", so a port of 443 and an sslInfo of
                // "on" read as "443 / on".
                BaseRow(title = "Port/" + i18n("CONFIG_DIALOG_SSL_FIELD_LABEL"), subtitle = "${model.port} / ${model.sslInfo}")
                BaseRow(title = i18n("CONFIG_DIALOG_USER_FIELD_LABEL"), subtitle = model.user)

                // Divider then Spacer closes a section and gives the next header 12dp of room;
                // later sections repeat the same pair.
                Divider(thickness = Dp.Hairline)

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = i18n("SUMMARY_MSG_DEVICE_TITLE").uppercase(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    style = TextStyle.SectionHeader
                )
                // This title comes from the branding configuration rather than from i18n, so it is
                // not looked up in I18NTexts.
                BaseRow(title = MQuestBrandingConfiguration.mQuestClientAboutDescription, subtitle = model.mquestVersion)
                BaseRow(title = i18n("DEVICE_ID_CONFIG_TITLE"), subtitle = model.deviceID)
                // Three values share one row, so the order of the three titles must match the
                // order of the three subtitles.
                BaseRow(
                    title = "${i18n("DEVICE_VENDOR_TITLE")} / ${i18n("DEVICE_MODEL_TITLE")} / ${i18n("SUMMARY_MSG_DEVICE_ANDROID_VERSION_TITLE")}",
                    subtitle = "${model.manufacturer} / ${model.deviceModel} / ${model.androidVersion}"
                )
                BaseRow(title = i18n("SUMMARY_MSG_DEVICE_DATE"), subtitle = model.date)

                Divider(thickness = Dp.Hairline)

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = i18n("SUMMARY_MSG_CONNECTIVITY_TITLE").uppercase(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    style = TextStyle.SectionHeader
                )
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTION_VIA_CURRENT"), subtitle = model.currentConnectionTypeAsString)
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_IP_TITLE"), subtitle = model.ipAddress)

                Divider(thickness = Dp.Hairline)

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = i18n("SUMMARY_MSG_CONNECTIVITY_MOBILE_TITLE").uppercase(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    style = TextStyle.SectionHeader
                )
                // The same status key is reused for the Wi-Fi section, and only the section header
                // above tells the two rows apart.
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_STATUS"), subtitle = model.mobileInfoEnabled)
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTION_STATUS"), subtitle = model.mobileDataStateInfo)
                BaseRow(title = i18n("SUMMARY_MSG_MOBILE_CARRIER_TITLE"), subtitle = model.mobileCarrier)
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_DATA_TRANSMISSION_TITLE"), subtitle = model.dataTransmissionInfo)
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_DATA_ROAMING_TITLE"), subtitle = model.mobileDataRoamingInfo)

                Divider(thickness = Dp.Hairline)

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = i18n("SUMMARY_MSG_CONNECTIVITY_WIFI_TITLE").uppercase(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    style = TextStyle.SectionHeader
                )
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_STATUS"), subtitle = model.wifiInfoEnabled)
                // The subtitle shows the formatted signal strength next to its raw value,
                // separated by " / ".
                BaseRow(
                    title = i18n("DETAILS_DIALOG_SIGNAL_STRENGTH_TITLE"),
                    subtitle = "${model.wifiSignalStrength} / ${model.wifiSignalStrengthRaw}"
                )
                BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_MAC_TITLE"), subtitle = model.wifiMac)
            }
        }
    )
}

/**
 * All titles except the branding text and the "Port/" literal go through this single lookup, so
 * key changes only need to be matched in I18NTexts.
 */
internal fun i18n(key: String): String = I18NTexts.getI18NText(key)
