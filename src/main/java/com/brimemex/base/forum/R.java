package com.brimemex.base.forum;

public final class R {
    public static final class anim {

        public static final int slide_in_from_bottom = 2130968577;

        public static final int slide_in_from_top = 2130968578;

        public static final int slide_left_in = 2130968579;

        public static final int slide_left_out = 2130968580;

        public static final int slide_out_to_bottom = 2130968581;

        public static final int slide_out_to_top = 2130968582;

        public static final int slide_right_in = 2130968583;

        public static final int slide_right_out = 2130968584;
    }
    public static final class attr {

        public static final int ptrAdapterViewBackground = 2130771995;

        public static final int ptrAnimationStyle = 2130771991;

        public static final int ptrDrawable = 2130771985;

        public static final int ptrDrawableBottom = 2130771997;

        public static final int ptrDrawableEnd = 2130771987;

        public static final int ptrDrawableStart = 2130771986;

        public static final int ptrDrawableTop = 2130771996;

        public static final int ptrHeaderBackground = 2130771980;

        public static final int ptrHeaderSubTextColor = 2130771982;

        public static final int ptrHeaderTextAppearance = 2130771989;

        public static final int ptrHeaderTextColor = 2130771981;

        public static final int ptrListViewExtrasEnabled = 2130771993;

        public static final int ptrMode = 2130771983;

        public static final int ptrOverScroll = 2130771988;

        public static final int ptrRefreshableViewBackground = 2130771979;

        public static final int ptrRotateDrawableWhilePulling = 2130771994;

        public static final int ptrScrollingWhileRefreshingEnabled = 2130771992;

        public static final int ptrShowIndicator = 2130771984;

        public static final int ptrSubHeaderTextAppearance = 2130771990;
    }
    public static final class color {

        public static final int app_bg_gray = 2131165189;

        public static final int app_blue = 2131165190;

        public static final int app_line_gray = 2131165191;

        public static final int black = 2131165193;

        public static final int black_normal = 2131165194;

        public static final int color_blue = 2131165195;

        public static final int color_bottom_gray = 2131165196;

        public static final int color_gray = 2131165198;

        public static final int color_red = 2131165199;


        public static final int common_title_bg = 2131165202;


        public static final int login_btn_color = 2131165234;

        public static final int login_edit_hint_color = 2131165235;

        public static final int login_edit_text_color = 2131165236;

        public static final int login_miss_password_color = 2131165237;

        public static final int login_register_info_color = 2131165238;

        public static final int login_un_clickable_btn_color = 2131165239;

        public static final int main_bg = 2131165240;

        public static final int main_black_bg = 2131165241;


        public static final int recommend_white_background = 2131165257;

        public static final int select_dialog_item_pressed = 2131165261;

        public static final int sub_color_blue = 2131165262;

        public static final int text_grey = 2131165264;

        public static final int text_normal = 2131165265;

        public static final int title_bar_bg = 2131165266;

        public static final int title_bar_text_color = 2131165267;
    }
    public static final class dimen {

        public static final int default_text_size = 2131296261;

        public static final int default_title_size = 2131296270;

        public static final int header_footer_left_right_padding = 2131296271;

        public static final int header_footer_top_bottom_padding = 2131296272;

        public static final int indicator_corner_radius = 2131296273;

        public static final int indicator_internal_padding = 2131296274;

        public static final int indicator_right_padding = 2131296275;


        public static final int login_btn_height = 2131296277;

        public static final int login_edit_height = 2131296278;

        public static final int login_margin_sides = 2131296279;

        public static final int login_padding_sides = 2131296280;


        public static final int third_login_title_size = 2131296284;

        public static final int title_bar_height = 2131296285;

        public static final int title_bar_left_margin = 2131296286;

        public static final int title_bar_top_margin = 2131296287;

        public static final int title_left_margin = 2131296288;
    }
    public static final class drawable {

        public static final int btn_back = 2130837522;

        public static final int btn_back_selected = 2130837524;

