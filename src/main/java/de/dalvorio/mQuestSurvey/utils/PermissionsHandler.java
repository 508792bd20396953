/*
 * Wraps Android runtime-permission checks and requests, turns permission names into the label of
 * their permission group for display, and filters permissions against a per-package blacklist held
 * in a static map. An activity asks for permissions through requestPermission(s) with one of the
 * request codes below, then passes the system's answer to handlePermissionRequestResult, which
 * folds the grant results into one decision and reports it through PermissionCheckCallback.
 * handleBlackListedPermissions shows blacklisted permissions to the user in a DialogFactory
 * dialog, using their localized group labels.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionsHandler
{
    /**
     * Request codes passed to requestPermissions and matched again in
     * handlePermissionRequestResult; any other code falls into its generic branch.
     */
    public static final int QR_CODE_SCANNER_FOR_CONFIG_PERMISSION_REQUEST = 3;
    public static final int CONTENT_PROVIDER_START_PERMISSION_REQUEST     = 2;

    /**
     * Maps a package name to the set of permissions not supported for it; filled in the static
     * block and read by isPermissionOnTheBlackList. The map is public and mutable, so entries can
     * still be added at runtime.
     */
    public static final HashMap<String, Set<String>> permission_black_list = new HashMap<String, Set<String>>();

    static {
        // Registers the set from total_blacklist() under one package key; this is the only entry
        // the class itself adds.
        permission_black_list.put("de.total.app", total_blacklist());
    }

    /**
     * Implemented by the caller of handlePermissionRequestResult; which method fires depends on
     * the request code.
     */
    public interface PermissionCheckCallback
    {
        void delegatePermissionsChecked(int requestCode, String[] permissions, boolean grantResult);

        void onOpticalCodeScannerCameraPermissionGranted();

        void onOpticalCodeScannerCameraPermissionDenied();
    }

    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Once one permission is denied, the && short-circuits so later permissions are not checked
     * and the result stays false; an empty array yields true.
     */
    public static boolean hasAllPermissions(Context context, String[] permissionList)
    {
        boolean allGranted = true;

        for (String permission : permissionList) {
            allGranted = (allGranted && hasPermission(context, permission));
        }

        return allGranted;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode)
    {
        requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissionList, int requestCode)
    {
        ActivityCompat.requestPermissions(activity, permissionList, requestCode);
    }

    /**
     * Returns only the permissions for which the system advises showing a rationale, in input
     * order; the list is empty if there are none.
     */
    public static List<String> shouldShowRequestPermissionRationaleForPermissions(Activity activity, String[] permissionList)
    {
        List<String> permissionsWithRationale = new ArrayList<String>();

        for (String permission : permissionList) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                permissionsWithRationale.add(permission);
            }
        }

        return permissionsWithRationale;
    }

    /**
     * Resolves permission to its group, then to the group's label. If a lookup throws
     * NameNotFoundException, the name comes back unchanged, e.g. an unknown "x.y" returns "x.y".
     */
    public static String resolvePermissionToLocalizedString(Context ctx, String permissionName)
    {
        PackageManager pm = ctx.getPackageManager();
        String permissionString = "";

        try {
            permissionString = pm.getPermissionGroupInfo(pm.getPermissionInfo(permissionName, 0).group, 0).loadLabel(pm).toString();

        } catch (PackageManager.NameNotFoundException nnfex) {
            //if there is no permission based on given String, return the String itself
            permissionString = permissionName;
        }
        return permissionString;
    }

    /**
     * Null or empty input gives an empty array; otherwise each position holds the label for the
     * same position of the input.
     */
    public static String[] resolvePermissionToLocalizedStrings(Context ctx, String... permissionNames)
    {
        if (permissionNames == null || permissionNames.length == 0) {
            return new String[0];
        }

        String[] permissionStrings = new String[permissionNames.length];

        for (int inx = 0; inx < permissionNames.length; inx++) {
            permissionStrings[inx] = resolvePermissionToLocalizedString(ctx, permissionNames[inx]);
        }

        return permissionStrings;
    }

    /**
     * Builds the set of four platform permissions stored as the value of the single entry in
     * permission_black_list.
     */
    private static Set<String> total_blacklist()
    {
        Set<String> total_blacklist = new HashSet<String>();
        String[] total_black_arr = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.NFC
        };
        total_blacklist.addAll(Arrays.asList(total_black_arr));
        return total_blacklist;
    }

    /**
     * Reads the set stored under the fixed key below; the result is false when the map holds no
     * set for that key or the permission is not in it.
     */
    public static boolean isPermissionOnTheBlackList(String requestedPermission)
    {
        boolean isOnTheList = false;

        Set<String> blackListForThisApp = permission_black_list.get("de.dalvorio.mQuest.audit");

        if (blackListForThisApp != null) {
            isOnTheList = blackListForThisApp.contains(requestedPermission);
        }
        return isOnTheList;
    }

    /**
     * Keeps input order; null or empty input gives an empty array.
     */
    private static String[] getBlackListedPermissionsFrom(String... permissions)
    {
        List<String> blacklistedPermissions = new ArrayList<String>();

        if (permissions != null && permissions.length > 0) {

            for (String permission : permissions) {

                if (PermissionsHandler.isPermissionOnTheBlackList(permission)) {
                    blacklistedPermissions.add(permission);
                }
            }
        }
        return blacklistedPermissions.toArray(new String[0]);
    }

    /**
     * Handles the permissions we do not want to grant.
     */
    public static void handleBlackListedPermissions(final Activity ctx, String[] permissions)
    {
        String[] blackListedPermissions = PermissionsHandler.getBlackListedPermissionsFrom(permissions);

        // A dialog is shown only when at least one permission is blacklisted.
        if (blackListedPermissions.length > 0) {
            String[] localBlackListedPermissions = PermissionsHandler.resolvePermissionToLocalizedStrings(ctx, blackListedPermissions);
            DialogFactory.showPermissionNotSupported(ctx, localBlackListedPermissions);
        }
    }

    public static void handlePermissionRequestResult(int requestCode, String[] permissions, int[] grantResults, Context ctx, PermissionCheckCallback callback)
    {
        // For this code every entry must be granted, and the loop stops at the first denial. An
        // empty grantResults array leaves permissionGranted false. Example: {GRANTED, DENIED,
        // GRANTED} stops at index 1 and reports false.
        if (requestCode == CONTENT_PROVIDER_START_PERMISSION_REQUEST) {
            boolean permissionGranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permissionGranted = false;
                    break;
                } else
                {
                    permissionGranted = true;
                }
            }

            callback.delegatePermissionsChecked(requestCode, permissions, permissionGranted);

        } else if (requestCode == QR_CODE_SCANNER_FOR_CONFIG_PERMISSION_REQUEST) {
            // Only the first entry is checked; an empty result counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //should start the scanner, will be done by callback
                callback.onOpticalCodeScannerCameraPermissionGranted();

            } else {
                // The missing-permissions dialog is skipped when the first permission is
                // blacklisted; the denied callback fires in both cases.
                if (permissions.length > 0 && !isPermissionOnTheBlackList(permissions[0])) {
                    DialogFactory.showDialogMissingFollowingPermissions(ctx, permissions);
                }

                callback.onOpticalCodeScannerCameraPermissionDenied();
            }

        } else {
            // Any other request code: granted only if every entry is granted. Unlike the
            // content-provider branch, empty grantResults yields true. Example: {} gives true,
            // {GRANTED, DENIED} gives false.
            boolean permissionGranted = true;

            for (int grantResult : grantResults) {

                permissionGranted = (permissionGranted && grantResult == PackageManager.PERMISSION_GRANTED);
            }

            callback.delegatePermissionsChecked(requestCode, permissions, permissionGranted);
        }
    }
}
