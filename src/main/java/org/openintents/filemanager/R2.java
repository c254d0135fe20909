/*
 * Holds named int identifiers, sorted into nested holder classes by kind: layouts, drawables,
 * attributes, view ids, styles, colors, animations, strings, menus and a single integer. There are
 * no methods and no mutable state. Most fields are initialized with a literal, which makes them
 * constant variables: the value is fixed into every class that reads it at that class's compile
 * time, and reading it never initializes the holder class. The rest are declared blank and
 * assigned in their nested class's static block, so they are read at run time, and the first such
 * read initializes that class once. The two styles differ in where a field may be used, such as
 * switch case labels and annotation values, and in what must be recompiled after a value changes.
 */
package org.openintents.filemanager;

/**
 * Declares no fields or constructors of its own, so the language supplies a public no-argument
 * constructor, and using any nested class never initializes R2 itself. Two nested classes are
 * named Integer and String. Inside R2's body those simple names resolve to the nested classes, so
 * any code added here that needs the java.lang types must write java.lang.Integer or
 * java.lang.String in full.
 */
public final class R2 {
	/**
	 * Holds one identifier, mimetypes, which is assigned in the static block rather than at its
	 * declaration. It is therefore not a constant variable: each read compiles to a real field
	 * access, the first read initializes this class, and the field cannot appear as a switch case
	 * label or as an annotation element value.
	 */
	public static final class Integer {
        /**
         * Blank final, so the static block must assign it exactly once. Dropping that assignment
         * or adding a second one is a compile-time error, not a run-time one.
         */
        public static final int mimetypes;

        static {
            // Runs once, when Integer is first initialized. The JVM completes class initialization
            // before any thread can read the field, so every thread sees 0x7f050006 and never the
            // default zero.
            mimetypes = 0x7f050006;
        }
    }

    /**
     * Every value here starts with 0x7f03, a prefix that no other nested class in R2 uses, so a
     * value such as 0x7f03004e can only have come from this class. Four fields (dialog_text_input,
     * filelist, item_filelist and filelist_pick) are blank and set by the static block at the
     * bottom. All the other fields carry their literal inline and are fixed into callers when
     * those callers are compiled.
     */
    public static final class Layout {
    
    	/**
    	 * This run rises by one per line, from 0x7f030000 to 0x7f030019. The next entry jumps to
    	 * 0x7f03002f, so values cannot be computed from their neighbours by adding offsets; look
    	 * up each name.
    	 */
    	public static final int abc_action_bar_title_item = 0x7f030000;
    	public static final int abc_action_bar_up_container = 0x7f030001;
    	public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    	public static final int abc_action_menu_item_layout = 0x7f030003;
    	public static final int abc_action_menu_layout = 0x7f030004;
    	public static final int abc_action_mode_bar = 0x7f030005;
    	public static final int abc_action_mode_close_item_material = 0x7f030006;
    	public static final int abc_activity_chooser_view = 0x7f030007;
    	public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    	public static final int abc_alert_dialog_button_bar_material = 0x7f030009;
    	public static final int abc_alert_dialog_material = 0x7f03000a;
    	public static final int abc_dialog_title_material = 0x7f03000b;
    	public static final int abc_expanded_menu_layout = 0x7f03000c;
    	public static final int abc_list_menu_item_checkbox = 0x7f03000d;
    	public static final int abc_list_menu_item_icon = 0x7f03000e;
    	public static final int abc_list_menu_item_layout = 0x7f03000f;
    	public static final int abc_list_menu_item_radio = 0x7f030010;
    	public static final int abc_popup_menu_header_item_layout = 0x7f030011;
    	public static final int abc_popup_menu_item_layout = 0x7f030012;
    	public static final int abc_screen_content_include = 0x7f030013;
    	public static final int abc_screen_simple = 0x7f030014;
    	public static final int abc_screen_simple_overlay_action_mode = 0x7f030015;
    	public static final int abc_screen_toolbar = 0x7f030016;
    	public static final int abc_search_dropdown_item_icons_2line = 0x7f030017;
    	public static final int abc_search_view = 0x7f030018;
    	public static final int abc_select_dialog_material = 0x7f030019;
    	/**
    	 * chips_alternate_item and chips_recipient_dropdown_item take 0x7f03002f and 0x7f030030.
    	 * copy_chip_dialog_layout then skips 0x7f030031, which no Layout field holds.
    	 */
    	public static final int chips_alternate_item = 0x7f03002f;
    	public static final int chips_recipient_dropdown_item = 0x7f030030;
    	
    	public static final int copy_chip_dialog_layout = 0x7f030032;
    	/**
    	 * The six cp_ entries take consecutive values in the order listed, from 0x7f030033 for
    	 * cp_contact_list to 0x7f030038 for cp_select_checkbox. default_header continues the run
    	 * at 0x7f030039.
    	 */
    	public static final int cp_contact_list = 0x7f030033;
    	public static final int cp_contact_list_item = 0x7f030034;
    	public static final int cp_contact_tab_layout = 0x7f030035;
    	public static final int cp_group_list = 0x7f030036;
    	public static final int cp_group_list_item = 0x7f030037;
    	public static final int cp_select_checkbox = 0x7f030038;
    	public static final int default_header = 0x7f030039;
    	/**
    	 * dialog_text_input, filelist and item_filelist sit among the literal entries but are
    	 * blank. Their values (0x7f03004a, 0x7f03004d and 0x7f03005a) come from the static block,
    	 * so reading any of them initializes Layout at run time, and none can serve as a case
    	 * label.
    	 */
    	public static final int dialog_text_input;
    	public static final int filelist;
		public static final int item_filelist;
		
    	/**
    	 * The twelve design_ entries run consecutively from 0x7f03003a to 0x7f030045 in listed
    	 * order, directly after default_header's 0x7f030039. The blank fields declared just above
    	 * hold values outside this run.
    	 */
    	public static final int design_bottom_sheet_dialog = 0x7f03003a;
    	public static final int design_layout_snackbar = 0x7f03003b;
    	public static final int design_layout_snackbar_include = 0x7f03003c;
    	public static final int design_layout_tab_icon = 0x7f03003d;
    	public static final int design_layout_tab_text = 0x7f03003e;
    	public static final int design_menu_item_action_area = 0x7f03003f;
    	public static final int design_navigation_item = 0x7f030040;
    	public static final int design_navigation_item_header = 0x7f030041;
    	public static final int design_navigation_item_separator = 0x7f030042;
    	public static final int design_navigation_item_subheader = 0x7f030043;
    	public static final int design_navigation_menu = 0x7f030044;
    	public static final int design_navigation_menu_item = 0x7f030045;
    	/**
    	 * dialog_color_exact through dialog_color_wheel take 0x7f030046 to 0x7f030049.
    	 * dialog_text_input, set in the static block, holds the next value, 0x7f03004a, so the run
    	 * only looks complete once the static assignments are counted.
    	 */
    	public static final int dialog_color_exact = 0x7f030046;
    	public static final int dialog_color_exact_fields = 0x7f030047;
    	public static final int dialog_color_picker = 0x7f030048;
    	public static final int dialog_color_wheel = 0x7f030049;
    	/**
    	 * Contrast with the next line: code reading filelist_browse has the literal 0x7f03004e
    	 * fixed into it at compile time. Code reading filelist_pick performs a field read and gets
    	 * 0x7f03004f only once Layout's static block has run. filelist (0x7f03004d) sits just
    	 * below, and it is blank as well.
    	 */
    	public static final int filelist_browse = 0x7f03004e;
    	/**
    	 * Blank like dialog_text_input, filelist and item_filelist. It is assigned in the static
    	 * block, and its value follows filelist_browse's by one.
    	 */
    	public static final int filelist_pick;
    	/**
    	 * Jumps to 0x7f030083. Between item_filelist's 0x7f03005a and this value, no Layout field
    	 * holds anything.
    	 */
    	public static final int more_item = 0x7f030083;
		/**
		 * The eight notification_ entries occupy 0x7f030084 to 0x7f03008b without gaps, in listed
		 * order.
		 */
		public static final int notification_media_action = 0x7f030084;
		public static final int notification_media_cancel_action = 0x7f030085;
		public static final int notification_template_big_media = 0x7f030086;
		public static final int notification_template_big_media_narrow = 0x7f030087;
		public static final int notification_template_lines = 0x7f030088;
		public static final int notification_template_media = 0x7f030089;
		public static final int notification_template_part_chronometer = 0x7f03008a;
		public static final int notification_template_part_time = 0x7f03008b;
        /**
         * The thirteen rte_ entries run from 0x7f030093 to 0x7f03009f in listed order.
         * rte_crop_image shares its name with Menu.rte_crop_image (0x7f10001d), and rte_toolbar
         * shares its name with Id.rte_toolbar (0x7f0f01b7). These are separate fields with
         * different values, so each use must name its class.
         */
        public static final int rte_crop_image = 0x7f030093;
        public static final int rte_link = 0x7f030094;
        public static final int rte_toolbar = 0x7f030095;
        public static final int rte_toolbar_bgcolor_spinner = 0x7f030096;
        public static final int rte_toolbar_bgcolor_spinner_item = 0x7f030097;
        public static final int rte_toolbar_character = 0x7f030098;
        public static final int rte_toolbar_divider = 0x7f030099;
        public static final int rte_toolbar_font_spinner = 0x7f03009a;
        public static final int rte_toolbar_fontcolor_spinner = 0x7f03009b;
    	public static final int rte_toolbar_fontcolor_spinner_item = 0x7f03009c;
        public static final int rte_toolbar_fontsize_spinner = 0x7f03009d;
        public static final int rte_toolbar_paragraph = 0x7f03009e;
        public static final int rte_toolbar_spinner_item = 0x7f03009f;
        /**
         * section_indicator_with_title continues directly after rte_toolbar_spinner_item at
         * 0x7f0300a0. The select_dialog_ entries that follow start three higher, at 0x7f0300a3.
         */
        public static final int section_indicator_with_title = 0x7f0300a0;
        public static final int select_dialog_item_material = 0x7f0300a3;
        public static final int select_dialog_multichoice_material = 0x7f0300a4;
        public static final int select_dialog_singlechoice_material = 0x7f0300a5;
        /**
         * support_simple_spinner_dropdown_item (0x7f0300ab) and
         * vertical_recycler_fast_scroller_layout (0x7f0300af) are the two highest Layout values.
         * Every value the static block assigns is lower than both.
         */
        public static final int support_simple_spinner_dropdown_item = 0x7f0300ab;
        public static final int vertical_recycler_fast_scroller_layout = 0x7f0300af;

        static {
            // Assigns all four blank Layout fields in a single pass. The block runs once, on the
            // first run-time read of any of them or any other use that initializes Layout, and
            // that one read sets all four. Reads of the literal fields above are fixed at compile
            // time and never cause it to run.
            dialog_text_input = 0x7f03004a;
            filelist = 0x7f03004d;
            // filelist_pick is declared after item_filelist but assigned before it. The order
            // inside this block has no effect, because no assignment here reads another field.
            filelist_pick = 0x7f03004f;
            item_filelist = 0x7f03005a;
        }
    }
	
	/**
	 * Every value here starts with 0x7f02. Six fields (ic_launcher_file, ic_launcher_folder,
	 * ic_launcher_sdcard, ic_navbar_accept, ic_navbar_home and ic_navbar_sdcard) are blank and set
	 * in the static block at the end of the class. Every other field is a constant variable.
	 */
	public static final class Drawable2 {

		/**
		 * Holds the lowest value in this class, 0x7f020007.
		 */
		public static final int ab_solid_dark_holo = 0x7f020007;
		/**
		 * The abc_ entries run without gaps from 0x7f020008 to 0x7f020053 in listed order. The run
		 * continues across the blank line before abc_textfield_search_activated_mtrl_alpha, which
		 * takes 0x7f020051.
		 */
		public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020008;
		public static final int abc_action_bar_item_background_material = 0x7f020009;
		public static final int abc_btn_borderless_material = 0x7f02000a;
		public static final int abc_btn_check_material = 0x7f02000b;
		public static final int abc_btn_check_to_on_mtrl_000 = 0x7f02000c;
		public static final int abc_btn_check_to_on_mtrl_015 = 0x7f02000d;
		public static final int abc_btn_colored_material = 0x7f02000e;
		public static final int abc_btn_default_mtrl_shape = 0x7f02000f;
		public static final int abc_btn_radio_material = 0x7f020010;
		public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020011;
		public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020012;
		public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f020013;
		public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f020014;
		public static final int abc_cab_background_internal_bg = 0x7f020015;
		public static final int abc_cab_background_top_material = 0x7f020016;
		public static final int abc_cab_background_top_mtrl_alpha = 0x7f020017;
		public static final int abc_control_background_material = 0x7f020018;
		public static final int abc_dialog_material_background = 0x7f020019;
		public static final int abc_edit_text_material = 0x7f02001a;
		public static final int abc_ic_ab_back_material = 0x7f02001b;
		public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f02001c;
		public static final int abc_ic_clear_material = 0x7f02001d;
		public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f02001e;
		public static final int abc_ic_go_search_api_material = 0x7f02001f;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020020;
		public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020021;
		public static final int abc_ic_menu_overflow_material = 0x7f020022;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f020023;
		public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f020024;
		public static final int abc_ic_menu_share_mtrl_alpha = 0x7f020025;
		public static final int abc_ic_search_api_material = 0x7f020026;
		public static final int abc_ic_star_black_16dp = 0x7f020027;
		public static final int abc_ic_star_black_36dp = 0x7f020028;
		public static final int abc_ic_star_black_48dp = 0x7f020029;
		public static final int abc_ic_star_half_black_16dp = 0x7f02002a;
		public static final int abc_ic_star_half_black_36dp = 0x7f02002b;
		public static final int abc_ic_star_half_black_48dp = 0x7f02002c;
		public static final int abc_ic_voice_search_api_material = 0x7f02002d;
		public static final int abc_item_background_holo_dark = 0x7f02002e;
		public static final int abc_item_background_holo_light = 0x7f02002f;
		public static final int abc_list_divider_mtrl_alpha = 0x7f020030;
		public static final int abc_list_focused_holo = 0x7f020031;
		public static final int abc_list_longpressed_holo = 0x7f020032;
		public static final int abc_list_pressed_holo_dark = 0x7f020033;
		public static final int abc_list_pressed_holo_light = 0x7f020034;
		public static final int abc_list_selector_background_transition_holo_dark = 0x7f020035;
		public static final int abc_list_selector_background_transition_holo_light = 0x7f020036;
		public static final int abc_list_selector_disabled_holo_dark = 0x7f020037;
		public static final int abc_list_selector_disabled_holo_light = 0x7f020038;
		public static final int abc_list_selector_holo_dark = 0x7f020039;
		public static final int abc_list_selector_holo_light = 0x7f02003a;
		public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f02003b;
		public static final int abc_popup_background_mtrl_mult = 0x7f02003c;
		public static final int abc_ratingbar_indicator_material = 0x7f02003d;
		public static final int abc_ratingbar_material = 0x7f02003e;
		public static final int abc_ratingbar_small_material = 0x7f02003f;
		public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f020040;
		public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f020041;
		public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f020042;
		public static final int abc_scrubber_primary_mtrl_alpha = 0x7f020043;
		public static final int abc_scrubber_track_mtrl_alpha = 0x7f020044;
		public static final int abc_seekbar_thumb_material = 0x7f020045;
		public static final int abc_seekbar_tick_mark_material = 0x7f020046;
		public static final int abc_seekbar_track_material = 0x7f020047;
		public static final int abc_spinner_mtrl_am_alpha = 0x7f020048;
		public static final int abc_spinner_textfield_background_material = 0x7f020049;
		public static final int abc_switch_thumb_material = 0x7f02004a;
		public static final int abc_switch_track_mtrl_alpha = 0x7f02004b;
		public static final int abc_tab_indicator_material = 0x7f02004c;
		public static final int abc_tab_indicator_mtrl_alpha = 0x7f02004d;
		public static final int abc_text_cursor_material = 0x7f02004e;
		public static final int abc_textfield_activated_mtrl_alpha = 0x7f02004f;
		public static final int abc_textfield_default_mtrl_alpha = 0x7f020050;

		public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020051;
		public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020052;
		public static final int abc_textfield_search_material = 0x7f020053;
		
		/**
		 * Values jump here from 0x7f020053 to 0x7f020063. No Drawable2 field holds anything in
		 * between, so a lookup by value in that range finds no name.
		 */
		public static final int background_holo_dark = 0x7f020063;
		public static final int background_holo_light = 0x7f020064;
		/**
		 * bg_action_container_button is 0x7f02006d. bg_pathbar_btn through bg_top_bar_light then
		 * take 0x7f02006f to 0x7f020075 consecutively, and 0x7f02006e is held by no field here.
		 */
		public static final int bg_action_container_button = 0x7f02006d;
		public static final int bg_pathbar_btn = 0x7f02006f;
		public static final int bg_pathbar_btn_standard_focused = 0x7f020070;
		public static final int bg_pathbar_btn_standard_normal = 0x7f020071;
		public static final int bg_pathbar_btn_standard_pressed = 0x7f020072;
		public static final int bg_pathbar_light = 0x7f020073;
		public static final int bg_top_bar_dark = 0x7f020074;
		public static final int bg_top_bar_light = 0x7f020075;
		/**
		 * camera_crop_height and camera_crop_width take 0x7f02009c and 0x7f02009d. The four chip_
		 * entries below continue from 0x7f02009e to 0x7f0200a1.
		 */
		public static final int camera_crop_height = 0x7f02009c;
		public static final int camera_crop_width = 0x7f02009d;