        public static final int btn_back_selector = 2130837525;


        public static final int btn_search_blue = 2130837532;

        public static final int btn_white_normal = 2130837536;

        public static final int default_avatar = 2130837540;

        public static final int default_game_icon = 2130837541;

        public static final int default_ptr_flip = 2130837542;

        public static final int default_ptr_rotate = 2130837543;

        public static final int edittext_margin = 2130837547;

        public static final int edittext_margin_no_right = 2130837548;

        public static final int edittext_margin_no_top = 2130837549;

        public static final int edittext_margin_normal = 2130837550;

        public static final int edittext_margin_normal_no_right = 2130837551;

        public static final int edittext_margin_normal_no_top = 2130837552;

        public static final int forum_default_gallery_item = 2130837554;

        public static final int forum_delete_photo = 2130837555;

        public static final int forum_head_red_point = 2130837556;

        public static final int forum_icon_comment = 2130837557;

        public static final int forum_icon_like = 2130837558;

        public static final int forum_photo_delete = 2130837559;

        public static final int forum_toppost_bg = 2130837560;

        public static final int forumlist_label_top = 2130837561;

        public static final int forumlist_label_unfold = 2130837562;

        public static final int forumlist_label_up = 2130837563;

        public static final int forumlist_refresh = 2130837564;

        public static final int full_image_back_arrow = 2130837565;

        public static final int full_image_title_bg = 2130837566;

        public static final int gutian_1 = 2130837579;

        public static final int gutian_10 = 2130837580;

        public static final int gutian_100 = 2130837581;

        public static final int gutian_101 = 2130837582;

        public static final int gutian_102 = 2130837583;

        public static final int gutian_103 = 2130837584;

        public static final int gutian_104 = 2130837585;

        public static final int gutian_105 = 2130837586;

        public static final int gutian_106 = 2130837587;

        public static final int gutian_107 = 2130837588;

        public static final int gutian_108 = 2130837589;

        public static final int gutian_109 = 2130837590;

        public static final int gutian_15 = 2130837591;

        public static final int gutian_19 = 2130837592;

        public static final int gutian_2 = 2130837593;

        public static final int gutian_20 = 2130837594;

        public static final int gutian_21 = 2130837595;

        public static final int gutian_28 = 2130837596;

        public static final int gutian_3 = 2130837597;

        public static final int gutian_30 = 2130837598;

        public static final int gutian_31 = 2130837599;

        public static final int gutian_34 = 2130837600;

        public static final int gutian_38 = 2130837601;

        public static final int gutian_39 = 2130837602;

        public static final int gutian_4 = 2130837603;

        public static final int gutian_40 = 2130837604;

        public static final int gutian_44 = 2130837605;

        public static final int gutian_49 = 2130837606;

        public static final int gutian_50 = 2130837607;

        public static final int gutian_51 = 2130837608;

        public static final int gutian_52 = 2130837609;

        public static final int gutian_54 = 2130837610;

        public static final int gutian_55 = 2130837611;

        public static final int gutian_56 = 2130837612;

        public static final int gutian_57 = 2130837613;

        public static final int gutian_59 = 2130837614;

        public static final int gutian_6 = 2130837615;

        public static final int gutian_60 = 2130837616;

        public static final int gutian_62 = 2130837617;

        public static final int gutian_64 = 2130837618;

        public static final int gutian_65 = 2130837619;

        public static final int gutian_70 = 2130837620;

        public static final int gutian_75 = 2130837621;

        public static final int gutian_76 = 2130837622;

        public static final int gutian_77 = 2130837623;

        public static final int gutian_78 = 2130837624;

        public static final int gutian_79 = 2130837625;

        public static final int gutian_80 = 2130837626;

        public static final int gutian_81 = 2130837627;

        public static final int gutian_82 = 2130837628;

        public static final int gutian_83 = 2130837629;

        public static final int gutian_84 = 2130837630;

        public static final int gutian_85 = 2130837631;

        public static final int gutian_86 = 2130837632;

