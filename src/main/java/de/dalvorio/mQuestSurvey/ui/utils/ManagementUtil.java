/*
 * Decides which global variables may have their value edited, their key changed or be deleted. The
 * names model, vendor and DeviceID are reserved, and a null name is refused by every permission
 * check and counted as reserved.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class ManagementUtil {
    /**
     * The values of model and vendor are never editable, DeviceID depends on configuration, and
     * any other non-null name is editable.
     */
    public static boolean canEditGlobalVariable(String name) {
        if (name == null) {
            return false;
        }
        else if (name.equals("model") || name.equals("vendor")) {
            return false;
        }
        else if (name.equals("DeviceID")) {
            if ("de.dalvorio.mquest.traffic".equals("de.dalvorio.mQuest.audit")) {
                return true;
            } else {
                // The DeviceID value is editable only when the global configuration flag allows
                // it.
                return MQuestConfiguration.canEditDeviceId;
            }
        }
        return true;
    }
    
    /**
     * Unlike the value check, the key of DeviceID is locked whatever the configuration says.
     */
    public static boolean canEditGlobalVariableKey(String name) {
        if (name == null) {
            return false;
        }
        return !(name.equals("model") || name.equals("vendor") || name.equals("DeviceID"));
    }
    
    public static boolean canDeleteGlobalVariable(String name) {
        if (name == null) {
            return false;
        }
        return !(name.equals("model") || name.equals("vendor") || name.equals("DeviceID"));
    }
    
    public static boolean isReservedGlobalVariableKey(String name) {
        if (name == null) {
            return true; // for sure
        }
        return name.equals("model") || name.equals("vendor") || name.equals("DeviceID");
    }
}