		public static final int chip_background = 0x7f02009e;
		public static final int chip_background_invalid = 0x7f02009f;
		public static final int chip_background_selected = 0x7f0200a0;
		public static final int chip_delete = 0x7f0200a1;
		/**
		 * Values jump from chip_delete's 0x7f0200a1 to 0x7f0200cc. The design_, dropdown_selector_
		 * and fast_scroller_ entries that follow are not contiguous with one another either.
		 */
		public static final int design_fab_background = 0x7f0200cc;
		public static final int design_snackbar_background = 0x7f0200cd;
		public static final int dropdown_selector_holo_dark = 0x7f0200d7;
		public static final int dropdown_selector_holo_light = 0x7f0200d8;
		public static final int fast_scroller_handle_rounded = 0x7f0200da;
		/**
		 * The ten filetype_ entries take consecutive values from 0x7f0200db for filetype_apk to
		 * 0x7f0200e4 for filetype_zip. They follow the listing order, so filetype_sdcard, the
		 * sixth entry, is 0x7f0200e0.
		 */
		public static final int filetype_apk = 0x7f0200db;
		public static final int filetype_dir = 0x7f0200dc;
		public static final int filetype_generic = 0x7f0200dd;
		public static final int filetype_image = 0x7f0200de;
		public static final int filetype_music = 0x7f0200df;
		public static final int filetype_sdcard = 0x7f0200e0;
		public static final int filetype_sys_dir = 0x7f0200e1;
		public static final int filetype_sys_file = 0x7f0200e2;
		public static final int filetype_video = 0x7f0200e3;
		public static final int filetype_zip = 0x7f0200e4;
		/**
		 * The black and white variants of a name are not always adjacent. ic_apps_ and ic_check_
		 * differ by one (0x7f0200eb and 0x7f0200ec, 0x7f0200f7 and 0x7f0200f8), but
		 * ic_close_black_36dp and ic_close_white_36dp are 0x7f0200fa and 0x7f0200fc. One variant
		 * cannot be derived from the other.
		 */
		public static final int ic_apps_black_36dp = 0x7f0200eb;
		public static final int ic_apps_white_36dp = 0x7f0200ec;
		public static final int ic_button_checked = 0x7f0200f5;
		public static final int ic_button_unchecked = 0x7f0200f6;
		public static final int ic_check_black_36dp = 0x7f0200f7;
		public static final int ic_check_white_36dp = 0x7f0200f8;
		public static final int ic_close_black_36dp = 0x7f0200fa;
		public static final int ic_close_white_36dp = 0x7f0200fc;
		public static final int ic_contact_picture = 0x7f0200fd;
		/**
		 * Alongside the literal ic_launcher_ entries, three blank ones receive their values later:
		 * ic_launcher_file, ic_launcher_folder and ic_launcher_sdcard.
		 */
		public static final int ic_launcher_android_package = 0x7f020118;
		public static final int ic_launcher_archive = 0x7f020119;
		public static final int ic_launcher_audio = 0x7f02011a;
		/**
		 * Blank, and set to 0x7f02011b in the static block. Its value falls between
		 * ic_launcher_audio (0x7f02011a) and ic_launcher_folder_open (0x7f02011d), next to
		 * ic_launcher_folder's 0x7f02011c.
		 */
		public static final int ic_launcher_file;
		/**
		 * Blank, and set to 0x7f02011c in the static block. A switch over drawable values can use
		 * ic_launcher_folder_open as a case label but must test this field with an if comparison.
		 */
		public static final int ic_launcher_folder;
		public static final int ic_launcher_folder_open = 0x7f02011d;
		public static final int ic_launcher_home = 0x7f02011f;
		public static final int ic_launcher_home_small = 0x7f020120;
		public static final int ic_launcher_image = 0x7f020121;
		/**
		 * Blank, and set to 0x7f020123 in the static block, one below ic_launcher_sdcard_small's
		 * literal 0x7f020124. Of the pair, only the _small field is a constant variable.
		 */
		public static final int ic_launcher_sdcard;
		public static final int ic_launcher_sdcard_small = 0x7f020124;
		public static final int ic_launcher_text_csv = 0x7f020125;
		public static final int ic_launcher_text_html = 0x7f020126;
		public static final int ic_launcher_text_plain = 0x7f020127;
		public static final int ic_launcher_text_xml = 0x7f020128;
		public static final int ic_launcher_video = 0x7f020129;
		/**
		 * The ic_menu_ entries come in dark/light pairs with adjacent values: close_clear_cancel
		 * 0x7f02012d/0x7f02012e, rotate_left 0x7f020134/0x7f020135, rotate_right
		 * 0x7f020136/0x7f020137, and save 0x7f020138/0x7f020139. ic_menu_create_folder
		 * (0x7f020131) has no pair.
		 */
		public static final int ic_menu_close_clear_cancel_dark = 0x7f02012d;
		public static final int ic_menu_close_clear_cancel_light = 0x7f02012e;
		public static final int ic_menu_create_folder = 0x7f020131;

		public static final int ic_menu_rotate_left_dark = 0x7f020134;
		public static final int ic_menu_rotate_left_light = 0x7f020135;
		public static final int ic_menu_rotate_right_dark = 0x7f020136;
		public static final int ic_menu_rotate_right_light = 0x7f020137;
		public static final int ic_menu_save_dark = 0x7f020138;
		public static final int ic_menu_save_light = 0x7f020139;
		/**
		 * All three ic_navbar_ fields are blank. The static block gives them three consecutive
		 * values, 0x7f02013c to 0x7f02013e, so none is a compile-time constant, and reading any
		 * one of them initializes Drawable2 and sets all six blank fields.
		 */
		public static final int ic_navbar_accept;
		public static final int ic_navbar_home;
		public static final int ic_navbar_sdcard;

		/**
		 * ic_search_black_36dp and ic_search_white_36dp are 0x7f02014d and 0x7f02014f, two apart
		 * like the ic_close_ pair above.
		 */
		public static final int ic_search_black_36dp = 0x7f02014d;
		public static final int ic_search_white_36dp = 0x7f02014f;
		/**
		 * Each ic_toolbar_ base name expands to consecutive values in a fixed order: dark,
		 * dark_checked, dark_pressed, light, light_checked, light_pressed. For
		 * ic_toolbar_align_center that is 0x7f020162 to 0x7f020167, and for ic_toolbar_bold
		 * 0x7f02017a to 0x7f02017f.
		 */
		public static final int ic_toolbar_align_center_dark = 0x7f020162;
		public static final int ic_toolbar_align_center_dark_checked = 0x7f020163;
		public static final int ic_toolbar_align_center_dark_pressed = 0x7f020164;
		public static final int ic_toolbar_align_center_light = 0x7f020165;
		public static final int ic_toolbar_align_center_light_checked = 0x7f020166;
		public static final int ic_toolbar_align_center_light_pressed = 0x7f020167;
		public static final int ic_toolbar_align_left_dark = 0x7f020168;
		public static final int ic_toolbar_align_left_dark_checked = 0x7f020169;
		public static final int ic_toolbar_align_left_dark_pressed = 0x7f02016a;
		public static final int ic_toolbar_align_left_light = 0x7f02016b;
		public static final int ic_toolbar_align_left_light_checked = 0x7f02016c;
		public static final int ic_toolbar_align_left_light_pressed = 0x7f02016d;
		public static final int ic_toolbar_align_right_dark = 0x7f02016e;
		public static final int ic_toolbar_align_right_dark_checked = 0x7f02016f;
		public static final int ic_toolbar_align_right_dark_pressed = 0x7f020170;
		public static final int ic_toolbar_align_right_light = 0x7f020171;

		/**
		 * The blank line above does not break the numbering. ic_toolbar_align_right_light is
		 * 0x7f020171, and its _checked and _pressed variants continue at 0x7f020172 and
		 * 0x7f020173.
		 */
		public static final int ic_toolbar_align_right_light_checked = 0x7f020172;
		public static final int ic_toolbar_align_right_light_pressed = 0x7f020173;
		public static final int ic_toolbar_bgcolor_dark = 0x7f020174;
		public static final int ic_toolbar_bgcolor_dark_checked = 0x7f020175;
		public static final int ic_toolbar_bgcolor_dark_pressed = 0x7f020176;
		public static final int ic_toolbar_bgcolor_light = 0x7f020177;
		public static final int ic_toolbar_bgcolor_light_checked = 0x7f020178;
		public static final int ic_toolbar_bgcolor_light_pressed = 0x7f020179;
		public static final int ic_toolbar_bold_dark = 0x7f02017a;
		public static final int ic_toolbar_bold_dark_checked = 0x7f02017b;
		public static final int ic_toolbar_bold_dark_pressed = 0x7f02017c;
		public static final int ic_toolbar_bold_light = 0x7f02017d;
		public static final int ic_toolbar_bold_light_checked = 0x7f02017e;
		public static final int ic_toolbar_bold_light_pressed = 0x7f02017f;
		public static final int ic_toolbar_bullet_dark = 0x7f020180;
		public static final int ic_toolbar_bullet_dark_checked = 0x7f020181;
		public static final int ic_toolbar_bullet_dark_pressed = 0x7f020182;
		public static final int ic_toolbar_bullet_light = 0x7f020183;
		public static final int ic_toolbar_bullet_light_checked = 0x7f020184;
		public static final int ic_toolbar_bullet_light_pressed = 0x7f020185;
		/**
		 * Names with no _checked variant take four values instead of six, in the order dark,
		 * dark_pressed, light, light_pressed. For ic_toolbar_capture that is 0x7f020186 to
		 * 0x7f020189, and clear, image, redo and undo follow the same pattern.
		 */
		public static final int ic_toolbar_capture_dark = 0x7f020186;
		public static final int ic_toolbar_capture_dark_pressed = 0x7f020187;
		public static final int ic_toolbar_capture_light = 0x7f020188;
		public static final int ic_toolbar_capture_light_pressed = 0x7f020189;
		public static final int ic_toolbar_clear_dark = 0x7f02018a;
		public static final int ic_toolbar_clear_dark_pressed = 0x7f02018b;
		public static final int ic_toolbar_clear_light = 0x7f02018c;
		public static final int ic_toolbar_clear_light_pressed = 0x7f02018d;
		public static final int ic_toolbar_dec_indent_dark = 0x7f02018e;
		public static final int ic_toolbar_dec_indent_dark_checked = 0x7f02018f;
		public static final int ic_toolbar_dec_indent_dark_pressed = 0x7f020190;
		public static final int ic_toolbar_dec_indent_light = 0x7f020191;
		public static final int ic_toolbar_dec_indent_light_checked = 0x7f020192;
		public static final int ic_toolbar_dec_indent_light_pressed = 0x7f020193;
		public static final int ic_toolbar_fontcolor_dark = 0x7f020194;
		public static final int ic_toolbar_fontcolor_dark_checked = 0x7f020195;
		public static final int ic_toolbar_fontcolor_dark_pressed = 0x7f020196;
		public static final int ic_toolbar_fontcolor_light = 0x7f020197;
		public static final int ic_toolbar_fontcolor_light_checked = 0x7f020198;
		public static final int ic_toolbar_fontcolor_light_pressed = 0x7f020199;
		public static final int ic_toolbar_fontsize_dark = 0x7f02019a;
		public static final int ic_toolbar_fontsize_dark_checked = 0x7f02019b;
		public static final int ic_toolbar_fontsize_dark_pressed = 0x7f02019c;
		public static final int ic_toolbar_fontsize_light = 0x7f02019d;
		public static final int ic_toolbar_fontsize_light_checked = 0x7f02019e;
		public static final int ic_toolbar_fontsize_light_pressed = 0x7f02019f;
		/**
		 * ic_toolbar_image is another four-value group, 0x7f0201a0 to 0x7f0201a3, placed between
		 * the six-value fontsize and inc_indent groups.
		 */
		public static final int ic_toolbar_image_dark = 0x7f0201a0;
		public static final int ic_toolbar_image_dark_pressed = 0x7f0201a1;
		public static final int ic_toolbar_image_light = 0x7f0201a2;
		public static final int ic_toolbar_image_light_pressed = 0x7f0201a3;
		public static final int ic_toolbar_inc_indent_dark = 0x7f0201a4;
		public static final int ic_toolbar_inc_indent_dark_checked = 0x7f0201a5;
		public static final int ic_toolbar_inc_indent_dark_pressed = 0x7f0201a6;
		public static final int ic_toolbar_inc_indent_light = 0x7f0201a7;
		public static final int ic_toolbar_inc_indent_light_checked = 0x7f0201a8;
		public static final int ic_toolbar_inc_indent_light_pressed = 0x7f0201a9;
		public static final int ic_toolbar_italic_dark = 0x7f0201aa;
		public static final int ic_toolbar_italic_dark_checked = 0x7f0201ab;
		public static final int ic_toolbar_italic_dark_pressed = 0x7f0201ac;
		public static final int ic_toolbar_italic_light = 0x7f0201ad;
		public static final int ic_toolbar_italic_light_checked = 0x7f0201ae;
		public static final int ic_toolbar_italic_light_pressed = 0x7f0201af;
		public static final int ic_toolbar_link_dark = 0x7f0201b0;
		public static final int ic_toolbar_link_dark_checked = 0x7f0201b1;
		public static final int ic_toolbar_link_dark_pressed = 0x7f0201b2;
		public static final int ic_toolbar_link_light = 0x7f0201b3;
		public static final int ic_toolbar_link_light_checked = 0x7f0201b4;
		public static final int ic_toolbar_link_light_pressed = 0x7f0201b5;
		public static final int ic_toolbar_number_dark = 0x7f0201b6;
		public static final int ic_toolbar_number_dark_checked = 0x7f0201b7;
		public static final int ic_toolbar_number_dark_pressed = 0x7f0201b8;
		public static final int ic_toolbar_number_light = 0x7f0201b9;
		public static final int ic_toolbar_number_light_checked = 0x7f0201ba;
		public static final int ic_toolbar_number_light_pressed = 0x7f0201bb;
		/**
		 * ic_toolbar_redo takes the four values 0x7f0201bc to 0x7f0201bf. strikethrough then
		 * resumes the six-value pattern at 0x7f0201c0.
		 */
		public static final int ic_toolbar_redo_dark = 0x7f0201bc;
		public static final int ic_toolbar_redo_dark_pressed = 0x7f0201bd;
		public static final int ic_toolbar_redo_light = 0x7f0201be;
		public static final int ic_toolbar_redo_light_pressed = 0x7f0201bf;
		public static final int ic_toolbar_strikethrough_dark = 0x7f0201c0;
		public static final int ic_toolbar_strikethrough_dark_checked = 0x7f0201c1;
		public static final int ic_toolbar_strikethrough_dark_pressed = 0x7f0201c2;
		public static final int ic_toolbar_strikethrough_light = 0x7f0201c3;
		public static final int ic_toolbar_strikethrough_light_checked = 0x7f0201c4;
		public static final int ic_toolbar_strikethrough_light_pressed = 0x7f0201c5;
		public static final int ic_toolbar_subscript_dark = 0x7f0201c6;
		public static final int ic_toolbar_subscript_dark_checked = 0x7f0201c7;
		public static final int ic_toolbar_subscript_dark_pressed = 0x7f0201c8;
		public static final int ic_toolbar_subscript_light = 0x7f0201c9;
		public static final int ic_toolbar_subscript_light_checked = 0x7f0201ca;
		public static final int ic_toolbar_subscript_light_pressed = 0x7f0201cb;
		public static final int ic_toolbar_superscript_dark = 0x7f0201cc;
		public static final int ic_toolbar_superscript_dark_checked = 0x7f0201cd;
		public static final int ic_toolbar_superscript_dark_pressed = 0x7f0201ce;
		public static final int ic_toolbar_superscript_light = 0x7f0201cf;
		public static final int ic_toolbar_superscript_light_checked = 0x7f0201d0;
		public static final int ic_toolbar_superscript_light_pressed = 0x7f0201d1;
		public static final int ic_toolbar_typeface_dark = 0x7f0201d2;
		public static final int ic_toolbar_typeface_dark_checked = 0x7f0201d3;
		public static final int ic_toolbar_typeface_dark_pressed = 0x7f0201d4;
		public static final int ic_toolbar_typeface_light = 0x7f0201d5;
		public static final int ic_toolbar_typeface_light_checked = 0x7f0201d6;
		public static final int ic_toolbar_typeface_light_pressed = 0x7f0201d7;
		public static final int ic_toolbar_underline_dark = 0x7f0201d8;
		public static final int ic_toolbar_underline_dark_checked = 0x7f0201d9;
		public static final int ic_toolbar_underline_dark_pressed = 0x7f0201da;
		public static final int ic_toolbar_underline_light = 0x7f0201db;
		public static final int ic_toolbar_underline_light_checked = 0x7f0201dc;
		public static final int ic_toolbar_underline_light_pressed = 0x7f0201dd;
		/**
		 * ic_toolbar_undo closes the ic_toolbar_ run with four values, 0x7f0201de to 0x7f0201e1.
		 * icon continues directly at 0x7f0201e2.
		 */
		public static final int ic_toolbar_undo_dark = 0x7f0201de;
		public static final int ic_toolbar_undo_dark_pressed = 0x7f0201df;
		public static final int ic_toolbar_undo_light = 0x7f0201e0;
		public static final int ic_toolbar_undo_light_pressed = 0x7f0201e1;
		/**
		 * The name icon appears in three nested classes with three different values: 0x7f0201e2
		 * here, 0x7f010013 in Attr, and 0x7f0f0058 in Id, where it is blank. Each use must name
		 * its class, and only the first two are constant variables.
		 */
		public static final int icon = 0x7f0201e2;
		public static final int indicator_autocrop = 0x7f0201e3;
		/**
		 * The listing here is by name, not by value. list_background_dark and
		 * list_background_light are 0x7f020269 and 0x7f02026a, while the entries just before and
		 * after them are 0x7f0201e3 and 0x7f0201e4, so position in the class says nothing about a
		 * value.
		 */
		public static final int list_background_dark = 0x7f020269;
		public static final int list_background_light = 0x7f02026a;
		/**
		 * Resumes the ascending run at 0x7f0201e4, directly after indicator_autocrop's 0x7f0201e3.
		 */
		public static final int list_divider_holo_dark = 0x7f0201e4;
		public static final int list_divider_holo_light = 0x7f0201e5;

