/*
 * Static helpers that let an Activity receive NFC tags while in the foreground and read an
 * e-ticket from a discovered tag. stopForegroundDispatch undoes setupForegroundDispatch.
 * startReader handles the intent that a tag delivers: it connects the IsoDep technology, passes it
 * to NfcReader.performTask and vibrates when that call returns true. Results reach the caller
 * through IReadNfcComplete, while the methods themselves return the int status codes declared
 * below.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Vibrator;
import android.util.Log;

import de.dalvorio.mQuestSurvey.notification.NotificationUtil;

import java.io.IOException;

public class NfcTicketReader {

    // foreground dispatch constants
    public static final int NFC_SETUP_SUCCESS = 100;
    public static final int NFC_DISABLED = 101;
    public static final int DEVICE_HAS_NO_NFC_CAPABILITY = 102;
    public static final int NFC_NO_INFORMATION = 103;
    public static final int NFC_READ_SUCCESS = 104;

    // Setup Nfc Reader
    public static int setupForegroundDispatch(Activity activity, NfcAdapter adapter) {
        // A null adapter is reported as DEVICE_HAS_NO_NFC_CAPABILITY, while an adapter that exists
        // but is switched off gives NFC_DISABLED.
        if (adapter != null) {
            if (adapter.isEnabled()) {
                // The pending intent targets the same activity class with
                // FLAG_ACTIVITY_SINGLE_TOP, so a tag reaches the running instance instead of
                // starting a new one.
                Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, NotificationUtil.mutablePendingIntentFlag());
                adapter.enableForegroundDispatch(activity, pendingIntent, null, new String[][]{});
                return NFC_SETUP_SUCCESS;
            } else {
                return NFC_DISABLED;
            }
        } else {
            return DEVICE_HAS_NO_NFC_CAPABILITY;
        }
    }

    // Close Nfc Reader
    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        if (adapter != null) adapter.disableForegroundDispatch(activity);
    }

    // Read eTicket
    public static int startReader(Intent intent, IReadNfcComplete iReadNfcComplete, final Activity activity, String eTicketConfig) {
        NfcReader mTicket;

        // Check that eTicketConfig does not contain an empty string
        if (!"".equals(eTicketConfig)) {
            // Check that `TAG_DISCOVERED` was the intent that launched us
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // Get Isodep tech from tag
                IsoDep tech = IsoDep.get(tagFromIntent);
                // connect tech obj. if not null
                if (tech != null) {
                    try {
                        tech.connect();
                        mTicket = new NfcReader(iReadNfcComplete, tech);
                        // Implicit call of iReadNfcComplete functions
                        if (mTicket.performTask(eTicketConfig)) {
                            vibrate(activity);
                        }
                    } catch (IOException ie) {
                        // IOException and IllegalStateException are only logged, and the method
                        // still returns NFC_READ_SUCCESS.
                        Log.e("MQUEST", "Error in startReader", ie);
                    } catch (IllegalStateException ie) {
                        Log.e("MQUEST", "could not connect iso-dep", ie);
                    }
                }
            }
        } else {
            return NFC_NO_INFORMATION;
        }
        // This is reached for every non-empty config, including intents that are not
        // ACTION_TAG_DISCOVERED and tags without IsoDep.
        return NFC_READ_SUCCESS;
    }

    // Vibrate_100
    @SuppressLint("MissingPermission")
    private static void vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrate(long) takes a duration in milliseconds, here 100.
        vibrator.vibrate(100);
    }
}
