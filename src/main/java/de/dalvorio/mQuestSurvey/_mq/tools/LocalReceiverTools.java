/*
 * Shared names and codes for in-app UI update broadcasts: the broadcast action, the extra keys,
 * numeric update types, the UpdateAction kinds, a type and index pair, and the flags used when
 * registering a receiver.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import android.content.Context;
import android.os.Build;

public class LocalReceiverTools {

                public static final String MQUEST_UI_UPDATE_ACTION = "local_ui_update_action";
                /**
                 * The action that AbstractAppCompatActivity filters on when it registers its
                 * receiver.
                 */
                public static final String MQUEST_UI_UPDATE_BROADCAST = "local_ui_update_broadcast";
                public static final String MQUEST_UI_UPDATE_MESSAGE = "local_ui_update_message";
                public static final String MQUEST_UI_UPDATE_TYPE = "local_ui_update_type";
                public static final String MQUEST_UI_UPDATE_INDEX = "local_ui_update_index";

                public static final int MQUEST_UI_UPDATE_TYPE_COMPOSITE_ACTION = 10_001;
                public static final int MQUEST_UI_UPDATE_TYPE_DELETE_DYNAMIC_ITERATION = 10_002;

                public enum UpdateAction {
                    SHOW_WAIT_SCREEN,
                    STOP_WAIT_SCREEN,
                    ACTIVITY_UPDATE,
                    SET_WAIT_LABEL,
                    APPLY_FONT_SIZE,
                    SHOW_TOAST
                }

    public static class UpdateContext {

                    /**
                     * Both fields are public and mutable; this class gives neither one a meaning
                     * of its own.
                     */
                    public int type;
                    public int index;

                    public UpdateContext(int type, int index) {
                        this.type = type;
                        this.index = index;
                    }
                }

                /**
                 * On API 33 (TIRAMISU) and later, returns RECEIVER_EXPORTED or
                 * RECEIVER_NOT_EXPORTED depending on the argument. On older versions it returns 0,
                 * meaning no flags.
                 */
                public static int receiverFlags(boolean exported) {
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                            (exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED)
                            : 0;
                }

}