        public static final int gutian_87 = 2130837633;

        public static final int gutian_88 = 2130837634;

        public static final int gutian_89 = 2130837635;

        public static final int gutian_9 = 2130837636;

        public static final int gutian_90 = 2130837637;

        public static final int gutian_91 = 2130837638;

        public static final int gutian_92 = 2130837639;

        public static final int gutian_93 = 2130837640;

        public static final int gutian_94 = 2130837641;

        public static final int gutian_95 = 2130837642;

        public static final int gutian_96 = 2130837643;

        public static final int gutian_97 = 2130837644;

        public static final int gutian_98 = 2130837645;

        public static final int gutian_99 = 2130837646;

        public static final int head_btn_selector = 2130837650;

        public static final int hero_list_item_default = 2130837670;

        public static final int ic_launcher = 2130837690;

        public static final int indicator_arrow = 2130837694;

        public static final int indicator_bg_bottom = 2130837695;

        public static final int indicator_bg_top = 2130837696;


        public static final int label_emotion = 2130837705;

        public static final int load_fail_img = 2130837706;

        public static final int login_btn_background = 2130837709;


        public static final int main_news_sepretor = 2130837717;


        public static final int miss_pass_button_enabled = 2130837735;

        public static final int miss_password_bg = 2130837736;

        public static final int no_data_icon = 2130837738;

        public static final int pass_edit_draw = 2130837739;

        public static final int person_avatar_album = 2130837741;

        public static final int person_avatar_camera = 2130837742;


        public static final int person_sex_choosed = 2130837752;

        public static final int person_sex_female = 2130837753;

        public static final int person_sex_male = 2130837754;

        public static final int postdetail_top_label_all = 2130837756;

        public static final int postdetail_top_label_author = 2130837757;

        public static final int pulltorefresh_arrow = 2130837758;


        public static final int refresh_btn_normal = 2130837764;

        public static final int register_btn_background = 2130837765;

        public static final int register_new_bg = 2130837766;

        public static final int search_btn_normal = 2130837767;

        public static final int search_btn_pressed = 2130837768;

        public static final int search_btn_selector = 2130837769;

        public static final int select_dialog_bg = 2130837774;

        public static final int select_dialog_item_selector = 2130837775;


        public static final int shape_loading = 2130837779;


        public static final int tip_network_error = 2130837797;

        public static final int unclickable_btn_background = 2130837800;

        public static final int unlogin_usericon = 2130837801;

        public static final int unlogin_usericon_pressed = 2130837802;

        public static final int user_edit_delete = 2130837803;

        public static final int user_edit_draw = 2130837804;

        public static final int user_idcode_draw = 2130837805;

        public static final int user_login_default_avator_ico = 2130837806;

        public static final int user_login_icon_qq = 2130837807;

        public static final int user_login_icon_sina = 2130837808;

        public static final int user_register_phone_draw = 2130837809;
    }
    public static final class id {

        public static final int author_layout = 2131230898;


        public static final int big_image = 2131230882;

        public static final int both = 2131230723;


        public static final int button_bind_common = 2131231095;

        public static final int button_bind_existed = 2131231093;

        public static final int button_login_common = 2131231100;

        public static final int button_login_qq = 2131231101;

        public static final int button_login_sina = 2131231102;

        public static final int button_register_common = 2131231090;

        public static final int button_register_send_idcode = 2131231089;

        public static final int button_retrieve_confirm = 2131231121;

        public static final int button_retrieve_msg_send = 2131231115;

        public static final int button_retrieve_next = 2131231119;

        public static final int button_retrieve_phone_next = 2131231114;

        public static final int button_retrieve_send = 2131231110;

        public static final int button_retrieve_type_mail = 2131231127;

        public static final int button_retrieve_type_phone = 2131231126;


        public static final int common_loading_layout = 2131230850;

        public static final int common_retry_img = 2131230859;

        public static final int common_retry_layout = 2131230858;

        public static final int common_retry_tv = 2131230860;

        public static final int content_parent_linear = 2131230805;