		public static final int list_focused_holo = 0x7f0201e6;
		public static final int list_item_font_primary_dark = 0x7f0201e7;
		public static final int list_item_font_primary_light = 0x7f0201e8;
		public static final int list_item_font_secondary_dark = 0x7f0201e9;
		public static final int list_item_font_secondary_light = 0x7f0201ea;
		public static final int list_longpressed_holo = 0x7f0201eb;
		public static final int list_pressed_holo_dark = 0x7f0201ec;
		public static final int list_pressed_holo_light = 0x7f0201ed;
		/**
		 * 0x7f0201ee and 0x7f0201ef are held by no field here, so the list_selector_ entries start
		 * at 0x7f0201f0. They then run consecutively to 0x7f0201fd.
		 */
		public static final int list_selector_active_holo_dark = 0x7f0201f0;
		public static final int list_selector_active_holo_light = 0x7f0201f1;
		public static final int list_selector_active_unread_holo_dark = 0x7f0201f2;
		public static final int list_selector_active_unread_holo_light = 0x7f0201f3;
		public static final int list_selector_background_transition_holo_dark = 0x7f0201f4;
		public static final int list_selector_background_transition_holo_light = 0x7f0201f5;
		public static final int list_selector_disabled_holo_dark = 0x7f0201f6;
		public static final int list_selector_disabled_holo_light = 0x7f0201f7;
		public static final int list_selector_holo_dark = 0x7f0201f8;
		public static final int list_selector_holo_light = 0x7f0201f9;
		public static final int list_selector_unread_holo_dark = 0x7f0201fa;
		public static final int list_selector_unread_holo_dark_transparent = 0x7f0201fb;
		public static final int list_selector_unread_holo_light = 0x7f0201fc;
		public static final int list_selector_unread_holo_light_transparent = 0x7f0201fd;
		public static final int menu_dropdown_panel_holo_dark = 0x7f0201fe;
		public static final int menu_dropdown_panel_holo_light = 0x7f0201ff;
		/**
		 * Another value out of listing order: 0x7f02026b follows list_background_light's
		 * 0x7f02026a, not its neighbours menu_dropdown_panel_holo_light (0x7f0201ff) and
		 * section_indicator_background_default_rounded (0x7f020207).
		 */
		public static final int notification_template_icon_bg = 0x7f02026b;
		public static final int section_indicator_background_default_rounded = 0x7f020207;
		/**
		 * Each selector_ic_toolbar_ name has a dark value followed by its light value; for bold
		 * these are 0x7f020226 and 0x7f020227. The 23 pairs fill 0x7f02021e to 0x7f02024b exactly,
		 * 46 values. Unlike ic_toolbar_, there are no checked or pressed variants, and there is a
		 * font pair with no matching ic_toolbar_font group.
		 */
		public static final int selector_ic_toolbar_align_center_dark = 0x7f02021e;
		public static final int selector_ic_toolbar_align_center_light = 0x7f02021f;
		public static final int selector_ic_toolbar_align_left_dark = 0x7f020220;
		public static final int selector_ic_toolbar_align_left_light = 0x7f020221;
		public static final int selector_ic_toolbar_align_right_dark = 0x7f020222;
		public static final int selector_ic_toolbar_align_right_light = 0x7f020223;
		public static final int selector_ic_toolbar_bgcolor_dark = 0x7f020224;
		public static final int selector_ic_toolbar_bgcolor_light = 0x7f020225;
		public static final int selector_ic_toolbar_bold_dark = 0x7f020226;
		public static final int selector_ic_toolbar_bold_light = 0x7f020227;
		public static final int selector_ic_toolbar_bullet_dark = 0x7f020228;
		public static final int selector_ic_toolbar_bullet_light = 0x7f020229;
		public static final int selector_ic_toolbar_capture_dark = 0x7f02022a;
		public static final int selector_ic_toolbar_capture_light = 0x7f02022b;
		public static final int selector_ic_toolbar_clear_dark = 0x7f02022c;
		public static final int selector_ic_toolbar_clear_light = 0x7f02022d;
		public static final int selector_ic_toolbar_dec_indent_dark = 0x7f02022e;
		public static final int selector_ic_toolbar_dec_indent_light = 0x7f02022f;
		public static final int selector_ic_toolbar_font_dark = 0x7f020230;
		public static final int selector_ic_toolbar_font_light = 0x7f020231;
		public static final int selector_ic_toolbar_fontcolor_dark = 0x7f020232;
		public static final int selector_ic_toolbar_fontcolor_light = 0x7f020233;
		public static final int selector_ic_toolbar_fontsize_dark = 0x7f020234;
		public static final int selector_ic_toolbar_fontsize_light = 0x7f020235;
		public static final int selector_ic_toolbar_image_dark = 0x7f020236;
		public static final int selector_ic_toolbar_image_light = 0x7f020237;
		public static final int selector_ic_toolbar_inc_indent_dark = 0x7f020238;
		public static final int selector_ic_toolbar_inc_indent_light = 0x7f020239;
		public static final int selector_ic_toolbar_italic_dark = 0x7f02023a;
		public static final int selector_ic_toolbar_italic_light = 0x7f02023b;
		public static final int selector_ic_toolbar_link_dark = 0x7f02023c;
		public static final int selector_ic_toolbar_link_light = 0x7f02023d;
		public static final int selector_ic_toolbar_number_dark = 0x7f02023e;
		public static final int selector_ic_toolbar_number_light = 0x7f02023f;
		public static final int selector_ic_toolbar_redo_dark = 0x7f020240;
		public static final int selector_ic_toolbar_redo_light = 0x7f020241;
		public static final int selector_ic_toolbar_strikethrough_dark = 0x7f020242;
		public static final int selector_ic_toolbar_strikethrough_light = 0x7f020243;
		public static final int selector_ic_toolbar_subscript_dark = 0x7f020244;
		public static final int selector_ic_toolbar_subscript_light = 0x7f020245;
		public static final int selector_ic_toolbar_superscript_dark = 0x7f020246;
		public static final int selector_ic_toolbar_superscript_light = 0x7f020247;
		public static final int selector_ic_toolbar_underline_dark = 0x7f020248;
		public static final int selector_ic_toolbar_underline_light = 0x7f020249;
		public static final int selector_ic_toolbar_undo_dark = 0x7f02024a;
		public static final int selector_ic_toolbar_undo_light = 0x7f02024b;
		/**
		 * The spinner_ entries form dark/light pairs from 0x7f020254 to 0x7f02025d, continuing
		 * across the blank line at spinner_focused_holo_dark (0x7f02025a).
		 */
		public static final int spinner_background_holo_dark = 0x7f020254;
		public static final int spinner_background_holo_light = 0x7f020255;
		public static final int spinner_default_holo_dark = 0x7f020256;
		public static final int spinner_default_holo_light = 0x7f020257;
		public static final int spinner_disabled_holo_dark = 0x7f020258;
		public static final int spinner_disabled_holo_light = 0x7f020259;

		public static final int spinner_focused_holo_dark = 0x7f02025a;
		public static final int spinner_focused_holo_light = 0x7f02025b;
		public static final int spinner_pressed_holo_dark = 0x7f02025c;
		public static final int spinner_pressed_holo_light = 0x7f02025d;
		/**
		 * vertical_divider is 0x7f020268, one below list_background_dark's 0x7f020269.
		 */
		public static final int vertical_divider = 0x7f020268;

		static {
			// Runs once, on the first run-time read of one of these six fields or another use that
			// initializes Drawable2. Reads of the other Drawable2 fields are fixed at compile
			// time, so a process that touches only those may never run this block.
			ic_launcher_file = 0x7f02011b;
			ic_launcher_folder = 0x7f02011c;
			ic_launcher_sdcard = 0x7f020123;
			// The three ic_navbar_ assignments use consecutive values. Changing one here takes
			// effect without recompiling callers, because callers read these fields at run time.
			ic_navbar_accept = 0x7f02013c;
			ic_navbar_home = 0x7f02013d;
			ic_navbar_sdcard = 0x7f02013e;
		}
    }

	/**
	 * Every value here starts with 0x7f01, and the fields are listed by name rather than by value.
	 * Only pathBarItemBackground is blank. The static block that sets it is indented as if it
	 * belonged to R2, but it sits inside Attr's braces, so it is Attr's class initializer.
	 */
	public static final class Attr {
	
