package de.dalvorio.mQuestSurvey.modules.doc_scan;

import android.content.Context;
import android.content.Intent;

/**
 * Document scanner plug-in: gives the intent that starts its scanner screen.
 */
public interface DocScanIntent {

    Intent get(Context context);
}
