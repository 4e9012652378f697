package com.selvovel.cloud.zombie.outbreak;

public final class R {
    public static final class anim {
        public static final int anim_alpha_fade_in=0x7f040000;
        public static final int anim_alpha_fade_out=0x7f040001;
        public static final int anim_translate_hide_to_bottom=0x7f040002;
        public static final int anim_translate_show_to_bottom=0x7f040003;
        public static final int anim_translate_show_to_top=0x7f040004;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f080000;
        public static final int ga_reportUncaughtExceptions=0x7f080001;
        public static final int ga_debug=0x7f080002;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int close=0x7f020001;
        public static final int facebook_icon=0x7f020002;
        public static final int ic_action_search=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_menu_facebook=0x7f020005;
        public static final int ic_menu_twitter=0x7f020006;
        public static final int ouya_icon=0x7f020007;
        public static final int splash=0x7f020008;
    }
    public static final class id {
        public static final int button_contact=0x7f090000;
        public static final int layout_ads=0x7f090001;
        public static final int text_results=0x7f090002;
        public static final int text_statistics=0x7f090003;
        public static final int facebook_share_layout=0x7f090004;
        public static final int facebook_share_text=0x7f090005;
        public static final int button_facebook=0x7f090006;
        public static final int button_replay=0x7f090007;
        public static final int button_continue=0x7f090008;
        public static final int layout_game_mode=0x7f090009;
        public static final int button_main_menu_1=0x7f09000a;
        public static final int button_main_menu_2=0x7f09000b;
        public static final int button_main_menu_3=0x7f09000c;
        public static final int layout_level_select=0x7f09000d;
        public static final int button_main_menu_level_left=0x7f09000e;
        public static final int button_main_menu_level=0x7f09000f;
        public static final int button_main_menu_level_right=0x7f090010;
        public static final int layout_user_level_select=0x7f090011;
        public static final int button_main_menu_create_level=0x7f090012;
        public static final int button_twitter=0x7f090013;
        public static final int button_unlock_full_game=0x7f090014;
        public static final int button_credits=0x7f090015;
        public static final int button_settings=0x7f090016;
        public static final int purchase_product_button=0x7f090017;
        public static final int text_purchase=0x7f090018;
        public static final int button_purchase=0x7f090019;
        public static final int progress=0x7f09001a;
        public static final int date=0x7f09001b;
        public static final int productId=0x7f09001c;
        public static final int price=0x7f09001d;
        public static final int button_difficulty_left=0x7f09001e;
        public static final int text_difficulty=0x7f09001f;
        public static final int button_difficulty_right=0x7f090020;
        public static final int seek_bar_music=0x7f090021;
        public static final int seek_bar_sound=0x7f090022;
        public static final int layout_vibrate=0x7f090023;
        public static final int check_box_vibrate=0x7f090024;
    }
    public static final class layout {
        public static final int about_activity=0x7f030000;
        public static final int game_over_activity=0x7f030001;
        public static final int main_menu_activity=0x7f030002;
        public static final int ouya_product_item=0x7f030003;
        public static final int ouya_purchase_activity=0x7f030004;
        public static final int ouya_receipt_item=0x7f030005;
        public static final int settings_activity=0x7f030006;
        public static final int splash_screen_activity=0x7f030007;
    }
    public static final class raw {
        public static final int key=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int ga_trackingId=0x7f060001;
        public static final int error_multitouch=0x7f060002;
        public static final int error_no_controllers=0x7f060003;
        public static final int error_map_parser=0x7f060004;
        public static final int error_product_fetch=0x7f060005;
        public static final int error_purchase_product=0x7f060006;
        public static final int error_connected_controllers=0x7f060007;
        public static final int dialog_error_title=0x7f060009;
        public static final int dialog_loading=0x7f06000a;
        public static final int dialog_pause_title=0x7f06000b;
        public static final int dialog_tutorial_title=0x7f060008;
        public static final int dialog_available_soon=0x7f06000c;
        public static final int dialog_erase_saved_game=0x7f06000d;
        public static final int dialog_exit_gameplay=0x7f06000e;
        public static final int dialog_exit_game=0x7f06000f;
        public static final int dialog_pause_game=0x7f060010;
        public static final int dialog_button_exit_game=0x7f060011;
        public static final int dialog_button_restart_game=0x7f060012;
        public static final int dialog_button_back_game=0x7f060013;
        public static final int dialog_tutorial_yes=0x7f060014;
        public static final int dialog_tutorial_no=0x7f060015;
        public static final int dialog_tutorial_watched=0x7f060016;
        public static final int facebook_description=0x7f060017;
        public static final int facebook_title=0x7f060018;
        public static final int facebook_post_submitted=0x7f060019;
        public static final int facebook_share_text=0x7f06001a;
        public static final int tutorial_extermination_beginning=0x7f06001b;
        public static final int tutorial_evacuation_beginning=0x7f06001c;
        public static final int tutorial_weapon=0x7f06001d;
        public static final int tutorial_antidote=0x7f06001e;
        public static final int tutorial_energy=0x7f06001f;
        public static final int toast_citizen_save_percent=0x7f060020;
        public static final int main_menu_new_game=0x7f060024;
        public static final int main_menu_game_mode_1=0x7f060021;
        public static final int main_menu_game_mode_2=0x7f060022;
        public static final int main_menu_game_mode_3=0x7f060023;
        public static final int main_menu_choose_level=0x7f060025;
        public static final int main_menu_create_level=0x7f060026;
        public static final int main_menu_maps_not_found=0x7f060027;
        public static final int main_menu_user_levels=0x7f060028;
        public static final int main_menu_level=0x7f060029;
        public static final int main_menu_continue=0x7f06002a;
        public static final int main_menu_share_maps=0x7f06002b;
        public static final int create_extermination_level_url=0x7f06002c;
        public static final int create_evacuation_level_url=0x7f06002d;
        public static final int game_over_replay=0x7f06002e;
        public static final int game_over_continue=0x7f06002f;
        public static final int game_over_level_cleared=0x7f060030;
        public static final int game_over_user_level_cleared=0x7f060031;
        public static final int game_over_last_level=0x7f060032;
        public static final int game_over_rate_app=0x7f060033;
        public static final int game_over_level_failed=0x7f060034;
        public static final int game_over_player_killed=0x7f060035;
        public static final int game_over_extermination_statistics=0x7f060036;
        public static final int game_over_evacuation_statistics=0x7f060037;
        public static final int difficulty_easy=0x7f060038;
        public static final int difficulty_medium=0x7f060039;
        public static final int difficulty_hard=0x7f06003a;
        public static final int time_minute=0x7f06003b;
        public static final int time_seconds=0x7f06003c;
        public static final int settings_difficulty=0x7f06003d;
        public static final int settings_music=0x7f06003e;
        public static final int settings_sound=0x7f06003f;
        public static final int settings_vibrate=0x7f060040;
        public static final int about_credits=0x7f060041;
        public static final int about_button_contact=0x7f060042;
        public static final int about_contact_chooser_title=0x7f060043;
        public static final int purchase_button=0x7f060044;
        public static final int purchase_unlock_full_game_button=0x7f060045;
        public static final int purchase_product_not_purchased=0x7f060046;
        public static final int purchase_product_already_purchased=0x7f060047;
        public static final int purchase_product_just_purchased=0x7f060048;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int fill=0x7f070001;
        public static final int wide=0x7f070003;
        public static final int wrap=0x7f070002;
    }
}