    /**
     * Because the listing follows names, values jump about. actionBarDivider is 0x7f01004f, the
     * next line is 0x7f010050, and then actionBarPopupTheme drops to 0x7f010049.
     */
    public static final int actionBarDivider = 0x7f01004f;
    public static final int actionBarItemBackground = 0x7f010050;
    public static final int actionBarPopupTheme = 0x7f010049;
    public static final int actionBarSize = 0x7f01004e;
    public static final int actionBarSplitStyle = 0x7f01004b;
    public static final int actionBarStyle = 0x7f01004a;
    public static final int actionBarTabBarStyle = 0x7f010045;
    public static final int actionBarTabStyle = 0x7f010044;
    public static final int actionBarTabTextStyle = 0x7f010046;
    public static final int actionBarTheme = 0x7f01004c;
    public static final int actionBarWidgetTheme = 0x7f01004d;
    public static final int actionButtonStyle = 0x7f01006a;
    public static final int actionDropDownStyle = 0x7f010066;
    public static final int actionLayout = 0x7f010156;
    public static final int actionMenuTextAppearance = 0x7f010051;
    public static final int actionMenuTextColor = 0x7f010052;
    public static final int actionModeBackground = 0x7f010055;
    public static final int actionModeCloseButtonStyle = 0x7f010054;
    public static final int actionModeCloseDrawable = 0x7f010057;
    public static final int actionModeCopyDrawable = 0x7f010059;
    public static final int actionModeCutDrawable = 0x7f010058;
    public static final int actionModeFindDrawable = 0x7f01005d;
    public static final int actionModePasteDrawable = 0x7f01005a;
    public static final int actionModePopupWindowStyle = 0x7f01005f;
    public static final int actionModeSelectAllDrawable = 0x7f01005b;
    public static final int actionModeShareDrawable = 0x7f01005c;
    public static final int actionModeSplitBackground = 0x7f010056;
    public static final int actionModeStyle = 0x7f010053;
    public static final int actionModeWebSearchDrawable = 0x7f01005e;
    public static final int actionOverflowButtonStyle = 0x7f010047;
    public static final int actionOverflowMenuStyle = 0x7f010048;
    public static final int actionProviderClass = 0x7f010158;
    public static final int actionViewClass = 0x7f010157;
    public static final int activityChooserViewStyle = 0x7f010072;
    public static final int alertDialogButtonGroupStyle = 0x7f010096;
    public static final int alertDialogCenterButtons = 0x7f010097;
    public static final int alertDialogStyle = 0x7f010095;
    public static final int alertDialogTheme = 0x7f010098;
    public static final int allowStacking = 0x7f0100ae;
    public static final int alpha = 0x7f0100c7;
    public static final int arrowHeadLength = 0x7f0100de;
    public static final int arrowShaftLength = 0x7f0100df;
    public static final int autoCompleteTextViewStyle = 0x7f01009d;
    public static final int avatarPosition = 0x7f010179;
    public static final int background = 0x7f010016;
    public static final int backgroundSplit = 0x7f010018;
    public static final int backgroundStacked = 0x7f010017;
    public static final int backgroundTint = 0x7f010209;
    public static final int backgroundTintMode = 0x7f01020a;
    public static final int barLength = 0x7f0100e0;
    /**
     * Two naming styles coexist: barLength (0x7f0100e0) and bar_length (0x7f0100c1) are separate
     * fields with separate values, so changing one leaves the other as it is. The bar_ group runs
     * 0x7f0100c0 to 0x7f0100c4, though not in listed order.
     */
    public static final int bar_length = 0x7f0100c1;
    public static final int bar_orientation_horizontal = 0x7f0100c4;
    public static final int bar_pointer_halo_radius = 0x7f0100c3;
    public static final int bar_pointer_radius = 0x7f0100c2;
    public static final int bar_thickness = 0x7f0100c0;
    public static final int behavior_hideable = 0x7f0100ac;
    public static final int behavior_overlapTop = 0x7f010181;
    public static final int behavior_peekHeight = 0x7f0100ab;
    public static final int behavior_skipCollapsed = 0x7f0100ad;
    public static final int borderWidth = 0x7f0100e6;
    public static final int borderlessButtonStyle = 0x7f01006f;
    public static final int bottomSheetDialogTheme = 0x7f0100d7;
    public static final int bottomSheetStyle = 0x7f0100d8;
    public static final int buttonBarButtonStyle = 0x7f01006c;
    public static final int buttonBarNegativeButtonStyle = 0x7f01009b;
    public static final int buttonBarNeutralButtonStyle = 0x7f01009c;
    public static final int buttonBarPositiveButtonStyle = 0x7f01009a;
    public static final int buttonBarStyle = 0x7f01006b;
    public static final int buttonGravity = 0x7f0101fc;
    public static final int buttonPanelSideLayout = 0x7f01002b;
    public static final int buttonStyle = 0x7f01009e;
    public static final int buttonStyleSmall = 0x7f01009f;
    public static final int buttonTint = 0x7f0100cf;
    public static final int buttonTintMode = 0x7f0100d0;
    public static final int checkboxStyle = 0x7f0100a0;
    /**
     * checked (0x7f010204) and state_checked (0x7f010205) have adjacent values but are listed far
     * apart because their names sort differently.
     */
    public static final int checked = 0x7f010204;
    public static final int checkedTextViewStyle = 0x7f0100a1;
    public static final int chipAlternatesLayout = 0x7f010172;
    public static final int chipBackground = 0x7f01016f;
    public static final int chipBackgroundPressed = 0x7f010170;
    public static final int chipDelete = 0x7f010171;
    public static final int chipFontColor = 0x7f010176;
    public static final int chipFontColorPrimary = 0x7f010177;
    public static final int chipFontColorSecondary = 0x7f010178;
    public static final int chipFontSize = 0x7f010175;
    public static final int chipHeight = 0x7f010174;
    public static final int chipPadding = 0x7f010173;
    public static final int closeIcon = 0x7f010186;
    public static final int closeItemLayout = 0x7f010028;
    public static final int collapseContentDescription = 0x7f0101fe;
    public static final int collapseIcon = 0x7f0101fd;
    public static final int collapsedTitleGravity = 0x7f0100bb;
    public static final int collapsedTitleTextAppearance = 0x7f0100b5;
    /**
     * This field, color (0x7f0100da), is unrelated to the nested class Color. They are reached as
     * Attr.color and R2.Color respectively.
     */
    public static final int color = 0x7f0100da;
    public static final int colorAccent = 0x7f01008d;
    public static final int colorBackgroundFloating = 0x7f010094;
    public static final int colorButtonNormal = 0x7f010091;
    public static final int colorControlActivated = 0x7f01008f;
    public static final int colorControlHighlight = 0x7f010090;
    public static final int colorControlNormal = 0x7f01008e;
    public static final int colorPrimary = 0x7f01008b;
    public static final int colorPrimaryDark = 0x7f01008c;
    public static final int colorSwitchThumbNormal = 0x7f010092;
    public static final int color_center_halo_radius = 0x7f0100cc;
    public static final int color_center_radius = 0x7f0100cb;
    public static final int color_pointer_halo_radius = 0x7f0100ce;
    public static final int color_pointer_radius = 0x7f0100cd;
    public static final int color_wheel_enabled = 0x7f0100c8;
    public static final int color_wheel_radius = 0x7f0100c9;
    public static final int color_wheel_thickness = 0x7f0100ca;
    public static final int commitIcon = 0x7f01018b;
    public static final int contentInsetEnd = 0x7f010021;
    public static final int contentInsetEndWithActions = 0x7f010025;
    public static final int contentInsetLeft = 0x7f010022;
    public static final int contentInsetRight = 0x7f010023;
    public static final int contentInsetStart = 0x7f010020;
    public static final int contentInsetStartWithNavigation = 0x7f010024;
    public static final int contentScrim = 0x7f0100b6;
    public static final int controlBackground = 0x7f010093;
    public static final int counterEnabled = 0x7f0101c4;
    public static final int counterMaxLength = 0x7f0101c5;
    public static final int counterOverflowTextAppearance = 0x7f0101c7;
    public static final int counterTextAppearance = 0x7f0101c6;
    /**
     * The cp_ attributes fill 0x7f0101c9 to 0x7f0101d1, but in name order they read 0x7f0101cf,
     * 0x7f0101d0, 0x7f0101ce, 0x7f0101d1, and so on. Any code that relies on their relative values
     * must look each one up.
     */
    public static final int cp_actionIconCancel = 0x7f0101cf;
    public static final int cp_actionIconCheckAll = 0x7f0101d0;
    public static final int cp_actionIconOK = 0x7f0101ce;
    public static final int cp_actionIconSearch = 0x7f0101d1;
    public static final int cp_badgeLineColor = 0x7f0101cb;
    public static final int cp_badgeOverlayColor = 0x7f0101cd;
    public static final int cp_badgeTriangleColor = 0x7f0101cc;
    public static final int cp_textColorPrimary = 0x7f0101c9;
    public static final int cp_textColorSecondary = 0x7f0101ca;
    public static final int customNavigationLayout = 0x7f010019;
    public static final int defaultQueryHint = 0x7f010185;
    public static final int dialogPreferredPadding = 0x7f010064;
    public static final int dialogTheme = 0x7f010063;
    public static final int disableDelete = 0x7f01017a;
    public static final int displayOptions = 0x7f01000f;
    public static final int divider = 0x7f010015;
    public static final int dividerHorizontal = 0x7f010071;
    public static final int dividerPadding = 0x7f010151;
    public static final int dividerVertical = 0x7f010070;
    public static final int drawableSize = 0x7f0100dc;
    /**
     * Holds the lowest value in Attr, 0x7f010000. height on a later line takes the next one,
     * 0x7f010001.
     */
    public static final int drawerArrowStyle = 0x7f010000;
    public static final int dropDownListViewStyle = 0x7f010083;
    public static final int dropdownListPreferredItemHeight = 0x7f010067;
    public static final int editTextBackground = 0x7f010078;
    public static final int editTextColor = 0x7f010077;
    public static final int editTextStyle = 0x7f0100a2;
    public static final int elevation = 0x7f010026;
    public static final int errorEnabled = 0x7f0101c2;
    public static final int errorTextAppearance = 0x7f0101c3;
    public static final int expandActivityOverflowButtonDrawable = 0x7f01002a;
    public static final int expanded = 0x7f010030;
    public static final int expandedTitleGravity = 0x7f0100bc;
    public static final int expandedTitleMargin = 0x7f0100af;
    public static final int expandedTitleMarginBottom = 0x7f0100b3;
    public static final int expandedTitleMarginEnd = 0x7f0100b2;
    public static final int expandedTitleMarginStart = 0x7f0100b0;
    public static final int expandedTitleMarginTop = 0x7f0100b1;
    public static final int expandedTitleTextAppearance = 0x7f0100b4;
    public static final int fabSize = 0x7f0100e4;
    public static final int foregroundInsidePadding = 0x7f0100e8;
    public static final int gapBetweenBars = 0x7f0100dd;
    public static final int goIcon = 0x7f010187;
    public static final int headerLayout = 0x7f010160;
    public static final int height = 0x7f010001;
    public static final int hideOnContentScroll = 0x7f01001f;
    public static final int hintAnimationEnabled = 0x7f0101c8;
    public static final int hintEnabled = 0x7f0101c1;
    public static final int hintTextAppearance = 0x7f0101c0;
    public static final int homeAsUpIndicator = 0x7f010069;
    public static final int homeLayout = 0x7f01001a;
    /**
     * Shares its name with Drawable2.icon and Id.icon. This one is 0x7f010013 and is a constant
     * variable, while Id.icon is blank.
     */
    public static final int icon = 0x7f010013;
    public static final int iconifiedByDefault = 0x7f010183;
    public static final int imageButtonStyle = 0x7f010079;
    public static final int imageSpanAlignment = 0x7f01017b;
    public static final int indeterminateProgressStyle = 0x7f01001c;
    public static final int initialActivityCount = 0x7f010029;
    public static final int insetForeground = 0x7f010180;
    public static final int invalidChipBackground = 0x7f01016e;
    public static final int isLightTheme = 0x7f010002;
    public static final int itemBackground = 0x7f01015e;
    public static final int itemIconTint = 0x7f01015c;
    public static final int itemPadding = 0x7f01001e;
    public static final int itemTextAppearance = 0x7f01015f;
    public static final int itemTextColor = 0x7f01015d;
    public static final int keylines = 0x7f0100d1;
    public static final int layout = 0x7f010182;
    public static final int layoutManager = 0x7f01017c;
    public static final int layout_anchor = 0x7f0100d4;
    public static final int layout_anchorGravity = 0x7f0100d6;
    public static final int layout_behavior = 0x7f0100d3;
    public static final int layout_collapseMode = 0x7f0100be;
    public static final int layout_collapseParallaxMultiplier = 0x7f0100bf;
    public static final int layout_keyline = 0x7f0100d5;
    public static final int layout_scrollFlags = 0x7f010033;
    public static final int layout_scrollInterpolator = 0x7f010034;
    public static final int listChoiceBackgroundIndicator = 0x7f01008a;
    public static final int listDividerAlertDialog = 0x7f010065;
    public static final int listItemLayout = 0x7f01002f;
    public static final int listLayout = 0x7f01002c;
    public static final int listMenuViewStyle = 0x7f0100aa;
    public static final int listPopupWindowStyle = 0x7f010084;
    public static final int listPreferredItemHeight = 0x7f01007e;
    public static final int listPreferredItemHeightLarge = 0x7f010080;
    public static final int listPreferredItemHeightSmall = 0x7f01007f;
    public static final int listPreferredItemPaddingLeft = 0x7f010081;
    public static final int listPreferredItemPaddingRight = 0x7f010082;
    public static final int logo = 0x7f010014;
    public static final int logoDescription = 0x7f010201;
    public static final int maxActionInlineWidth = 0x7f0101a4;
    public static final int maxButtonHeight = 0x7f0101fb;
    public static final int measureWithLargestChild = 0x7f01014f;
    public static final int menu = 0x7f01015b;
    public static final int multiChoiceItemLayout = 0x7f01002d;
    public static final int navigationContentDescription = 0x7f010200;
    public static final int navigationIcon = 0x7f0101ff;
    public static final int navigationMode = 0x7f01000e;
    public static final int overlapAnchor = 0x7f010161;
    public static final int paddingEnd = 0x7f010207;
    public static final int paddingStart = 0x7f010206;
    public static final int panelBackground = 0x7f010087;
    public static final int panelMenuListTheme = 0x7f010089;
    public static final int panelMenuListWidth = 0x7f010088;
    /**
     * pathBarBackground is a literal (0x7f010003), while pathBarItemBackground on the next line is
     * blank. Code may use the first as a case label or annotation value, but not the second.
     */
    public static final int pathBarBackground = 0x7f010003;
    /**
     * Blank; its value, 0x7f010004, is set by the static block at the end of Attr. Reading it
     * initializes Attr at run time, and only this one Attr field behaves that way.
     */
    public static final int pathBarItemBackground;
    public static final int popupMenuStyle = 0x7f010075;
    public static final int popupTheme = 0x7f010027;
    public static final int popupWindowStyle = 0x7f010076;
    public static final int preserveIconSpacing = 0x7f010159;
    public static final int pressedTranslationZ = 0x7f0100e5;
    public static final int progressBarPadding = 0x7f01001d;
    public static final int progressBarStyle = 0x7f01001b;
    public static final int ptrHeaderBackground = 0x7f010163;
    public static final int ptrHeaderHeight = 0x7f010164;
    /**
     * ptrHeaderStyle is 0x7f010005, far below the other ptr attributes (0x7f010163 to 0x7f01016d),
     * and sits next to pathBarItemBackground's 0x7f010004.
     */
    public static final int ptrHeaderStyle = 0x7f010005;
    public static final int ptrHeaderTitleTextAppearance = 0x7f010165;
    public static final int ptrProgressBarColor = 0x7f010166;
    public static final int ptrProgressBarHeight = 0x7f010168;
    public static final int ptrProgressBarStyle = 0x7f010167;
    public static final int ptrPullText = 0x7f010169;
    public static final int ptrRefreshingText = 0x7f01016a;
    public static final int ptrReleaseText = 0x7f01016b;
    public static final int ptrSmoothProgressBarStyle = 0x7f01016c;
    public static final int ptrViewDelegateClass = 0x7f01016d;
    public static final int queryBackground = 0x7f01018d;
    public static final int queryHint = 0x7f010184;
    public static final int radioButtonStyle = 0x7f0100a3;
    public static final int ratingBarStyle = 0x7f0100a4;
    public static final int ratingBarStyleIndicator = 0x7f0100a5;
    public static final int ratingBarStyleSmall = 0x7f0100a6;
    public static final int reverseLayout = 0x7f01017e;
    /**
     * The rfs_ attributes are split across two ranges: 0x7f010008 to 0x7f01000d for most of them,
     * and 0x7f01018f and 0x7f010190 for rfs_textColor and rfs_backgroundColor.
     */
    public static final int rfs_backgroundColor = 0x7f010190;
    public static final int rfs_barBackground = 0x7f01000a;
    public static final int rfs_barColor = 0x7f010009;
    public static final int rfs_fast_scroller_layout = 0x7f010008;
    public static final int rfs_handleBackground = 0x7f01000c;
    public static final int rfs_handleColor = 0x7f01000b;
    public static final int rfs_section_indicator_layout = 0x7f01000d;
    public static final int rfs_textColor = 0x7f01018f;
    public static final int rippleColor = 0x7f0100e3;
    public static final int rte_ToolbarButton = 0x7f0101d7;
    public static final int rte_ToolbarSpinner = 0x7f0101d8;
    public static final int rte_ToolbarSpinnerItem = 0x7f0101d9;
    public static final int rte_ToolbarSpinnerSelectedColor = 0x7f0101da;
    public static final int rte_ToolbarVerticalDivider = 0x7f0101f2;
    public static final int rte_darkTheme = 0x7f0101d2;
    public static final int rte_icMenuCloseClearCancel = 0x7f0101d4;
    public static final int rte_icMenuRotateLeft = 0x7f0101d5;
    public static final int rte_icMenuRotateRight = 0x7f0101d6;
    public static final int rte_icMenuSave = 0x7f0101d3;
    public static final int rte_icToolbarAlignCenter = 0x7f0101e2;
    public static final int rte_icToolbarAlignLeft = 0x7f0101e1;
    public static final int rte_icToolbarAlignRight = 0x7f0101e3;
    public static final int rte_icToolbarBGColor = 0x7f0101eb;
    /**
     * The rte_icToolbar attributes are named in alphabetical order but numbered otherwise. Bold is
     * 0x7f0101db, Italic 0x7f0101dc, Underline 0x7f0101dd and Strikethrough 0x7f0101de, so each
     * value must be looked up rather than derived from its neighbours.
     */
    public static final int rte_icToolbarBold = 0x7f0101db;
    public static final int rte_icToolbarBullet = 0x7f0101e6;
    public static final int rte_icToolbarCapture = 0x7f0101ee;
    public static final int rte_icToolbarClear = 0x7f0101f1;
    public static final int rte_icToolbarDecIntent = 0x7f0101e5;
    public static final int rte_icToolbarFont = 0x7f0101e8;
    public static final int rte_icToolbarFontColor = 0x7f0101ea;
    public static final int rte_icToolbarFontSize = 0x7f0101e9;
    public static final int rte_icToolbarImage = 0x7f0101ed;
    public static final int rte_icToolbarIncIndent = 0x7f0101e4;
    public static final int rte_icToolbarItalic = 0x7f0101dc;
    public static final int rte_icToolbarLink = 0x7f0101ec;
    public static final int rte_icToolbarNumber = 0x7f0101e7;
    public static final int rte_icToolbarRedo = 0x7f0101f0;
    public static final int rte_icToolbarStrikethrough = 0x7f0101de;
    public static final int rte_icToolbarSubscript = 0x7f0101e0;
    public static final int rte_icToolbarSuperscript = 0x7f0101df;
    public static final int rte_icToolbarUnderline = 0x7f0101dd;
    public static final int rte_icToolbarUndo = 0x7f0101ef;
    public static final int scrimAnimationDuration = 0x7f0100ba;
    public static final int scrimVisibleHeightTrigger = 0x7f0100b9;
    public static final int searchHintIcon = 0x7f010189;
    public static final int searchIcon = 0x7f010188;
    public static final int searchViewStyle = 0x7f01007d;
    public static final int seekBarStyle = 0x7f0100a7;
    public static final int selectableItemBackground = 0x7f01006d;
    public static final int selectableItemBackgroundBorderless = 0x7f01006e;
    public static final int showAsAction = 0x7f010155;
    public static final int showDividers = 0x7f010150;
    public static final int showText = 0x7f0101af;
    public static final int singleChoiceItemLayout = 0x7f01002e;
    public static final int spanCount = 0x7f01017d;
    /**
     * spbStyle (0x7f010194) and the spb_ attributes fill 0x7f010194 to 0x7f0101a3, but
     * spb_sections_count, spb_speed and the stroke entries appear in name order, not value order.
     */
    public static final int spbStyle = 0x7f010194;
    public static final int spb_background = 0x7f0101a1;
    public static final int spb_color = 0x7f010195;
    public static final int spb_colors = 0x7f01019f;
    public static final int spb_generate_background_with_colors = 0x7f0101a2;
    public static final int spb_gradients = 0x7f0101a3;
    public static final int spb_interpolator = 0x7f01019c;
    public static final int spb_mirror_mode = 0x7f01019e;
    public static final int spb_progressiveStart_activated = 0x7f0101a0;
    public static final int spb_progressiveStart_speed = 0x7f01019a;
    public static final int spb_progressiveStop_speed = 0x7f01019b;
    public static final int spb_reversed = 0x7f01019d;
    public static final int spb_sections_count = 0x7f010198;
    public static final int spb_speed = 0x7f010199;
    public static final int spb_stroke_separator_length = 0x7f010197;
    public static final int spb_stroke_width = 0x7f010196;
    public static final int spinBars = 0x7f0100db;
    public static final int spinnerDropDownItemStyle = 0x7f010068;
    public static final int spinnerStyle = 0x7f0100a8;
    public static final int splitTrack = 0x7f0101ae;
    public static final int srcCompat = 0x7f010035;
    public static final int stackFromEnd = 0x7f01017f;
    public static final int state_above_anchor = 0x7f010162;
    public static final int state_checked = 0x7f010205;
    public static final int state_collapsed = 0x7f010031;
    public static final int state_collapsible = 0x7f010032;
    public static final int statusBarBackground = 0x7f0100d2;
    public static final int statusBarScrim = 0x7f0100b7;
    public static final int subMenuArrow = 0x7f01015a;
    public static final int submitBackground = 0x7f01018e;
    public static final int subtitle = 0x7f010010;
    public static final int subtitleTextAppearance = 0x7f0101f4;
    public static final int subtitleTextColor = 0x7f010203;
    public static final int subtitleTextStyle = 0x7f010012;
    public static final int suggestionRowLayout = 0x7f01018c;
    public static final int switchMinWidth = 0x7f0101ac;
    public static final int switchPadding = 0x7f0101ad;
    public static final int switchStyle = 0x7f0100a9;
    public static final int switchTextAppearance = 0x7f0101ab;
    public static final int tabBackground = 0x7f0101b3;
    public static final int tabContentStart = 0x7f0101b2;
    public static final int tabGravity = 0x7f0101b5;
    public static final int tabIndicatorColor = 0x7f0101b0;
    public static final int tabIndicatorHeight = 0x7f0101b1;
    public static final int tabMaxWidth = 0x7f0101b7;
    public static final int tabMinWidth = 0x7f0101b6;
    public static final int tabMode = 0x7f0101b4;
    public static final int tabPadding = 0x7f0101bf;
    public static final int tabPaddingBottom = 0x7f0101be;
    public static final int tabPaddingEnd = 0x7f0101bd;
    public static final int tabPaddingStart = 0x7f0101bb;
    public static final int tabPaddingTop = 0x7f0101bc;
    public static final int tabSelectedTextColor = 0x7f0101ba;
    public static final int tabTextAppearance = 0x7f0101b8;
    public static final int tabTextColor = 0x7f0101b9;
    public static final int textAllCaps = 0x7f010039;
    public static final int textAppearanceLargePopupMenu = 0x7f010060;
    public static final int textAppearanceListItem = 0x7f010085;
    public static final int textAppearanceListItemSmall = 0x7f010086;
    public static final int textAppearancePopupMenuHeader = 0x7f010062;
    public static final int textAppearanceSearchResultSubtitle = 0x7f01007b;
    public static final int textAppearanceSearchResultTitle = 0x7f01007a;
    public static final int textAppearanceSmallPopupMenu = 0x7f010061;
    public static final int textColorAlertDialogListItem = 0x7f010099;
    public static final int textColorError = 0x7f0100d9;
    public static final int textColorSearchUrl = 0x7f01007c;
    public static final int theme = 0x7f010208;
    public static final int thickness = 0x7f0100e1;
    public static final int thumbTextPadding = 0x7f0101aa;
    public static final int thumbTint = 0x7f0101a5;
    public static final int thumbTintMode = 0x7f0101a6;
    public static final int tickMark = 0x7f010036;
    public static final int tickMarkTint = 0x7f010037;
    public static final int tickMarkTintMode = 0x7f010038;
    /**
     * Attr.title is 0x7f010006 and Id.title is 0x7f0f0059: two fields sharing a name, both
     * constant variables, with different values.
     */
    public static final int title = 0x7f010006;
    public static final int titleEnabled = 0x7f0100bd;
    public static final int titleMargin = 0x7f0101f5;
    public static final int titleMarginBottom = 0x7f0101f9;
    public static final int titleMarginEnd = 0x7f0101f7;
    public static final int titleMarginStart = 0x7f0101f6;
    public static final int titleMarginTop = 0x7f0101f8;
    public static final int titleMargins = 0x7f0101fa;
    public static final int titleTextAppearance = 0x7f0101f3;
    public static final int titleTextColor = 0x7f010202;
    public static final int titleTextStyle = 0x7f010011;
    public static final int toolbarId = 0x7f0100b8;
    public static final int toolbarNavigationButtonStyle = 0x7f010074;
    public static final int toolbarStyle = 0x7f010073;
    public static final int topBarBackground = 0x7f010007;
    public static final int track = 0x7f0101a7;
    public static final int trackTint = 0x7f0101a8;
    public static final int trackTintMode = 0x7f0101a9;
    public static final int useCompatPadding = 0x7f0100e7;
    public static final int voiceIcon = 0x7f01018a;
    public static final int windowActionBar = 0x7f01003a;
    public static final int windowActionBarOverlay = 0x7f01003c;
    public static final int windowActionModeOverlay = 0x7f01003d;
    public static final int windowFixedHeightMajor = 0x7f010041;
    public static final int windowFixedHeightMinor = 0x7f01003f;
    public static final int windowFixedWidthMajor = 0x7f01003e;
    public static final int windowFixedWidthMinor = 0x7f010040;
    public static final int windowMinWidthMajor = 0x7f010042;
    public static final int windowMinWidthMinor = 0x7f010043;
    public static final int windowNoTitle = 0x7f01003b;

