package de.welrorel.storeviewx;

public final class R {

    public static final class color {
        public static final int black = 2131099681;
        public static final int purple_200 = 2131100609;
        public static final int purple_500 = 2131100610;
        public static final int purple_700 = 2131100611;
        public static final int teal_200 = 2131100638;
        public static final int teal_700 = 2131100639;
        public static final int white = 2131100646;

        private color() {
        }
    }

    public static final class drawable {
        public static final int baseline_crop_24 = 2131230852;
        public static final int baseline_save_24 = 2131230869;
        public static final int ic_launcher_background = 2131231039;
        public static final int ic_launcher_foreground = 2131231040;
        public static final int rotate_x_down = 2131231199;
        public static final int rotate_x_up = 2131231200;
        public static final int rotate_z_left = 2131231201;
        public static final int rotate_z_right = 2131231202;
        public static final int baseline_add_a_photo_24 = 2131230846;
        public static final int baseline_camera_24 = 2131230848;
        public static final int baseline_image_24 = 2131230860;
        public static final int baseline_screen_rotation_24 = 2131230870;
        public static final int baseline_smartphone_24 = 2131230874;
        public static final int baseline_undo_24 = 2131230878;
        public static final int baseline_width_wide_24 = 2131230879;
        public static final int baseline_zoom_out_map_24 = 2131230880;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689475;
        public static final int ic_launcher_round = 2131689476;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int alert_dialog__cancel = 2131886107;
        public static final int alert_dialog__confirm = 2131886108;
        public static final int alert_dialog__delete_image_content = 2131886109;
        public static final int alert_dialog__delete_image_title = 2131886110;
        public static final int bottom_bar__distance_label = 2131886115;
        public static final int bottom_bar__orientation_label_landscape = 2131886116;
        public static final int bottom_bar__orientation_label_portrait = 2131886117;
        public static final int bottom_bar__zoom_label = 2131886118;
        public static final int camera_screen__dismissed_camera_permission_info_text = 2131886131;
        public static final int camera_screen__dismissed_camera_permission_settings_button = 2131886132;
        public static final int config_screen__confirm_selection_button = 2131886158;
        public static final int config_screen__distance_description_option_one_five = 2131886159;
        public static final int config_screen__distance_description_option_one_zero = 2131886160;
        public static final int config_screen__distance_description_option_zero_five = 2131886161;
        public static final int grid_screen__dropdown_menu_label_crop = 2131886180;
        public static final int grid_screen__dropdown_menu_label_preview = 2131886181;
        public static final int image_analysis_toast_prefix = 2131886189;
        public static final int image_analysis_toast_too_blurry = 2131886190;
        public static final int image_analysis_toast_too_bright = 2131886191;
        public static final int image_analysis_toast_too_dark = 2131886192;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_StoreViewX = 2131952325;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132082689;
        public static final int data_extraction_rules = 2132082690;

        private xml() {
        }
    }

    private R() {
    }
}