        public static final int delete_image = 2131230883;


        public static final int dialog_forum_big_photo = 2131230881;


        public static final int disabled = 2131230720;

        public static final int divider = 2131230897;

        public static final int edit_bind_name = 2131231091;

        public static final int edit_bind_pass = 2131231092;

        public static final int edit_login_clear = 2131230764;

        public static final int edit_login_name = 2131231097;

        public static final int edit_login_pass = 2131231098;

        public static final int edit_register_name = 2131231105;

        public static final int edit_register_pass = 2131231106;

        public static final int edit_register_phone = 2131231087;

        public static final int edit_register_phone_idcode = 2131231088;

        public static final int edit_retrieve_idcode = 2131231113;

        public static final int edit_retrieve_reset = 2131231120;

        public static final int edit_retrieve_user = 2131231117;

        public static final int emotion_image = 2131230891;

        public static final int error_message = 2131230853;

        public static final int fl_inner = 2131231051;

        public static final int flip = 2131230728;

        public static final int forum_comment_webview = 2131230868;

        public static final int forum_edit_login_clear = 2131230886;

        public static final int forum_image_big = 2131230869;

        public static final int forum_lis_bottom = 2131230862;

        public static final int forum_lis_page = 2131230865;

        public static final int forum_list_bottom_progressbar = 2131230864;

        public static final int forum_list_bottom_refresh = 2131230863;

        public static final int forum_list_top_line = 2131230903;

        public static final int forum_photo_delete = 2131230885;

        public static final int forum_photo_img = 2131230884;

        public static final int forum_sex_man = 2131230887;

        public static final int forum_sex_man_image = 2131230888;

        public static final int forum_sex_woman = 2131230889;

        public static final int forum_sex_woman_image = 2131230890;

        public static final int forum_top_post = 2131230893;

        public static final int forum_top_post_layout = 2131230892;

        public static final int full_image_back_img = 2131230750;

        public static final int full_image_count_text = 2131230751;

        public static final int full_image_view_pager = 2131230749;


        public static final int gridview = 2131230734;


        public static final int head_arrowImageView = 2131231057;

        public static final int head_progressBar = 2131231058;

        public static final int head_tipsTextView = 2131231059;


        public static final int image_avatar = 2131230899;


        public static final int img_top_back = 2131230870;

        public static final int img_top_right = 2131230976;

        public static final int layout_retrieve_phone_sended = 2131231112;

        public static final int loading_progress = 2131231137;

        public static final int loading_progressbar = 2131230851;

        public static final int loading_progressbar_text = 2131230852;

        public static final int loading_text = 2131230996;

        public static final int login_layout = 2131231096;


        public static final int manualOnly = 2131230724;


        public static final int no_data_icon = 2131230855;

        public static final int no_data_tv = 2131230856;

        public static final int post_detail_top = 2131230867;

        public static final int progress_bar = 2131230993;

        public static final int publish_image_scroll = 2131230879;


        public static final int pullDownFromTop = 2131230725;

        public static final int pullFromEnd = 2131230722;

        public static final int pullFromStart = 2131230721;

        public static final int pullUpFromBottom = 2131230726;

        public static final int pull_listview_refresh_tips = 2131231056;

        public static final int pull_refresh_list = 2131230866;

        public static final int pull_to_refresh_image = 2131231052;

        public static final int pull_to_refresh_progress = 2131231053;

        public static final int pull_to_refresh_sub_text = 2131231055;

        public static final int pull_to_refresh_text = 2131231054;


        public static final int reply_post_emotion = 2131230878;

        public static final int reply_post_emotion_gridview = 2131230874;

        public static final int reply_post_gridview = 2131230880;

        public static final int reply_post_message = 2131230877;

        public static final int reply_post_scrollview = 2131230875;

        public static final int reply_post_subject = 2131230876;


        public static final int retry_sync = 2131230854;


        public static final int rotate = 2131230727;


        public static final int scrollview = 2131230736;


        public static final int select_list = 2131230849;