    static {
        // Sets Attr's only blank field, once, when Attr is initialized. Reads of every other Attr
        // field are fixed at compile time and never trigger this block.
        pathBarItemBackground = 0x7f010004;
    }
	
	}
	
	/**
	 * Every value here starts with 0x7f0f. Ten fields are blank and set in the static block at the
	 * end of the class: button, flipper, icon, menu_create_folder, pathbar, primary_info,
	 * secondary_info, select, select_container and tertiary_info. A switch on an Id value can use
	 * the other fields as case labels but must test these ten with if comparisons.
	 */
	public static final class Id {
	
    public static final int action0 = 0x7f0f019c;
    public static final int action_bar = 0x7f0f0071;
    public static final int action_bar_activity_content = 0x7f0f0001;
    public static final int action_bar_container = 0x7f0f0070;
    public static final int action_bar_root = 0x7f0f006c;
    public static final int action_bar_spinner = 0x7f0f0002;
    public static final int action_bar_subtitle = 0x7f0f0051;
    public static final int action_bar_title = 0x7f0f0050;
    /**
     * action_check_all, action_done and action_search are 0x7f0f01f6, 0x7f0f01f7 and 0x7f0f01f5,
     * so their listed order does not match their values.
     */
    public static final int action_check_all = 0x7f0f01f6;
    public static final int action_context_bar = 0x7f0f0072;
    public static final int action_divider = 0x7f0f01a0;
    public static final int action_done = 0x7f0f01f7;
    public static final int action_menu_divider = 0x7f0f0003;
    public static final int action_menu_presenter = 0x7f0f0004;
    public static final int action_mode_bar = 0x7f0f006e;
    public static final int action_mode_bar_stub = 0x7f0f006d;
    public static final int action_mode_close_button = 0x7f0f0052;
    public static final int action_search = 0x7f0f01f5;
    public static final int activity_chooser_view_content = 0x7f0f0053;
    public static final int add = 0x7f0f0020;
    public static final int alertTitle = 0x7f0f005f;
    public static final int always = 0x7f0f003d;
    public static final int auto = 0x7f0f0037;
    public static final int baseline = 0x7f0f0044;
    public static final int beginning = 0x7f0f0039;
    public static final int bottom = 0x7f0f0027;
    /**
     * bottomBar (0x7f0f00fa) is a literal, but its neighbours in value are all blank: flipper
     * 0x7f0f00f8, pathbar 0x7f0f00f9 and button 0x7f0f00fb. Of those four consecutive values, only
     * this one is a compile-time constant.
     */
    public static final int bottomBar = 0x7f0f00fa;
    /**
     * Blank; the static block sets it to 0x7f0f00fb, one above bottomBar's literal.
     */
    public static final int button;
    public static final int buttonPanel = 0x7f0f005a;
    public static final int cancel = 0x7f0f00cd;
    public static final int cancel_action = 0x7f0f019d;
    public static final int center = 0x7f0f0028;
    public static final int center_horizontal = 0x7f0f0029;
    public static final int center_vertical = 0x7f0f002a;
    public static final int checkbox = 0x7f0f0068;
    public static final int chip_pacemaker = 0x7f0f0081;
    public static final int chronometer = 0x7f0f01a2;
    public static final int clip_horizontal = 0x7f0f0033;
    public static final int clip_vertical = 0x7f0f0034;
    public static final int collapseActionView = 0x7f0f003e;
    public static final int contact_badge = 0x7f0f00d9;
    public static final int contentPanel = 0x7f0f0060;
    public static final int custom = 0x7f0f0066;
    public static final int customPanel = 0x7f0f0065;
    public static final int decor_content_parent = 0x7f0f006f;
    public static final int default_activity_button = 0x7f0f0056;
    public static final int description = 0x7f0f0083;
    public static final int design_bottom_sheet = 0x7f0f00e0;
    public static final int design_menu_item_action_area = 0x7f0f00e7;
    public static final int design_menu_item_action_area_stub = 0x7f0f00e6;
    public static final int design_menu_item_text = 0x7f0f00e5;
    public static final int design_navigation_view = 0x7f0f00e4;
    public static final int disableHome = 0x7f0f0014;
    public static final int edit_query = 0x7f0f0073;
    public static final int end = 0x7f0f002b;
    public static final int end_padder = 0x7f0f01a7;
    public static final int enterAlways = 0x7f0f001b;
    public static final int enterAlwaysCollapsed = 0x7f0f001c;
    /**
     * The exact fields are listed A, B, G, R, but their values run A, R, G, B: exactA 0x7f0f00e9,
     * exactR 0x7f0f00ea, exactG 0x7f0f00eb, exactB 0x7f0f00ec.
     */
    public static final int exactA = 0x7f0f00e9;
    public static final int exactB = 0x7f0f00ec;
    public static final int exactG = 0x7f0f00eb;
    public static final int exactR = 0x7f0f00ea;
    public static final int exitUntilCollapsed = 0x7f0f001d;
    public static final int expand_activities_button = 0x7f0f0054;
    public static final int expanded_menu = 0x7f0f0067;
    public static final int fast_scroller = 0x7f0f00d7;
    public static final int fast_scroller_section_title_indicator = 0x7f0f00d8;
    public static final int fill = 0x7f0f0035;
    public static final int fill_horizontal = 0x7f0f0036;
    public static final int fill_vertical = 0x7f0f002c;
    public static final int fixed = 0x7f0f004e;
    /**
     * Blank; set to 0x7f0f00f8 in the static block.
     */
    public static final int flipper;
    public static final int foldername = 0x7f0f00f2;
    public static final int home = 0x7f0f0005;
    public static final int homeAsUp = 0x7f0f0015;
    /**
     * Blank; set to 0x7f0f0058 in the static block. It falls between list_item (0x7f0f0057) and
     * title (0x7f0f0059), both of which are literals.
     */
    public static final int icon;
    public static final int ifRoom = 0x7f0f003f;
    public static final int image = 0x7f0f0055;
    public static final int info = 0x7f0f01a6;
    public static final int inside = 0x7f0f0042;
    public static final int item_touch_helper_previous_elevation = 0x7f0f0006;
    public static final int left = 0x7f0f002d;
    public static final int line1 = 0x7f0f01a1;
    public static final int line3 = 0x7f0f01a4;
    public static final int linearLayout = 0x7f0f00ed;
    public static final int linkText = 0x7f0f01b6;
    public static final int linkURL = 0x7f0f01b5;
    public static final int listMode = 0x7f0f0011;
    public static final int list_item = 0x7f0f0057;
    public static final int media_actions = 0x7f0f019f;
    /**
     * Blank; set to 0x7f0f0258, the largest value in Id. String.menu_create_folder is a separate
     * literal field (0x7f07044c), so the two must always be qualified with their class.
     */
    public static final int menu_create_folder;
    public static final int middle = 0x7f0f003a;
    public static final int mini = 0x7f0f0038;
    public static final int multiply = 0x7f0f0021;
    public static final int name = 0x7f0f00da;
    public static final int navigation_header_container = 0x7f0f00e3;
    public static final int never = 0x7f0f0040;
    public static final int none = 0x7f0f0016;
    public static final int normal = 0x7f0f0012;
    public static final int opacitybar = 0x7f0f00f1;
    public static final int outside = 0x7f0f0043;
    public static final int parallax = 0x7f0f0031;
    public static final int parentPanel = 0x7f0f005c;
    /**
     * Blank; set to 0x7f0f00f9 in the static block, between flipper and bottomBar.
     */
    public static final int pathbar;
    public static final int picker = 0x7f0f00ee;
    public static final int picker_exact = 0x7f0f00e8;
    public static final int pin = 0x7f0f0032;
    /**
     * primary_info, secondary_info and tertiary_info are all blank and receive the consecutive
     * values 0x7f0f011e, 0x7f0f011f and 0x7f0f0120. spinner_name, a literal, sits just above at
     * 0x7f0f0122.
     */
    public static final int primary_info;
    public static final int progress_circular = 0x7f0f0007;
    public static final int progress_horizontal = 0x7f0f0008;
    public static final int ptr_content = 0x7f0f0009;
    public static final int ptr_progress = 0x7f0f000a;
    public static final int ptr_text = 0x7f0f000b;
    public static final int radio = 0x7f0f006a;
    public static final int right = 0x7f0f002e;
    public static final int root_layout = 0x7f0f008f;
    /**
     * rotate_left and rotate_right (0x7f0f0254 and 0x7f0f0255) are among the highest Id values.
     * Only menu_create_folder, set in the static block, is higher.
     */
    public static final int rotate_left = 0x7f0f0254;
    public static final int rotate_right = 0x7f0f0255;
    public static final int rte_toolbar = 0x7f0f01b7;
    public static final int rte_toolbar_character = 0x7f0f01d0;
    public static final int rte_toolbar_paragraph = 0x7f0f01d1;
    public static final int saturationbar = 0x7f0f00f0;
    public static final int save = 0x7f0f00cf;
    public static final int screen = 0x7f0f0022;
    public static final int scroll = 0x7f0f001e;
    public static final int scrollIndicatorDown = 0x7f0f0064;
    public static final int scrollIndicatorUp = 0x7f0f0061;
    public static final int scrollView = 0x7f0f0062;
    public static final int scroll_bar = 0x7f0f01de;
    public static final int scroll_handle = 0x7f0f01df;
    public static final int scrollable = 0x7f0f004f;
    public static final int search_badge = 0x7f0f0075;
    public static final int search_bar = 0x7f0f0074;
    public static final int search_button = 0x7f0f0076;
    public static final int search_close_btn = 0x7f0f007b;
    public static final int search_edit_frame = 0x7f0f0077;
    public static final int search_go_btn = 0x7f0f007d;
    public static final int search_mag_icon = 0x7f0f0078;
    public static final int search_plate = 0x7f0f0079;
    public static final int search_src_text = 0x7f0f007a;
    public static final int search_voice_btn = 0x7f0f007e;
    public static final int secondary_info;
    public static final int section_indicator_text = 0x7f0f01d3;
    public static final int section_title_popup = 0x7f0f01d2;
    /**
     * select and select_container are blank and get 0x7f0f00de and 0x7f0f00dd, so the container's
     * value is the lower of the two. touch_outside and design_bottom_sheet continue the run as
     * literals at 0x7f0f00df and 0x7f0f00e0.
     */
    public static final int select;
    public static final int select_container;
    public static final int select_dialog_listview = 0x7f0f007f;
    public static final int shortcut = 0x7f0f0069;
    public static final int showCustom = 0x7f0f0017;
    public static final int showHome = 0x7f0f0018;
    public static final int showTitle = 0x7f0f0019;
    public static final int snackbar_action = 0x7f0f00e2;
    public static final int snackbar_text = 0x7f0f00e1;
    public static final int snap = 0x7f0f001f;
    public static final int spacer = 0x7f0f005b;
    /**
     * The four spb_interpolator_ ids are consecutive, 0x7f0f004a to 0x7f0f004d, in listed order.
     */
    public static final int spb_interpolator_accelerate = 0x7f0f004a;
    public static final int spb_interpolator_acceleratedecelerate = 0x7f0f004b;
    public static final int spb_interpolator_decelerate = 0x7f0f004c;
    public static final int spb_interpolator_linear = 0x7f0f004d;
    public static final int spinner_color = 0x7f0f01cf;
    public static final int spinner_name = 0x7f0f0122;
    public static final int split_action_bar = 0x7f0f000c;
    public static final int src_atop = 0x7f0f0023;
    public static final int src_in = 0x7f0f0024;
    public static final int src_over = 0x7f0f0025;
    public static final int start = 0x7f0f002f;
    public static final int status_bar_latest_event_content = 0x7f0f019e;
    public static final int submenuarrow = 0x7f0f006b;
    public static final int submit_area = 0x7f0f007c;
    public static final int tabContent = 0x7f0f00db;
    public static final int tabMode = 0x7f0f0013;
    public static final int tabPager = 0x7f0f00dc;
    public static final int tertiary_info;
    public static final int text = 0x7f0f01a5;
    public static final int text1 = 0x7f0f019b;
    public static final int text2 = 0x7f0f01a3;
    public static final int textSpacerNoButtons = 0x7f0f0063;
    public static final int time = 0x7f0f0185;
    public static final int title = 0x7f0f0059;
    public static final int title_template = 0x7f0f005e;
    /**
     * The toolbar_ ids are listed by name, but their values follow another order. toolbar_bold is
     * 0x7f0f01b8, toolbar_italic 0x7f0f01b9 and toolbar_underline 0x7f0f01ba, while
     * toolbar_align_left (0x7f0f01c6) sits below toolbar_align_center (0x7f0f01c7).
     */
    public static final int toolbar_align_center = 0x7f0f01c7;
    public static final int toolbar_align_left = 0x7f0f01c6;
    public static final int toolbar_align_right = 0x7f0f01c8;
    public static final int toolbar_bgcolor = 0x7f0f01c1;
    public static final int toolbar_bold = 0x7f0f01b8;
    public static final int toolbar_bullet = 0x7f0f01c3;
    public static final int toolbar_clear = 0x7f0f01ce;
    public static final int toolbar_dec_indent = 0x7f0f01c5;
    public static final int toolbar_font = 0x7f0f01be;
    public static final int toolbar_fontcolor = 0x7f0f01c0;
    public static final int toolbar_fontsize = 0x7f0f01bf;
    public static final int toolbar_image = 0x7f0f01ca;
    public static final int toolbar_image_capture = 0x7f0f01cb;
    public static final int toolbar_inc_indent = 0x7f0f01c4;
    public static final int toolbar_italic = 0x7f0f01b9;
    public static final int toolbar_link = 0x7f0f01c9;
    public static final int toolbar_number = 0x7f0f01c2;
    public static final int toolbar_redo = 0x7f0f01cd;
    public static final int toolbar_strikethrough = 0x7f0f01bb;
    public static final int toolbar_subscript = 0x7f0f01bd;
    public static final int toolbar_superscript = 0x7f0f01bc;
    public static final int toolbar_underline = 0x7f0f01ba;
    public static final int toolbar_undo = 0x7f0f01cc;
    public static final int top = 0x7f0f0030;
    public static final int topPanel = 0x7f0f005d;
    public static final int touch_outside = 0x7f0f00df;
    public static final int up = 0x7f0f000d;
    public static final int useLogo = 0x7f0f001a;
    public static final int valuebar = 0x7f0f00ef;
    public static final int view_offset_helper = 0x7f0f000e;
    public static final int withText = 0x7f0f0041;
    public static final int wrap_content = 0x7f0f0026;

