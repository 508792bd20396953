/*
 * Builds the start screen options menu and then hides entries according to the configuration.
 * build calls buildItems, which adds a project-management submenu with three entries and six
 * top-level entries and returns all nine items. It then reads the semicolon-separated command list
 * once and asks isMenuItemEnabled about each item; that method uses mapMenu2Command to tie ids to
 * command names. Only after every item has its visibility set does applySubMenuVisibility hide
 * submenus left empty, because it reads the children's visibility. All members are static and keep
 * no state between calls.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.start;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.StartScreenCmds;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.ui.management.MenuItemLink;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartMenu {
    /**
     * Ids of submenu containers that build checks for emptiness; a listed id with no item in the
     * menu reaches applySubMenuVisibility as null and is skipped.
     */
    private static final int SUB_MENU_PROJECT_MANAGEMENT = 101;
    private static final int SUB_MENU_SETTINGS = 102;
    private static final int[] SUB_MENUS = new int[] { SUB_MENU_PROJECT_MANAGEMENT, SUB_MENU_SETTINGS };

    /**
     * Builds the menu items and dismisses those, which shall not be visibile, as specified by the configuration.
     *
     * @param pMenu
     *            the menu to be initialized
     */
    public static void build(Menu pMenu, Context ctx) {
        List<MenuItem> lMenuIfms = buildItems(pMenu, ctx);
        Set<String> lCmds = getStartScreenCommands();
        for (MenuItem lIItem : lMenuIfms) {
            lIItem.setVisible(isMenuItemEnabled(lIItem, ctx, lCmds));
        }
        // Must run after the item loop, since a submenu's visibility is derived from its
        // children's.
        for (int lISubMenuId : SUB_MENUS) {
            applySubMenuVisibility(pMenu.findItem(lISubMenuId));
        }
    }

    private static List<MenuItem> buildItems(Menu pMenu, Context ctx) {
        List<MenuItem> lMenuIfms = new ArrayList<>();
        // The third argument sets the sequence: 0 to 2 inside the submenu, 1 to 6 for the
        // top-level entries.
        SubMenu lProjectManagementMenu = pMenu.addSubMenu(1, SUB_MENU_PROJECT_MANAGEMENT, 0,
                i18n("START_SCREEN_PROJECT_MANGEMENT_COMMAND_LABEL"));
        lMenuIfms.add(lProjectManagementMenu.add(0, R.id.pm_loadproject, 0,
                i18n("START_SCREEN_LOAD_PROJECTS_COMMAND_LABEL")));
        lMenuIfms
                .add(lProjectManagementMenu.add(0, R.id.pm_deleteproject, 1,
                        i18n("START_SCREEN_DELETE_PROJECTS_COMMAND_LABEL")));
        lMenuIfms
                .add(lProjectManagementMenu.add(0, R.id.pm_deletekepttaskproject, 2,
                        i18n("START_SCREEN_DELETE_KEPT_TASK_QUESTIONNAIRES")));
        lMenuIfms.add(pMenu.add(0, R.id.opt_data_set_history, 1, i18n("DATA_SET_HISTORY")));
        lMenuIfms.add(pMenu.add(0, R.id.modern_settings, 2, i18n("START_SCREEN_OPTIONS_COMMAND_LABEL")));
        lMenuIfms
                .add(pMenu.add(0, R.id.opt_url_link, 3, MenuItemLink.Companion.getInstance().label(ctx)));
        lMenuIfms.add(pMenu.add(0, R.id.mm_appinfo, 4, i18n("START_SCREEN_ABOUT_COMMAND_LABEL")));

        // -- Config-Wechsel eintragen --
        final String lConfigLabel = ConnectionConfigManager.getInstance(ctx).getConfig()
                .switchConfigLabel;
        MenuItem lProfileSwitch = pMenu.add(0, R.id.opt_connection_profile_switch, 5,
                StartMenu.i18n(lConfigLabel));
        // Only with the "showcase" profile config is the switch promoted to an always-visible
        // action bar icon; otherwise it keeps the default placement in the overflow.
        if ("showcase".equals(ManagementControl.instance().getProfileConfig(ctx))) {
            lProfileSwitch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            lProfileSwitch.setIcon(R.drawable.home_settings_36);
        }
        lMenuIfms.add(lProfileSwitch);

        lMenuIfms.add(pMenu.add(0, R.id.opt_logout_oidc, 6,
                i18n("SYNC_AUTHENTICATION_LOGOUT")));

        return lMenuIfms;
    }

    private static String i18n(String pText) {
        return I18NTexts.getI18NText(pText);
    }

    private static Set<String> getStartScreenCommands() {
        final Set<String> res = new HashSet<>();
        // isEmpty covers both null and "", so an unset list gives an empty set. Entries are not
        // trimmed: "download;about" gives {download, about}, but "download; about" gives " about",
        // which matches no command.
        if (!TextUtils.isEmpty(MQuestConfiguration.regCmds)) {
            res.addAll(Arrays.asList(MQuestConfiguration.regCmds.split(";")));
        }
        return res;
    }

    /**
     * Item-specific rules come first and decide outright, except that the kept-task delete entry,
     * when its flag allows it, falls through to the "deleteqning" check it shares with the plain
     * delete entry. Ids without a command name, such as settings and logout, stay visible. An id
     * with a command name is shown only if the visibility setup covers it and pCmds contains it.
     */
    private static boolean isMenuItemEnabled(MenuItem pItem, Context ctx, Set<String> pCmds) {
        int lId = pItem.getItemId();

        if (lId == R.id.pm_deletekepttaskproject && !MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice) {
            return false;
        }
        if (lId == R.id.opt_url_link) {
            return !TextUtils.isEmpty(MenuItemLink.Companion.getInstance().label(ctx));
        }
        if (lId == R.id.opt_connection_profile_switch) {
            return ConnectionConfigManager.getInstance(ctx).getConfig().canSwitchConfig;
        }
        if (lId == R.id.opt_data_set_history) {
            return AppConfig.showHistoryOnStartScreen();
        }

        final String lCmd = StartMenu.mapMenu2Command(lId);
        if (lCmd == null) {
            return true;
        }
        if (StartScreenCmds.Visibility.setup().forCommand(lCmd)) {
            return pCmds.contains(lCmd);
        }
        return false;
    }

    private static String mapMenu2Command(int pMenuId) {
        if (pMenuId == R.id.pm_loadproject) {
            return "download";
        }
        if (pMenuId == R.id.pm_deleteproject || pMenuId == R.id.pm_deletekepttaskproject) {
            return "deleteqning";
        }
        if (pMenuId == R.id.opt_url_link) {
            return "web_link";
        }
        if (pMenuId == R.id.mm_appinfo) {
            return "about";
        }
        if (pMenuId == R.id.opt_connection_profile_switch) {
            return "switch_profile";
        }
        if (pMenuId == R.id.opt_data_set_history) {
            return "history";
        }
        return null;
    }

    /**
     * Visible is the OR of all children, so one visible child keeps the submenu as it is, and an
     * empty submenu is hidden; this never makes a submenu visible again.
     */
    private static void applySubMenuVisibility(MenuItem pSubMenu) {
        if (pSubMenu == null) {
            return;
        }
        SubMenu lSubMenu = pSubMenu.getSubMenu();
        if (lSubMenu == null) {
            return;
        }
        boolean lVisbible = false;
        for (int i = 0; i < lSubMenu.size(); i++) {
            MenuItem lIItem = lSubMenu.getItem(i);
            lVisbible |= lIItem.isVisible();
        }
        if (!lVisbible) {
            pSubMenu.setVisible(false);
        }
    }
}