        public static final int text_close = 2131230872;

        public static final int text_login_miss_pass = 2131231099;

        public static final int text_login_register_now = 2131231103;

        public static final int text_retrieve_band_mail = 2131231108;

        public static final int text_retrieve_band_phone = 2131231111;

        public static final int text_retrieve_band_tips = 2131231107;

        public static final int text_retrieve_bind_email = 2131231124;

        public static final int text_retrieve_bind_phone = 2131231123;

        public static final int text_retrieve_error_tips = 2131231118;

        public static final int text_retrieve_mail_sended = 2131231109;

        public static final int text_retrieve_type_tips = 2131231125;

        public static final int text_retrieve_unresolved_tips = 2131231128;

        public static final int text_retrieve_user = 2131231116;

        public static final int text_retrieve_username = 2131231122;

        public static final int text_top_right = 2131230873;

        public static final int text_top_title = 2131230871;

        public static final int title_bar = 2131230804;

        public static final int top_back_image = 2131231131;

        public static final int top_back_text = 2131231132;


        public static final int top_bar = 2131230740;


        public static final int top_next_image = 2131231135;

        public static final int top_next_text = 2131231134;

        public static final int top_title_text = 2131231133;

        public static final int topbar_white = 2131231130;

        public static final int tv_author = 2131230900;


        public static final int tv_like = 2131230902;

        public static final int tv_reply = 2131230901;


        public static final int tv_reply_time = 2131230895;

        public static final int tv_summary = 2131230896;

        public static final int tv_time = 2131230905;

        public static final int tv_title = 2131230894;


        public static final int user_avator = 2131231042;

        public static final int user_name = 2131231094;

        public static final int webview = 2131230737;

        public static final int webview_common = 2131231104;
    }
    public static final class layout {

        public static final int activity_full_image = 2130903043;



        public static final int base_fragment = 2130903058;


        public static final int common_dialog_select = 2130903069;

        public static final int common_loading_layout = 2130903070;

        public static final int common_net_error = 2130903071;

        public static final int common_no_data = 2130903072;


        public static final int common_retry_layout = 2130903074;


        public static final int forum_activity_list = 2130903076;

        public static final int forum_activity_post_detail = 2130903077;

        public static final int forum_activity_publish_post = 2130903078;

        public static final int forum_activity_reply_post = 2130903079;

        public static final int forum_dialog_big_photo = 2130903080;

        public static final int forum_photo_gallery_item = 2130903081;

        public static final int forum_popmenu_avatar = 2130903082;

        public static final int forum_publish_post_grid_item = 2130903083;

        public static final int forum_top_bt = 2130903084;

        public static final int forumlist_item_post_nor = 2130903085;

        public static final int forumlist_item_post_top = 2130903086;


        public static final int include_top_bar = 2130903111;

        public static final int include_top_bar_no_close = 2130903112;


        public static final int loading = 2130903118;



        public static final int pull_to_refresh_header_horizontal = 2130903128;

        public static final int pull_to_refresh_header_vertical = 2130903129;

        public static final int refresh_listview_refresh_header = 2130903130;


        public static final int user_activity_bind_phone = 2130903138;

        public static final int user_activity_complete_bind = 2130903139;

        public static final int user_activity_complete_register = 2130903140;

        public static final int user_activity_login = 2130903141;

        public static final int user_activity_qq_login_webview = 2130903142;

        public static final int user_activity_register = 2130903143;

        public static final int user_activity_retrieve_pass_mail = 2130903144;

        public static final int user_activity_retrieve_pass_phone = 2130903145;

        public static final int user_activity_retrieve_pass_pre = 2130903146;

        public static final int user_activity_retrieve_pass_reset = 2130903147;

        public static final int user_activity_retrieve_pass_type = 2130903148;


        public static final int view_base_top = 2130903150;


        public static final int widget_loading = 2130903152;
    }
    public static final class raw {
        public static final int emotions_gutian = 2131034112;
    }
    public static final class string {

