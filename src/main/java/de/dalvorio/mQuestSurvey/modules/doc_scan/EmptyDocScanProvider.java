package de.dalvorio.mQuestSurvey.modules.doc_scan;

import android.content.Context;
import android.content.Intent;

/**
 * Used where no document scanner is built in: there is no scanner screen to start.
 */
public class EmptyDocScanProvider implements DocScanIntent {

    @Override
    public Intent get(Context context) {
        return null;
    }
}