    static {
        // Assigns all ten blank Id fields when Id is first initialized, which is on the first
        // run-time read of any of them. The JVM finishes this block before any thread can read the
        // fields, so none is ever observed as zero.
        button = 0x7f0f00fb;
        flipper = 0x7f0f00f8;
        icon = 0x7f0f0058;
        menu_create_folder = 0x7f0f0258;
        pathbar = 0x7f0f00f9;
        primary_info = 0x7f0f011e;
        secondary_info = 0x7f0f011f;
        select = 0x7f0f00de;
        select_container = 0x7f0f00dd;
        tertiary_info = 0x7f0f0120;
    }
	
	}
	
	/**
	 * Every value here starts with 0x7f0a. Theme_Dark and Theme_Light are the only blank fields,
	 * and both are set in the static block at the end of the class. Every other Style field is a
	 * constant variable.
	 */
	public static final class Style {
    public static final int AlertDialog_AppCompat = 0x7f0a009f;
    public static final int AlertDialog_AppCompat_Light = 0x7f0a00a0;
    public static final int Animation_AppCompat_Dialog = 0x7f0a00a1;
    public static final int Animation_AppCompat_DropDownUp = 0x7f0a00a2;
    public static final int Animation_Design_BottomSheetDialog = 0x7f0a00a3;
    public static final int Base_AlertDialog_AppCompat = 0x7f0a00a6;
    public static final int Base_AlertDialog_AppCompat_Light = 0x7f0a00a7;
    public static final int Base_Animation_AppCompat_Dialog = 0x7f0a00a8;
    public static final int Base_Animation_AppCompat_DropDownUp = 0x7f0a00a9;
    public static final int Base_DialogWindowTitleBackground_AppCompat = 0x7f0a00ab;
    public static final int Base_DialogWindowTitle_AppCompat = 0x7f0a00aa;
    public static final int Base_TextAppearance_AppCompat = 0x7f0a003d;
    public static final int Base_TextAppearance_AppCompat_Body1 = 0x7f0a003e;
    public static final int Base_TextAppearance_AppCompat_Body2 = 0x7f0a003f;
    /**
     * Listed by name, not by value: Base_TextAppearance_AppCompat_Button is 0x7f0a0024, although
     * the entries around it are 0x7f0a003f and 0x7f0a0040.
     */
    public static final int Base_TextAppearance_AppCompat_Button = 0x7f0a0024;
    public static final int Base_TextAppearance_AppCompat_Caption = 0x7f0a0040;
    public static final int Base_TextAppearance_AppCompat_Display1 = 0x7f0a0041;
    public static final int Base_TextAppearance_AppCompat_Display2 = 0x7f0a0042;
    public static final int Base_TextAppearance_AppCompat_Display3 = 0x7f0a0043;
    public static final int Base_TextAppearance_AppCompat_Display4 = 0x7f0a0044;
    public static final int Base_TextAppearance_AppCompat_Headline = 0x7f0a0045;
    public static final int Base_TextAppearance_AppCompat_Inverse = 0x7f0a000c;
    public static final int Base_TextAppearance_AppCompat_Large = 0x7f0a0046;
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 0x7f0a000d;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0a0047;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0a0048;
    public static final int Base_TextAppearance_AppCompat_Medium = 0x7f0a0049;
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 0x7f0a000e;
    public static final int Base_TextAppearance_AppCompat_Menu = 0x7f0a004a;
    public static final int Base_TextAppearance_AppCompat_SearchResult = 0x7f0a00ac;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0a004b;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 0x7f0a004c;
    public static final int Base_TextAppearance_AppCompat_Small = 0x7f0a004d;
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 0x7f0a000f;
    public static final int Base_TextAppearance_AppCompat_Subhead = 0x7f0a004e;
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 0x7f0a0010;
    public static final int Base_TextAppearance_AppCompat_Title = 0x7f0a004f;
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 0x7f0a0011;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0a008d;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0a0050;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0a0051;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0a0052;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0a0053;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0a0054;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0a0055;
    public static final int Base_TextAppearance_AppCompat_Widget_Button = 0x7f0a0056;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0a008e;
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0a00ad;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0a0057;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0a0058;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0a0059;
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 0x7f0a005a;
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0a005b;
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0a00ae;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0a005c;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0a005d;
    public static final int Base_ThemeOverlay_AppCompat = 0x7f0a00b7;
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 0x7f0a00b8;
    public static final int Base_ThemeOverlay_AppCompat_Dark = 0x7f0a00b9;
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0a00ba;
    public static final int Base_ThemeOverlay_AppCompat_Dialog = 0x7f0a0014;
    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0a00bb;
    public static final int Base_ThemeOverlay_AppCompat_Light = 0x7f0a00bc;
    public static final int Base_Theme_AppCompat = 0x7f0a005e;
    public static final int Base_Theme_AppCompat_CompactMenu = 0x7f0a00af;
    public static final int Base_Theme_AppCompat_Dialog = 0x7f0a0012;
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 0x7f0a0002;
    public static final int Base_Theme_AppCompat_Dialog_Alert = 0x7f0a00b0;
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 0x7f0a00b1;
    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 0x7f0a00b2;
    public static final int Base_Theme_AppCompat_Light = 0x7f0a005f;
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 0x7f0a00b3;
    public static final int Base_Theme_AppCompat_Light_Dialog = 0x7f0a0013;
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 0x7f0a0003;
    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 0x7f0a00b4;
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 0x7f0a00b5;
    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0a00b6;
    public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 0x7f0a0017;
    public static final int Base_V11_Theme_AppCompat_Dialog = 0x7f0a0015;
    public static final int Base_V11_Theme_AppCompat_Light_Dialog = 0x7f0a0016;
    public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 0x7f0a0020;
    public static final int Base_V12_Widget_AppCompat_EditText = 0x7f0a0021;
    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 0x7f0a0064;
    public static final int Base_V21_Theme_AppCompat = 0x7f0a0060;
    public static final int Base_V21_Theme_AppCompat_Dialog = 0x7f0a0061;
    public static final int Base_V21_Theme_AppCompat_Light = 0x7f0a0062;
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 0x7f0a0063;
    public static final int Base_V22_Theme_AppCompat = 0x7f0a008b;
    public static final int Base_V22_Theme_AppCompat_Light = 0x7f0a008c;
    public static final int Base_V23_Theme_AppCompat = 0x7f0a008f;
    public static final int Base_V23_Theme_AppCompat_Light = 0x7f0a0090;
    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 0x7f0a00c1;
    public static final int Base_V7_Theme_AppCompat = 0x7f0a00bd;
    public static final int Base_V7_Theme_AppCompat_Dialog = 0x7f0a00be;
    public static final int Base_V7_Theme_AppCompat_Light = 0x7f0a00bf;
    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 0x7f0a00c0;
    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 0x7f0a00c2;
    public static final int Base_V7_Widget_AppCompat_EditText = 0x7f0a00c3;
    public static final int Base_Widget_AppCompat_ActionBar = 0x7f0a00c4;
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 0x7f0a00c5;
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 0x7f0a00c6;
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 0x7f0a0065;
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 0x7f0a0066;
    public static final int Base_Widget_AppCompat_ActionButton = 0x7f0a0067;
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 0x7f0a0068;
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 0x7f0a0069;
    public static final int Base_Widget_AppCompat_ActionMode = 0x7f0a00c7;
    public static final int Base_Widget_AppCompat_ActivityChooserView = 0x7f0a00c8;
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 0x7f0a0022;
    public static final int Base_Widget_AppCompat_Button = 0x7f0a006a;
    public static final int Base_Widget_AppCompat_ButtonBar = 0x7f0a006e;
    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0a00ca;
    public static final int Base_Widget_AppCompat_Button_Borderless = 0x7f0a006b;
    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 0x7f0a006c;
    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0a00c9;
    public static final int Base_Widget_AppCompat_Button_Colored = 0x7f0a0091;
    public static final int Base_Widget_AppCompat_Button_Small = 0x7f0a006d;
    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 0x7f0a006f;
    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 0x7f0a0070;
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 0x7f0a00cb;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 0x7f0a0000;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 0x7f0a00cc;
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 0x7f0a0071;
    public static final int Base_Widget_AppCompat_EditText = 0x7f0a0023;
    public static final int Base_Widget_AppCompat_ImageButton = 0x7f0a0072;
    public static final int Base_Widget_AppCompat_Light_ActionBar = 0x7f0a00cd;
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 0x7f0a00ce;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0a00cf;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 0x7f0a0073;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0a0074;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 0x7f0a0075;
    public static final int Base_Widget_AppCompat_Light_PopupMenu = 0x7f0a0076;
    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0a0077;
    public static final int Base_Widget_AppCompat_ListMenuView = 0x7f0a00d0;
    public static final int Base_Widget_AppCompat_ListPopupWindow = 0x7f0a0078;
    public static final int Base_Widget_AppCompat_ListView = 0x7f0a0079;
    public static final int Base_Widget_AppCompat_ListView_DropDown = 0x7f0a007a;
    public static final int Base_Widget_AppCompat_ListView_Menu = 0x7f0a007b;
    public static final int Base_Widget_AppCompat_PopupMenu = 0x7f0a007c;
    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 0x7f0a007d;
    public static final int Base_Widget_AppCompat_PopupWindow = 0x7f0a00d1;
    public static final int Base_Widget_AppCompat_ProgressBar = 0x7f0a0018;
    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 0x7f0a0019;
    public static final int Base_Widget_AppCompat_RatingBar = 0x7f0a007e;
    public static final int Base_Widget_AppCompat_RatingBar_Indicator = 0x7f0a0092;
    public static final int Base_Widget_AppCompat_RatingBar_Small = 0x7f0a0093;
    public static final int Base_Widget_AppCompat_SearchView = 0x7f0a00d2;
    public static final int Base_Widget_AppCompat_SearchView_ActionBar = 0x7f0a00d3;
    public static final int Base_Widget_AppCompat_SeekBar = 0x7f0a007f;
    public static final int Base_Widget_AppCompat_SeekBar_Discrete = 0x7f0a00d4;
    public static final int Base_Widget_AppCompat_Spinner = 0x7f0a0080;
    public static final int Base_Widget_AppCompat_Spinner_Underlined = 0x7f0a0004;
    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 0x7f0a0081;
    public static final int Base_Widget_AppCompat_Toolbar = 0x7f0a00d5;
    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0a0082;
    public static final int Base_Widget_Design_AppBarLayout = 0x7f0a00d6;
    public static final int Base_Widget_Design_TabLayout = 0x7f0a00d7;
    public static final int ChipIconStyle = 0x7f0a00d8;
    public static final int ChipSubtitleStyle = 0x7f0a00d9;
    public static final int ChipTitleStyle = 0x7f0a00da;
    public static final int ContactPicker_Theme_Dark = 0x7f0a00db;
    public static final int ContactPicker_Theme_Light = 0x7f0a00dc;
    public static final int Platform_AppCompat = 0x7f0a001a;
    public static final int Platform_AppCompat_Light = 0x7f0a001b;
    public static final int Platform_ThemeOverlay_AppCompat = 0x7f0a0083;
    public static final int Platform_ThemeOverlay_AppCompat_Dark = 0x7f0a0084;
    public static final int Platform_ThemeOverlay_AppCompat_Light = 0x7f0a0085;
    public static final int Platform_V11_AppCompat = 0x7f0a001c;
    public static final int Platform_V11_AppCompat_Light = 0x7f0a001d;
    public static final int Platform_V14_AppCompat = 0x7f0a0028;
    public static final int Platform_V14_AppCompat_Light = 0x7f0a0029;
    public static final int Platform_Widget_AppCompat_Spinner = 0x7f0a001e;
    public static final int RTE_BaseThemeDark = 0x7f0a00fb;
    public static final int RTE_BaseThemeLight = 0x7f0a00fc;
    public static final int RTE_ThemeDark = 0x7f0a0086;
    public static final int RTE_ThemeLight = 0x7f0a0087;
    public static final int RTE_ToolbarBaseThemeDark = 0x7f0a00fd;
    public static final int RTE_ToolbarBaseThemeLight = 0x7f0a00fe;
    public static final int RTE_ToolbarButton = 0x7f0a00ff;
    public static final int RTE_ToolbarSpinnerDark = 0x7f0a0100;
    public static final int RTE_ToolbarSpinnerItem = 0x7f0a0101;
    public static final int RTE_ToolbarSpinnerLight = 0x7f0a0102;
    public static final int RTE_ToolbarVerticalDivider = 0x7f0a0103;
    public static final int RtlOverlay_DialogWindowTitle_AppCompat = 0x7f0a002f;
    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 0x7f0a0030;
    public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 0x7f0a0031;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 0x7f0a0032;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 0x7f0a0033;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 0x7f0a0034;
    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 0x7f0a003a;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 0x7f0a0035;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 0x7f0a0036;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 0x7f0a0037;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 0x7f0a0038;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 0x7f0a0039;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 0x7f0a003b;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 0x7f0a003c;
    /**
     * SPB (0x7f0a001f) and SmoothProgressBar (0x7f0a0124) are separate fields with unrelated
     * values.
     */
    public static final int SPB = 0x7f0a001f;
    public static final int SmoothProgressBar = 0x7f0a0124;
    public static final int SpinnerDark = 0x7f0a0125;
    public static final int SpinnerItemDark = 0x7f0a0126;
    public static final int SpinnerItemLight = 0x7f0a0127;
    public static final int SpinnerLight = 0x7f0a0128;
    public static final int TextAppearance_AppCompat = 0x7f0a0129;
    public static final int TextAppearance_AppCompat_Body1 = 0x7f0a012a;
    public static final int TextAppearance_AppCompat_Body2 = 0x7f0a012b;
    public static final int TextAppearance_AppCompat_Button = 0x7f0a012c;
    public static final int TextAppearance_AppCompat_Caption = 0x7f0a012d;
    public static final int TextAppearance_AppCompat_Display1 = 0x7f0a012e;
    public static final int TextAppearance_AppCompat_Display2 = 0x7f0a012f;
    public static final int TextAppearance_AppCompat_Display3 = 0x7f0a0130;
    public static final int TextAppearance_AppCompat_Display4 = 0x7f0a0131;
    public static final int TextAppearance_AppCompat_Headline = 0x7f0a0132;
    public static final int TextAppearance_AppCompat_Inverse = 0x7f0a0133;
    public static final int TextAppearance_AppCompat_Large = 0x7f0a0134;
    public static final int TextAppearance_AppCompat_Large_Inverse = 0x7f0a0135;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 0x7f0a0136;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 0x7f0a0137;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0a0138;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0a0139;
    public static final int TextAppearance_AppCompat_Medium = 0x7f0a013a;
    public static final int TextAppearance_AppCompat_Medium_Inverse = 0x7f0a013b;
    public static final int TextAppearance_AppCompat_Menu = 0x7f0a013c;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0a013d;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 0x7f0a013e;
    public static final int TextAppearance_AppCompat_Small = 0x7f0a013f;
    public static final int TextAppearance_AppCompat_Small_Inverse = 0x7f0a0140;
    public static final int TextAppearance_AppCompat_Subhead = 0x7f0a0141;
    public static final int TextAppearance_AppCompat_Subhead_Inverse = 0x7f0a0142;
    public static final int TextAppearance_AppCompat_Title = 0x7f0a0143;
    public static final int TextAppearance_AppCompat_Title_Inverse = 0x7f0a0144;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0a0145;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0a0146;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0a0147;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0a0148;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0a0149;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0a014a;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 0x7f0a014b;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0a014c;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 0x7f0a014d;
    public static final int TextAppearance_AppCompat_Widget_Button = 0x7f0a014e;
    public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0a014f;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0a0150;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0a0151;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0a0152;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0a0153;
    public static final int TextAppearance_AppCompat_Widget_Switch = 0x7f0a0154;
    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0a0155;
    public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 0x7f0a0156;
    public static final int TextAppearance_Design_Counter = 0x7f0a0157;
    public static final int TextAppearance_Design_Counter_Overflow = 0x7f0a0158;
    public static final int TextAppearance_Design_Error = 0x7f0a0159;
    public static final int TextAppearance_Design_Hint = 0x7f0a015a;
    public static final int TextAppearance_Design_Snackbar_Message = 0x7f0a015b;
    public static final int TextAppearance_Design_Tab = 0x7f0a015c;
    public static final int TextAppearance_StatusBar_EventContent = 0x7f0a002a;
    public static final int TextAppearance_StatusBar_EventContent_Info = 0x7f0a002b;
    public static final int TextAppearance_StatusBar_EventContent_Line2 = 0x7f0a002c;
    public static final int TextAppearance_StatusBar_EventContent_Time = 0x7f0a002d;
    public static final int TextAppearance_StatusBar_EventContent_Title = 0x7f0a002e;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0a015d;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0a015e;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0a015f;
    public static final int ThemeOverlay_AppCompat = 0x7f0a017f;
    public static final int ThemeOverlay_AppCompat_ActionBar = 0x7f0a0180;
    public static final int ThemeOverlay_AppCompat_Dark = 0x7f0a0181;
    public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0a0182;
    public static final int ThemeOverlay_AppCompat_Dialog = 0x7f0a0183;
    public static final int ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0a0184;
    public static final int ThemeOverlay_AppCompat_Light = 0x7f0a0185;
    public static final int Theme_AppCompat = 0x7f0a0160;
    public static final int Theme_AppCompat_CompactMenu = 0x7f0a0161;
    public static final int Theme_AppCompat_DayNight = 0x7f0a0005;
    public static final int Theme_AppCompat_DayNight_DarkActionBar = 0x7f0a0006;
    public static final int Theme_AppCompat_DayNight_Dialog = 0x7f0a0007;
    public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 0x7f0a000a;
    public static final int Theme_AppCompat_DayNight_Dialog_Alert = 0x7f0a0008;
    public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 0x7f0a0009;
    public static final int Theme_AppCompat_DayNight_NoActionBar = 0x7f0a000b;
    public static final int Theme_AppCompat_Dialog = 0x7f0a0162;
    public static final int Theme_AppCompat_DialogWhenLarge = 0x7f0a0165;
    public static final int Theme_AppCompat_Dialog_Alert = 0x7f0a0163;
    public static final int Theme_AppCompat_Dialog_MinWidth = 0x7f0a0164;
    public static final int Theme_AppCompat_Light = 0x7f0a0166;
    public static final int Theme_AppCompat_Light_DarkActionBar = 0x7f0a0167;
    public static final int Theme_AppCompat_Light_Dialog = 0x7f0a0168;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 0x7f0a016b;
    public static final int Theme_AppCompat_Light_Dialog_Alert = 0x7f0a0169;
    public static final int Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0a016a;
    public static final int Theme_AppCompat_Light_NoActionBar = 0x7f0a016c;
    public static final int Theme_AppCompat_NoActionBar = 0x7f0a016d;
    /**
     * Blank; the static block sets it to 0x7f0a0170, just below Theme_Design's literal 0x7f0a0171.
     * It cannot be used where a constant expression is required, such as an annotation value.
     */
    public static final int Theme_Dark;
    public static final int Theme_Design = 0x7f0a0171;
    public static final int Theme_Design_BottomSheetDialog = 0x7f0a0172;
    public static final int Theme_Design_Light = 0x7f0a0173;
    public static final int Theme_Design_Light_BottomSheetDialog = 0x7f0a0174;
    public static final int Theme_Design_Light_NoActionBar = 0x7f0a0175;
    public static final int Theme_Design_NoActionBar = 0x7f0a0176;
    /**
     * The Theme_K10 entries split into two ranges: Base_Dark and Base_Light are 0x7f0a0088 and
     * 0x7f0a0089, while Dark and Light are 0x7f0a0177 and 0x7f0a0178.
     */
    public static final int Theme_K10_Base_Dark = 0x7f0a0088;
    public static final int Theme_K10_Base_Light = 0x7f0a0089;
    public static final int Theme_K10_Dark = 0x7f0a0177;
    public static final int Theme_K10_Light = 0x7f0a0178;
    /**
     * Blank; set to 0x7f0a017d in the static block. That falls between Theme_K10_Light
     * (0x7f0a0178) and Theme_SmoothProgressBarDefaults (0x7f0a017e), so it is not next to
     * Theme_Dark's value.
     */
    public static final int Theme_Light;
    public static final int Theme_SmoothProgressBarDefaults = 0x7f0a017e;
    public static final int Widget_AppCompat_ActionBar = 0x7f0a0187;
    public static final int Widget_AppCompat_ActionBar_Solid = 0x7f0a0188;
    public static final int Widget_AppCompat_ActionBar_TabBar = 0x7f0a0189;
    public static final int Widget_AppCompat_ActionBar_TabText = 0x7f0a018a;
    public static final int Widget_AppCompat_ActionBar_TabView = 0x7f0a018b;
    public static final int Widget_AppCompat_ActionButton = 0x7f0a018c;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 0x7f0a018d;
    public static final int Widget_AppCompat_ActionButton_Overflow = 0x7f0a018e;
    public static final int Widget_AppCompat_ActionMode = 0x7f0a018f;
    public static final int Widget_AppCompat_ActivityChooserView = 0x7f0a0190;
    public static final int Widget_AppCompat_AutoCompleteTextView = 0x7f0a0191;
    public static final int Widget_AppCompat_Button = 0x7f0a0192;
    public static final int Widget_AppCompat_ButtonBar = 0x7f0a0198;
    public static final int Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0a0199;
    public static final int Widget_AppCompat_Button_Borderless = 0x7f0a0193;
    public static final int Widget_AppCompat_Button_Borderless_Colored = 0x7f0a0194;
    public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0a0195;
    public static final int Widget_AppCompat_Button_Colored = 0x7f0a0196;
    public static final int Widget_AppCompat_Button_Small = 0x7f0a0197;
    public static final int Widget_AppCompat_CompoundButton_CheckBox = 0x7f0a019a;
    public static final int Widget_AppCompat_CompoundButton_RadioButton = 0x7f0a019b;
    public static final int Widget_AppCompat_CompoundButton_Switch = 0x7f0a019c;
    public static final int Widget_AppCompat_DrawerArrowToggle = 0x7f0a019d;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 0x7f0a019e;
    public static final int Widget_AppCompat_EditText = 0x7f0a019f;
    public static final int Widget_AppCompat_ImageButton = 0x7f0a01a0;
    public static final int Widget_AppCompat_Light_ActionBar = 0x7f0a01a1;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 0x7f0a01a2;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 0x7f0a01a3;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0a01a4;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 0x7f0a01a5;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 0x7f0a01a6;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0a01a7;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 0x7f0a01a8;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 0x7f0a01a9;
    public static final int Widget_AppCompat_Light_ActionButton = 0x7f0a01aa;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 0x7f0a01ab;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 0x7f0a01ac;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 0x7f0a01ad;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 0x7f0a01ae;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 0x7f0a01af;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 0x7f0a01b0;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 0x7f0a01b1;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 0x7f0a01b2;
    public static final int Widget_AppCompat_Light_PopupMenu = 0x7f0a01b3;
    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0a01b4;
    public static final int Widget_AppCompat_Light_SearchView = 0x7f0a01b5;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 0x7f0a01b6;
    public static final int Widget_AppCompat_ListMenuView = 0x7f0a01b7;
    public static final int Widget_AppCompat_ListPopupWindow = 0x7f0a01b8;
    public static final int Widget_AppCompat_ListView = 0x7f0a01b9;
    public static final int Widget_AppCompat_ListView_DropDown = 0x7f0a01ba;
    public static final int Widget_AppCompat_ListView_Menu = 0x7f0a01bb;
    public static final int Widget_AppCompat_PopupMenu = 0x7f0a01bc;
    public static final int Widget_AppCompat_PopupMenu_Overflow = 0x7f0a01bd;
    public static final int Widget_AppCompat_PopupWindow = 0x7f0a01be;
    public static final int Widget_AppCompat_ProgressBar = 0x7f0a01bf;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 0x7f0a01c0;
    public static final int Widget_AppCompat_RatingBar = 0x7f0a01c1;
    public static final int Widget_AppCompat_RatingBar_Indicator = 0x7f0a01c2;
    public static final int Widget_AppCompat_RatingBar_Small = 0x7f0a01c3;
    public static final int Widget_AppCompat_SearchView = 0x7f0a01c4;
    public static final int Widget_AppCompat_SearchView_ActionBar = 0x7f0a01c5;
    public static final int Widget_AppCompat_SeekBar = 0x7f0a01c6;
    public static final int Widget_AppCompat_SeekBar_Discrete = 0x7f0a01c7;
    public static final int Widget_AppCompat_Spinner = 0x7f0a01c8;
    public static final int Widget_AppCompat_Spinner_DropDown = 0x7f0a01c9;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 0x7f0a01ca;
    public static final int Widget_AppCompat_Spinner_Underlined = 0x7f0a01cb;
    public static final int Widget_AppCompat_TextView_SpinnerItem = 0x7f0a01cc;
    public static final int Widget_AppCompat_Toolbar = 0x7f0a01cd;
    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0a01ce;
    public static final int Widget_Design_AppBarLayout = 0x7f0a008a;
    public static final int Widget_Design_BottomSheet_Modal = 0x7f0a01cf;
    public static final int Widget_Design_CollapsingToolbar = 0x7f0a01d0;
    public static final int Widget_Design_CoordinatorLayout = 0x7f0a01d1;
    public static final int Widget_Design_FloatingActionButton = 0x7f0a01d2;
    public static final int Widget_Design_NavigationView = 0x7f0a01d3;
    public static final int Widget_Design_ScrimInsetsFrameLayout = 0x7f0a01d4;
    public static final int Widget_Design_Snackbar = 0x7f0a01d5;
    /**
     * Widget_Design_TabLayout is 0x7f0a0001, far below the other Widget_Design_ entries, which
     * start at 0x7f0a008a.
     */
    public static final int Widget_Design_TabLayout = 0x7f0a0001;
    public static final int Widget_Design_TextInputLayout = 0x7f0a01d6;