        public static final int app_name = 2131427338;


        public static final int auth_cancel = 2131427342;

        public static final int auth_complete = 2131427343;

        public static final int auth_error = 2131427344;

        public static final int bind_complete_user = 2131427345;

        public static final int bind_existed_user = 2131427346;

        public static final int bind_name_hint = 2131427347;

        public static final int bind_new_phone = 2131427348;

        public static final int bind_phone_code_edit = 2131427349;

        public static final int bind_phone_edit = 2131427350;

        public static final int bind_phone_title = 2131427351;

        public static final int bind_welcome = 2131427352;


        public static final int check_network = 2131427357;

        public static final int close = 2131427358;




        public static final int confirm = 2131427364;




        public static final int forumlist_reply_time = 2131427374;

        public static final int forumlist_toppost_empty = 2131427375;

        public static final int google_plus_client_inavailable = 2131427376;



        public static final int id_code_sent = 2131427390;

        public static final int image_noexist = 2131427391;

        public static final int input_post_message = 2131427393;

        public static final int input_post_message_title = 2131427394;

        public static final int instagram_client_inavailable = 2131427395;


        public static final int last_update_at = 2131427398;




        public static final int login = 2131427403;

        public static final int login_btn_text = 2131427404;

        public static final int login_error_all = 2131427405;

        public static final int login_name_empty = 2131427406;

        public static final int login_name_hint_all = 2131427407;

        public static final int login_name_illegal = 2131427408;

        public static final int login_pass_empty = 2131427409;

        public static final int login_pass_hint = 2131427410;

        public static final int login_pass_seq_num = 2131427411;

        public static final int login_pass_simple = 2131427412;

        public static final int login_qq = 2131427413;

        public static final int login_sina_weibo = 2131427414;

        public static final int login_suc = 2131427415;

        public static final int login_title = 2131427416;

        public static final int logining = 2131427417;

        public static final int logout = 2131427418;


        public static final int main_tab_forum_title = 2131427421;




        public static final int miss_pass = 2131427427;





        public static final int net_error_retry_tips = 2131427430;

        public static final int network_error = 2131427431;

        public static final int network_status_mobile = 2131427432;

        public static final int network_status_non = 2131427433;

        public static final int network_status_wifi = 2131427434;


        public static final int no_account_info = 2131427437;

        public static final int no_emoji = 2131427438;


        public static final int no_result_retry_tips = 2131427440;

        public static final int no_title = 2131427441;

        public static final int not_login = 2131427442;



        public static final int pinterest_client_inavailable = 2131427465;

        public static final int post = 2131427466;

        public static final int post_reply = 2131427467;



        public static final int pull_to_refresh_from_bottom_pull_label = 2131427469;

        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131427470;

        public static final int pull_to_refresh_from_bottom_release_label = 2131427471;

        public static final int pull_to_refresh_pull_label = 2131427472;

        public static final int pull_to_refresh_refreshing_label = 2131427473;

        public static final int pull_to_refresh_release_label = 2131427474;

        public static final int pull_to_refresh_tap_label = 2131427475;



        public static final int qq = 2131427476;

        public static final int qq_client_inavailable = 2131427477;

        public static final int qzone = 2131427478;

        public static final int reLogin_retry_tips = 2131427479;



        public static final int register = 2131427481;

        public static final int register_complete_btn = 2131427482;

        public static final int register_finish = 2131427483;

        public static final int register_idcode_empty = 2131427484;

        public static final int register_idcode_error = 2131427485;

        public static final int register_idcode_hint = 2131427486;

        public static final int register_idcode_send = 2131427487;

        public static final int register_name_hint = 2131427488;

        public static final int register_new_info = 2131427489;

        public static final int register_now = 2131427490;

        public static final int register_or = 2131427491;

        public static final int register_or_bind = 2131427492;

        public static final int register_pass_hint = 2131427493;

        public static final int register_phone_empty = 2131427494;

        public static final int register_phone_error = 2131427495;

        public static final int register_phone_hint = 2131427496;

