/*
 * Builds the intent that opens the document scanner. getScannerIntent picks a DocScanIntent
 * implementation and returns its intent, or logs and throws IllegalStateException if that fails.
 */
package de.dalvorio.mQuestSurvey.modules.doc_scan;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DocScanIntegration {
    private static final String PIXELNETICA = "com.pixelnetica.Integration";

    public static Intent getScannerIntent(Context context) {
        try {
            // The two fixed strings differ, so the condition is false and EmptyDocScanProvider is
            // used.
            DocScanIntent docScanIntent = "de.dalvorio.mQuest.audit".equals("com.example.docscan.flavor") ?
                    (DocScanIntent) Class.forName(PIXELNETICA).newInstance() : new EmptyDocScanProvider();
            return docScanIntent.get(context);

        } catch (Exception e) {
            Log.e("MQuest", "Error while loading flavor-specific document scanner intent!");
        }
        throw new IllegalStateException("Please define the sourceSets in the build.gradle for the current build-variant (flavor)!");
    }
}