    static {
        // Runs once, when Style is first initialized, and sets both blank themes together.
        // Changing a value here takes effect in callers without recompiling them, unlike changing
        // any literal field above.
        Theme_Dark = 0x7f0a0170;
        Theme_Light = 0x7f0a017d;
    }
	
	}
	
	/**
	 * Every value here starts with 0x7f0d. navbar_details is the only blank field, and its value
	 * is set by the static block at the end. Inside R2, the simple name Color means this class,
	 * while Attr.color is an unrelated int field.
	 */
	public static final class Color {
    /**
     * The abColor entries are dark/light pairs with adjacent values: Accent 0x7f0d0001/0x7f0d0002,
     * PrimaryDark 0x7f0d0003/0x7f0d0004, and Primary 0x7f0d0005/0x7f0d0006.
     */
    public static final int abColorAccent_dark = 0x7f0d0001;
    public static final int abColorAccent_light = 0x7f0d0002;
    public static final int abColorPrimaryDark_dark = 0x7f0d0003;
    public static final int abColorPrimaryDark_light = 0x7f0d0004;
    public static final int abColorPrimary_dark = 0x7f0d0005;
    public static final int abColorPrimary_light = 0x7f0d0006;
    /**
     * Listed by name, but abc_input_method_navigation_guard is 0x7f0d0007 while the abc_ entries
     * around it are in the 0x7f0d00c5 to 0x7f0d00d6 range.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f0d00c5;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f0d00c6;
    public static final int abc_btn_colored_borderless_text_material = 0x7f0d00c7;
    public static final int abc_color_highlight_material = 0x7f0d00c8;
    public static final int abc_input_method_navigation_guard = 0x7f0d0007;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f0d00c9;
    public static final int abc_primary_text_disable_only_material_light = 0x7f0d00ca;
    public static final int abc_primary_text_material_dark = 0x7f0d00cb;
    public static final int abc_primary_text_material_light = 0x7f0d00cc;
    public static final int abc_search_url_text = 0x7f0d00cd;
    public static final int abc_search_url_text_normal = 0x7f0d0008;
    public static final int abc_search_url_text_pressed = 0x7f0d0009;
    public static final int abc_search_url_text_selected = 0x7f0d000a;
    public static final int abc_secondary_text_material_dark = 0x7f0d00ce;
    public static final int abc_secondary_text_material_light = 0x7f0d00cf;
    public static final int abc_tint_btn_checkable = 0x7f0d00d0;
    public static final int abc_tint_default = 0x7f0d00d1;
    public static final int abc_tint_edittext = 0x7f0d00d2;
    public static final int abc_tint_seek_thumb = 0x7f0d00d3;
    public static final int abc_tint_spinner = 0x7f0d00d4;
    public static final int abc_tint_switch_thumb = 0x7f0d00d5;
    public static final int abc_tint_switch_track = 0x7f0d00d6;
    public static final int accent_material_dark = 0x7f0d000b;
    public static final int accent_material_light = 0x7f0d000c;
    public static final int background_floating_material_dark = 0x7f0d0012;
    public static final int background_floating_material_light = 0x7f0d0013;
    public static final int background_material_dark = 0x7f0d0014;
    public static final int background_material_light = 0x7f0d0015;
    public static final int bright_foreground_disabled_material_dark = 0x7f0d0016;
    public static final int bright_foreground_disabled_material_light = 0x7f0d0017;
    public static final int bright_foreground_inverse_material_dark = 0x7f0d0018;
    public static final int bright_foreground_inverse_material_light = 0x7f0d0019;
    public static final int bright_foreground_material_dark = 0x7f0d001a;
    public static final int bright_foreground_material_light = 0x7f0d001b;
    public static final int button_material_dark = 0x7f0d001c;
    public static final int button_material_light = 0x7f0d001d;
    /**
     * The eight chip_font_color_ entries are consecutive, 0x7f0d001e to 0x7f0d0025, in listed
     * order, with each dark value directly followed by its light value.
     */
    public static final int chip_font_color_dark = 0x7f0d001e;
    public static final int chip_font_color_light = 0x7f0d001f;
    public static final int chip_font_color_secondary_dark = 0x7f0d0020;
    public static final int chip_font_color_secondary_light = 0x7f0d0021;
    public static final int chip_font_color_secondary_selected_dark = 0x7f0d0022;
    public static final int chip_font_color_secondary_selected_light = 0x7f0d0023;
    public static final int chip_font_color_selected_dark = 0x7f0d0024;
    public static final int chip_font_color_selected_light = 0x7f0d0025;
    public static final int common_action_bar_splitter = 0x7f0d002a;
    public static final int common_signin_btn_dark_text_default = 0x7f0d003b;
    public static final int common_signin_btn_dark_text_disabled = 0x7f0d003c;
    public static final int common_signin_btn_dark_text_focused = 0x7f0d003d;
    public static final int common_signin_btn_dark_text_pressed = 0x7f0d003e;
    public static final int common_signin_btn_default_background = 0x7f0d003f;
    public static final int common_signin_btn_light_text_default = 0x7f0d0040;
    public static final int common_signin_btn_light_text_disabled = 0x7f0d0041;
    public static final int common_signin_btn_light_text_focused = 0x7f0d0042;
    public static final int common_signin_btn_light_text_pressed = 0x7f0d0043;
    public static final int contact_badge_line_dark = 0x7f0d0044;
    public static final int contact_badge_line_light = 0x7f0d0045;
    public static final int contact_badge_overlay_dark = 0x7f0d0046;
    public static final int contact_badge_overlay_light = 0x7f0d0047;
    public static final int contact_badge_triangle_dark = 0x7f0d0048;
    public static final int contact_badge_triangle_light = 0x7f0d0049;
    public static final int default_progress_bar_color = 0x7f0d004a;
    public static final int design_fab_shadow_end_color = 0x7f0d004b;
    public static final int design_fab_shadow_mid_color = 0x7f0d004c;
    public static final int design_fab_shadow_start_color = 0x7f0d004d;
    public static final int design_fab_stroke_end_inner_color = 0x7f0d004e;
    public static final int design_fab_stroke_end_outer_color = 0x7f0d004f;
    public static final int design_fab_stroke_top_inner_color = 0x7f0d0050;
    public static final int design_fab_stroke_top_outer_color = 0x7f0d0051;
    public static final int design_snackbar_background_color = 0x7f0d0052;
    public static final int design_textinput_error_color_dark = 0x7f0d0053;
    public static final int design_textinput_error_color_light = 0x7f0d0054;
    public static final int dim_foreground_disabled_material_dark = 0x7f0d0055;
    public static final int dim_foreground_disabled_material_light = 0x7f0d0056;
    public static final int dim_foreground_material_dark = 0x7f0d0057;
    public static final int dim_foreground_material_light = 0x7f0d0058;
    public static final int dropdown_color_dark = 0x7f0d0059;
    public static final int dropdown_color_light = 0x7f0d005a;
    public static final int focus = 0x7f0d005b;
    public static final int foreground_material_dark = 0x7f0d005c;
    public static final int foreground_material_light = 0x7f0d005d;
    public static final int highlighted_text_material_dark = 0x7f0d0060;
    public static final int highlighted_text_material_light = 0x7f0d0061;
    public static final int hint_foreground_material_dark = 0x7f0d0062;
    public static final int hint_foreground_material_light = 0x7f0d0063;
    public static final int list_selector_unread_color_dark = 0x7f0d0072;
    public static final int list_selector_unread_color_dark_transparent = 0x7f0d0073;
    public static final int list_selector_unread_color_light = 0x7f0d0074;
    public static final int list_selector_unread_color_light_transparent = 0x7f0d0075;
    public static final int material_blue_grey_800 = 0x7f0d0076;
    public static final int material_blue_grey_900 = 0x7f0d0077;
    public static final int material_blue_grey_950 = 0x7f0d0078;
    public static final int material_deep_teal_200 = 0x7f0d0079;
    public static final int material_deep_teal_500 = 0x7f0d007a;
    public static final int material_grey_100 = 0x7f0d007b;
    public static final int material_grey_300 = 0x7f0d007c;
    public static final int material_grey_50 = 0x7f0d007d;
    public static final int material_grey_600 = 0x7f0d007e;
    public static final int material_grey_800 = 0x7f0d007f;
    public static final int material_grey_850 = 0x7f0d0080;
    public static final int material_grey_900 = 0x7f0d0081;
    /**
     * Blank; the static block sets it to 0x7f0d008d, the only Color value between
     * material_grey_900 (0x7f0d0081) and press (0x7f0d0092).
     */
    public static final int navbar_details;
    public static final int press = 0x7f0d0092;
    public static final int primary_dark_material_dark = 0x7f0d0093;
    public static final int primary_dark_material_light = 0x7f0d0094;
    public static final int primary_material_dark = 0x7f0d0095;
    public static final int primary_material_light = 0x7f0d0096;
    public static final int primary_text_default_material_dark = 0x7f0d0097;
    public static final int primary_text_default_material_light = 0x7f0d0098;
    public static final int primary_text_disabled_material_dark = 0x7f0d0099;
    public static final int primary_text_disabled_material_light = 0x7f0d009a;
    /**
     * The nine ptr_color_ entries are consecutive in name order, from ptr_color_1 at 0x7f0d009b to
     * ptr_color_9 at 0x7f0d00a3.
     */
    public static final int ptr_color_1 = 0x7f0d009b;
    public static final int ptr_color_2 = 0x7f0d009c;
    public static final int ptr_color_3 = 0x7f0d009d;
    public static final int ptr_color_4 = 0x7f0d009e;
    public static final int ptr_color_5 = 0x7f0d009f;
    public static final int ptr_color_6 = 0x7f0d00a0;
    public static final int ptr_color_7 = 0x7f0d00a1;
    public static final int ptr_color_8 = 0x7f0d00a2;
    public static final int ptr_color_9 = 0x7f0d00a3;
    public static final int ripple_material_dark = 0x7f0d00a4;
    public static final int ripple_material_light = 0x7f0d00a5;
    public static final int rte_separator_color = 0x7f0d00a6;
    public static final int rte_spinner_selected_color_dark = 0x7f0d00a7;
    public static final int rte_spinner_selected_color_light = 0x7f0d00a8;
    public static final int secondary_text_default_material_dark = 0x7f0d00a9;
    public static final int secondary_text_default_material_light = 0x7f0d00aa;
    public static final int secondary_text_disabled_material_dark = 0x7f0d00ab;
    public static final int secondary_text_disabled_material_light = 0x7f0d00ac;
    public static final int spb_default_color = 0x7f0d00b5;
    public static final int switch_thumb_disabled_material_dark = 0x7f0d00b6;
    public static final int switch_thumb_disabled_material_light = 0x7f0d00b7;
    /**
     * switch_thumb_material_dark and switch_thumb_material_light are 0x7f0d00db and 0x7f0d00dc,
     * out of line with their neighbours at 0x7f0d00b6 to 0x7f0d00b9.
     */
    public static final int switch_thumb_material_dark = 0x7f0d00db;
    public static final int switch_thumb_material_light = 0x7f0d00dc;
    public static final int switch_thumb_normal_material_dark = 0x7f0d00b8;
    public static final int switch_thumb_normal_material_light = 0x7f0d00b9;
    public static final int text_color_primary_dark = 0x7f0d00ba;
    public static final int text_color_primary_light = 0x7f0d00bb;
    public static final int text_color_secondary_dark = 0x7f0d00bc;
    public static final int text_color_secondary_light = 0x7f0d00bd;