        public static final int register_resend_idcode = 2131427497;

        public static final int register_third_name_hint = 2131427498;

        public static final int register_title = 2131427499;

        public static final int register_welcome = 2131427500;


        public static final int reply = 2131427502;


        public static final int reset_new_pass = 2131427503;

        public static final int result_empty = 2131427504;

        public static final int result_error_default_retry_tips = 2131427505;

        public static final int retrieve_band_mail = 2131427506;

        public static final int retrieve_band_phone = 2131427507;

        public static final int retrieve_edit_user_hints = 2131427508;

        public static final int retrieve_input_msg = 2131427509;

        public static final int retrieve_mail_sended = 2131427510;

        public static final int retrieve_next = 2131427511;

        public static final int retrieve_pass = 2131427512;

        public static final int retrieve_pass_mail_tips = 2131427513;

        public static final int retrieve_pass_phone_tips = 2131427514;

        public static final int retrieve_resend_mail = 2131427515;

        public static final int retrieve_resend_msg = 2131427516;

        public static final int retrieve_send_mail = 2131427517;

        public static final int retrieve_send_msg = 2131427518;

        public static final int retrieve_type_bind_email = 2131427519;

        public static final int retrieve_type_bind_phone = 2131427520;

        public static final int retrieve_type_tips = 2131427521;

        public static final int retrieve_type_username = 2131427522;

        public static final int retrieve_unresolved_tips = 2131427523;

        public static final int retrieve_user_tips = 2131427524;

        public static final int retrieve_welcome = 2131427525;

        public static final int retry_sync = 2131427526;




        public static final int send = 2131427529;


        public static final int sinaweibo = 2131427542;

        public static final int str_loading = 2131427543;

        public static final int str_no_data = 2131427544;

        public static final int task_loading = 2131427545;

        public static final int task_null_content = 2131427546;

        public static final int task_retry = 2131427547;

        public static final int tencentweibo = 2131427548;

        public static final int third_bind_title = 2131427549;

        public static final int third_login = 2131427550;

        public static final int third_login_title = 2131427551;






        public static final int unfold_post = 2131427554;

        public static final int upload_photo_max = 2131427567;

        public static final int user_not_exists = 2131427569;

        public static final int userid_found = 2131427570;

        public static final int website = 2131427571;

        public static final int wechat = 2131427572;

        public static final int wechat_client_inavailable = 2131427573;

        public static final int wechatmoments = 2131427574;

        public static final int weibo_oauth_regiseter = 2131427575;

        public static final int weibo_upload_content = 2131427576;
    }
    public static final class style {

        public static final int AppBaseTheme = 2131492864;



        public static final int Dialog = 2131492872;

        public static final int activity_animation = 2131492883;

        public static final int activity_login = 2131492884;

        public static final int loadingDialog = 2131492886;

        public static final int login_Button = 2131492887;

        public static final int login_EditText = 2131492888;

        public static final int login_text_tips = 2131492889;

        public static final int miss_pass_Button = 2131492890;


        public static final int third_login_Button = 2131492892;
    }
    public static final class styleable {
        public static final int[] PullToRefresh = { 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d };

        public static final int PullToRefresh_ptrAdapterViewBackground = 16;

        public static final int PullToRefresh_ptrAnimationStyle = 12;

        public static final int PullToRefresh_ptrDrawable = 6;

        public static final int PullToRefresh_ptrDrawableBottom = 18;

        public static final int PullToRefresh_ptrDrawableEnd = 8;

        public static final int PullToRefresh_ptrDrawableStart = 7;

        public static final int PullToRefresh_ptrDrawableTop = 17;

        public static final int PullToRefresh_ptrHeaderBackground = 1;

        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

        public static final int PullToRefresh_ptrHeaderTextColor = 2;

        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

        public static final int PullToRefresh_ptrMode = 4;

        public static final int PullToRefresh_ptrOverScroll = 9;

        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

        public static final int PullToRefresh_ptrShowIndicator = 5;

        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    }
}