    static {
        // Sets Color's only blank field, once, on first initialization. Reads of the other Color
        // fields do not trigger it.
        navbar_details = 0x7f0d008d;
    }
	
	}
	
	/**
	 * Every value here starts with 0x7f04. fade_in and fade_out are blank and take 0x7f040015 and
	 * 0x7f040016 from the static block, directly after design_snackbar_out's 0x7f040014.
	 */
	public static final class Anim {
	
    /**
     * The ten abc_ animations run consecutively from 0x7f040000 to 0x7f040009.
     * accelerate_interpolator continues at 0x7f04000a, and decelerate_interpolator skips to
     * 0x7f04000d.
     */
    public static final int abc_fade_in = 0x7f040000;
    public static final int abc_fade_out = 0x7f040001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f040002;
    public static final int abc_popup_enter = 0x7f040003;
    public static final int abc_popup_exit = 0x7f040004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f040005;
    public static final int abc_slide_in_bottom = 0x7f040006;
    public static final int abc_slide_in_top = 0x7f040007;
    public static final int abc_slide_out_bottom = 0x7f040008;
    public static final int abc_slide_out_top = 0x7f040009;
    public static final int accelerate_interpolator = 0x7f04000a;
    public static final int decelerate_interpolator = 0x7f04000d;
    public static final int design_appbar_state_list_animator = 0x7f04000e;
    public static final int design_bottom_sheet_slide_in = 0x7f04000f;
    public static final int design_bottom_sheet_slide_out = 0x7f040010;
    public static final int design_fab_in = 0x7f040011;
    public static final int design_fab_out = 0x7f040012;
    public static final int design_snackbar_in = 0x7f040013;
    public static final int design_snackbar_out = 0x7f040014;
    public static final int fade_in;
    public static final int fade_out;

    static {
        // Assigns both blank fields together, so a read of either one initializes Anim and sets
        // the other as well.
        fade_in = 0x7f040015;
        fade_out = 0x7f040016;
    }
	
	}
	
	/**
	 * Every value here starts with 0x7f07. Ten fields are blank and set in the static block at the
	 * end: create_dir_failure, create_dir_success, create_new_folder, directory_pick, file_exists,
	 * folder_name, overwrite_question, pick_files, pick_title and selected. Inside R2 the simple
	 * name String means this class, not java.lang.String.
	 */
	public static final class String {
	
    public static final int abc_action_bar_home_description = 0x7f070000;
    public static final int abc_action_bar_home_description_format = 0x7f070001;
    public static final int abc_action_bar_home_subtitle_description_format = 0x7f070002;
    public static final int abc_action_bar_up_description = 0x7f070003;
    public static final int abc_action_menu_overflow_description = 0x7f070004;
    public static final int abc_action_mode_done = 0x7f070005;
    public static final int abc_activity_chooser_view_see_all = 0x7f070006;
    public static final int abc_activitychooserview_choose_application = 0x7f070007;
    public static final int abc_capital_off = 0x7f070008;
    public static final int abc_capital_on = 0x7f070009;
    /**
     * The twelve abc_font_family_ entries are consecutive, 0x7f070471 to 0x7f07047c, in listed
     * order.
     */
    public static final int abc_font_family_body_1_material = 0x7f070471;
    public static final int abc_font_family_body_2_material = 0x7f070472;
    public static final int abc_font_family_button_material = 0x7f070473;
    public static final int abc_font_family_caption_material = 0x7f070474;
    public static final int abc_font_family_display_1_material = 0x7f070475;
    public static final int abc_font_family_display_2_material = 0x7f070476;
    public static final int abc_font_family_display_3_material = 0x7f070477;
    public static final int abc_font_family_display_4_material = 0x7f070478;
    public static final int abc_font_family_headline_material = 0x7f070479;
    public static final int abc_font_family_menu_material = 0x7f07047a;
    public static final int abc_font_family_subhead_material = 0x7f07047b;
    public static final int abc_font_family_title_material = 0x7f07047c;
    public static final int abc_search_hint = 0x7f07000a;
    public static final int abc_searchview_description_clear = 0x7f07000b;
    public static final int abc_searchview_description_query = 0x7f07000c;
    public static final int abc_searchview_description_search = 0x7f07000d;
    public static final int abc_searchview_description_submit = 0x7f07000e;
    public static final int abc_searchview_description_voice = 0x7f07000f;
    public static final int abc_shareactionprovider_share_with = 0x7f070010;
    public static final int abc_shareactionprovider_share_with_application = 0x7f070011;
    public static final int abc_toolbar_collapse_description = 0x7f070012;
    public static final int app_name = 0x7f07047e;
    public static final int appbar_scrolling_view_behavior = 0x7f07047f;
    public static final int bottom_sheet_behavior = 0x7f070482;
    public static final int character_counter_pattern = 0x7f070483;
    public static final int color_picker_exact = 0x7f07027f;
    public static final int color_picker_wheel = 0x7f070280;
    public static final int common_android_wear_notification_needs_update_text = 0x7f070013;
    public static final int common_android_wear_update_text = 0x7f070014;
    public static final int common_android_wear_update_title = 0x7f070015;
    public static final int common_google_play_services_enable_button = 0x7f070017;
    public static final int common_google_play_services_enable_text = 0x7f070018;
    public static final int common_google_play_services_enable_title = 0x7f070019;
    public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f07001a;
    public static final int common_google_play_services_install_button = 0x7f07001b;
    public static final int common_google_play_services_install_text_phone = 0x7f07001c;
    public static final int common_google_play_services_install_text_tablet = 0x7f07001d;
    public static final int common_google_play_services_install_title = 0x7f07001e;
    public static final int common_google_play_services_invalid_account_text = 0x7f07001f;
    public static final int common_google_play_services_invalid_account_title = 0x7f070020;
    public static final int common_google_play_services_needs_enabling_title = 0x7f070021;
    public static final int common_google_play_services_network_error_text = 0x7f070022;
    public static final int common_google_play_services_network_error_title = 0x7f070023;
    public static final int common_google_play_services_notification_needs_installation_title = 0x7f070024;
    public static final int common_google_play_services_notification_needs_update_title = 0x7f070025;
    public static final int common_google_play_services_notification_ticker = 0x7f070026;
    public static final int common_google_play_services_unknown_issue = 0x7f07002d;
    public static final int common_google_play_services_unsupported_text = 0x7f07002e;
    public static final int common_google_play_services_unsupported_title = 0x7f07002f;
    public static final int common_google_play_services_update_button = 0x7f070030;
    public static final int common_google_play_services_update_text = 0x7f070031;
    public static final int common_google_play_services_update_title = 0x7f070032;
    public static final int common_open_on_phone = 0x7f070036;
    public static final int common_signin_button_text = 0x7f070037;
    public static final int common_signin_button_text_long = 0x7f070038;
    public static final int copy_email = 0x7f070039;
    public static final int copy_number = 0x7f07003a;
    public static final int cp_actionmode_selected = 0x7f070484;
    public static final int cp_contact_tab_title = 0x7f070485;
    public static final int cp_group_tab_title = 0x7f070486;
    public static final int cp_no_contacts = 0x7f070487;
    public static final int cp_no_groups = 0x7f070488;
    /**
     * create_dir_failure and create_dir_success are blank and get 0x7f0703ff and 0x7f070400.
     * create_new_folder, also blank, gets a much lower value, 0x7f07003e.
     */
    public static final int create_dir_failure;
    public static final int create_dir_success;
    public static final int create_new_folder;
    public static final int define_smoothprogressbar = 0x7f070489;
    /**
     * Blank; set to 0x7f070402. directory_pick, file_exists (0x7f070403) and filename_hint
     * (0x7f070404) are consecutive, but only filename_hint is a literal.
     */
    public static final int directory_pick;
    public static final int done = 0x7f07003b;
    public static final int file_exists;
    public static final int filename_hint = 0x7f070404;
    /**
     * Blank; set to 0x7f07003f, one above create_new_folder's 0x7f07003e.
     */
    public static final int folder_name;
    public static final int library_smoothprogressbar_author = 0x7f07048e;
    public static final int library_smoothprogressbar_authorWebsite = 0x7f07048f;
    public static final int library_smoothprogressbar_isOpenSource = 0x7f070490;
    public static final int library_smoothprogressbar_libraryDescription = 0x7f070491;
    public static final int library_smoothprogressbar_libraryName = 0x7f070492;
    public static final int library_smoothprogressbar_libraryVersion = 0x7f070493;
    public static final int library_smoothprogressbar_libraryWebsite = 0x7f070494;
    public static final int library_smoothprogressbar_licenseId = 0x7f070495;
    public static final int library_smoothprogressbar_repositoryLink = 0x7f070496;
    public static final int loading = 0x7f07044b;
    /**
     * A literal here (0x7f07044c), while Id.menu_create_folder, with the same name, is blank. The
     * two fields are unrelated and must be qualified.
     */
    public static final int menu_create_folder = 0x7f07044c;
    public static final int more_string = 0x7f07003c;
    public static final int no_selection = 0x7f070209;
    /**
     * Blank; set to 0x7f07044f, a little above the literals loading (0x7f07044b) and
     * menu_create_folder (0x7f07044c).
     */
    public static final int overwrite_question;
    /**
     * pick_files and pick_title are blank and get 0x7f070455 and 0x7f070456. rte_add_image_error
     * continues as a literal at 0x7f070457.
     */
    public static final int pick_files;
    public static final int pick_title;
    public static final int pull_to_refresh_pull_label = 0x7f070040;
    public static final int pull_to_refresh_refreshing_label = 0x7f070041;
    public static final int pull_to_refresh_release_label = 0x7f070042;
    public static final int rte_add_image_error = 0x7f070457;
    public static final int rte_create_a_link = 0x7f070230;
    public static final int rte_invalid_link = 0x7f070458;
    public static final int rte_link_enter_url = 0x7f070459;
    public static final int rte_link_enter_url_text = 0x7f070231;
    public static final int rte_pick_audio = 0x7f07045a;
    public static final int rte_pick_image = 0x7f07045b;
    public static final int rte_pick_video = 0x7f07045c;
    public static final int rte_processing = 0x7f07045d;
    public static final int rte_processing_image = 0x7f07045e;
    public static final int rte_remove_action = 0x7f070232;
    public static final int rte_toolbar_color_custom = 0x7f07045f;
    public static final int rte_toolbar_color_text = 0x7f070460;
    /**
     * The ten rte_toolbar_fontsize_ entries are consecutive in listed order, from _10 at
     * 0x7f070461 to _36 at 0x7f07046a. scanning follows at 0x7f07046b.
     */
    public static final int rte_toolbar_fontsize_10 = 0x7f070461;
    public static final int rte_toolbar_fontsize_12 = 0x7f070462;
    public static final int rte_toolbar_fontsize_14 = 0x7f070463;
    public static final int rte_toolbar_fontsize_16 = 0x7f070464;
    public static final int rte_toolbar_fontsize_18 = 0x7f070465;
    public static final int rte_toolbar_fontsize_20 = 0x7f070466;
    public static final int rte_toolbar_fontsize_24 = 0x7f070467;
    public static final int rte_toolbar_fontsize_28 = 0x7f070468;
    public static final int rte_toolbar_fontsize_32 = 0x7f070469;
    public static final int rte_toolbar_fontsize_36 = 0x7f07046a;
    public static final int scanning = 0x7f07046b;
    /**
     * Blank; set to 0x7f07046c, one above scanning's literal 0x7f07046b.
     */
    public static final int selected;
    public static final int show_warning_again = 0x7f070043;
    public static final int spb_default_speed = 0x7f070498;
    public static final int status_bar_notification_info_overflow = 0x7f07003d;
    public static final int this_folder_is_empty = 0x7f070044;

    static {
        // Assigns all ten blank String fields together on first initialization of this class.
        // Reads of the literal fields above never trigger it, and a value changed here reaches
        // callers without recompiling them.
        create_dir_failure = 0x7f0703ff;
        create_dir_success = 0x7f070400;
        create_new_folder = 0x7f07003e;
        directory_pick = 0x7f070402;
        file_exists = 0x7f070403;
        folder_name = 0x7f07003f;
        overwrite_question = 0x7f07044f;
        pick_files = 0x7f070455;
        pick_title = 0x7f070456;
        selected = 0x7f07046c;
    }
	
	}
	
	/**
	 * Every value here starts with 0x7f10. simple_file_list is blank and set in the static block,
	 * while cp_contact_picker and rte_crop_image are literals. Menu.rte_crop_image is a different
	 * field from Layout.rte_crop_image.
	 */
	public static final class Menu {
	
    public static final int cp_contact_picker = 0x7f100005;
    public static final int rte_crop_image = 0x7f10001d;
    public static final int simple_file_list;

    static {
        // Runs once, when Menu is first initialized. Because simple_file_list is not a constant
        // variable, it cannot be a switch case label, and callers see a changed value without
        // being recompiled.
        simple_file_list = 0x7f100020;
    }
	
	}
	
}
