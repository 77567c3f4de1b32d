package com.dradadex.ai;

public final class R {

    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_foreground = 0x7f090001;
        public static int ic_launcher_round = 0x7f090002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int app_intro = 0x7f0a0000;

        private raw() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f030004;

        private color() {
        }
    }

    public static final class drawable {
        public static int anime_01_3dgame = 0x7f050000;
        public static int anime_02_guofeng3d = 0x7f050001;
        public static int anime_03_kyoto = 0x7f050002;
        public static int anime_04_arcane = 0x7f050003;
        public static int anime_05_meishi3d = 0x7f050004;
        public static int anime_06_yinghushuimo = 0x7f050005;
        public static int anime_07_shuimojianzhi = 0x7f050006;
        public static int anime_08_yangmaozhan = 0x7f050007;
        public static int anime_09_nianturring = 0x7f050008;
        public static int anime_10_rijingsong = 0x7f050009;
        public static int anime_11_hanmanfengge = 0x7f05000a;
        public static int anime_12_cishidaisanxuan = 0x7f05000b;
        public static int anime_13_ink_papercut_hd_v1 = 0x7f05000c;
        public static int anime_13_jibuli = 0x7f05000d;
        public static int anime_14_guimieufotable = 0x7f05000e;
        public static int anime_14_needle_felt_hd_v1 = 0x7f05000f;
        public static int anime_15_dongsaibopeng = 0x7f050010;
        public static int anime_15_webtoon_hd_v1 = 0x7f050011;
        public static int anime_16_action_hd_v1 = 0x7f050012;
        public static int anime_16_xueyuankelsulu = 0x7f050013;
        public static int anime_17_cosmic_academy_hd_v1 = 0x7f050014;
        public static int anime_17_yitengrunji = 0x7f050015;
        public static int anime_18_90rimaan = 0x7f050016;
        public static int anime_18_retro_cel_hd_v1 = 0x7f050017;
        public static int brand_mark = 0x7f050018;
        public static int drama_01_jinpinguzhuang = 0x7f050019;
        public static int drama_02_zhangyimou = 0x7f05001a;
        public static int drama_03_guzhuangxianxia = 0x7f05001b;
        public static int drama_04_jinpinduanju = 0x7f05001c;
        public static int drama_05_yuanxiandianying = 0x7f05001d;
        public static int drama_06_sibadashishi = 0x7f05001e;
        public static int drama_07_yinyishashou = 0x7f05001f;
        public static int drama_08_quanlideyouxi = 0x7f050020;
        public static int drama_09_juemingdusi = 0x7f050021;
        public static int drama_10_hanjuoixiang = 0x7f050022;
        public static int drama_11_heizeming = 0x7f050023;
        public static int drama_12_nuolan = 0x7f050024;
        public static int drama_13_kunting = 0x7f050025;
        public static int drama_14_daweilinqi = 0x7f050026;
        public static int drama_15_weisiandesen = 0x7f050027;
        public static int drama_16_wangjiawei = 0x7f050028;
        public static int drama_17_shaoshiwuxia = 0x7f050029;
        public static int drama_18_zhenrensaiboping = 0x7f05002a;
        public static int ic_segment_clock = 0x7f050031;
        public static int ic_segment_layers = 0x7f050032;
        public static int ic_segment_pencil = 0x7f050033;
        public static int ic_segment_play = 0x7f050034;
        public static int ic_segment_plus = 0x7f050035;
        public static int ic_segment_save = 0x7f050036;
        public static int ic_segment_settings = 0x7f050037;
        public static int ic_segment_video = 0x7f050038;
        public static int ic_segment_x = 0x7f050039;
        public static int profile_ic_refresh = 0x7f050047;
        public static int style_01_wuxia = 0x7f050048;
        public static int style_02_cartoon = 0x7f050049;
        public static int style_03_cyberpunk = 0x7f05004a;
        public static int style_04_scifi = 0x7f05004b;
        public static int style_05_fantasy = 0x7f05004c;
        public static int style_06_suspense = 0x7f05004d;
        public static int style_07_horror = 0x7f05004e;
        public static int style_08_romance = 0x7f05004f;
        public static int style_09_noir = 0x7f050050;
        public static int style_10_epicwar = 0x7f050051;
        public static int style_11_superhero = 0x7f050052;
        public static int style_12_apocalypse = 0x7f050053;
        public static int style_13_ancient = 0x7f050054;
        public static int style_14_republican = 0x7f050055;
        public static int style_15_crime = 0x7f050056;
        public static int style_16_comedy = 0x7f050057;
        public static int style_17_youth = 0x7f050058;
        public static int style_18_kidsanim = 0x7f050059;
        public static int style_19_arthouse = 0x7f05005a;
        public static int style_20_spaceopera = 0x7f05005b;
        public static int support_ic_add = 0x7f05005c;
        public static int support_ic_announcement = 0x7f05005d;
        public static int support_ic_back = 0x7f05005e;
        public static int support_ic_chat = 0x7f05005f;
        public static int support_ic_close = 0x7f050060;
        public static int support_ic_emoji = 0x7f050061;
        public static int support_ic_next = 0x7f050062;
        public static int voice_ic_folder = 0x7f050063;
        public static int voice_ic_mic = 0x7f050064;
        public static int voice_ic_more = 0x7f050065;
        public static int voice_ic_pause = 0x7f050066;
        public static int voice_ic_play = 0x7f050067;
        public static int voice_ic_stop = 0x7f050068;

        private drawable() {
        }
    }

    public static final class anim {
        public static int support_sheet_enter = 0x7f010000;
        public static int support_sheet_exit = 0x7f010001;

        private anim() {
        }
    }

    public static final class string {
        public static int agreement_prefix = 0x7f0b0000;
        public static int agreement_privacy = 0x7f0b0001;
        public static int agreement_privacy_plain = 0x7f0b0002;
        public static int agreement_user = 0x7f0b0003;
        public static int agreement_user_plain = 0x7f0b0004;
        public static int ai_cover = 0x7f0b0005;
        public static int app_copyright = 0x7f0b0007;
        public static int app_name = 0x7f0b0008;
        public static int auth_code = 0x7f0b0009;
        public static int auth_code_hint = 0x7f0b000a;
        public static int auth_email = 0x7f0b000b;
        public static int auth_email_hint = 0x7f0b000c;
        public static int auth_get_code = 0x7f0b000d;
        public static int auth_login_now = 0x7f0b000e;
        public static int auth_phone = 0x7f0b000f;
        public static int auth_phone_hint = 0x7f0b0010;
        public static int auth_resend = 0x7f0b0011;
        public static int auth_sending = 0x7f0b0012;
        public static int back_to_login = 0x7f0b0013;
        public static int code_sent = 0x7f0b001b;
        public static int common_and = 0x7f0b001c;
        public static int common_cancel = 0x7f0b001d;
        public static int common_ok = 0x7f0b001e;
        public static int common_save = 0x7f0b001f;
        public static int common_save_changes = 0x7f0b0020;
        public static int country_empty = 0x7f0b0021;
        public static int country_search = 0x7f0b0022;
        public static int country_select = 0x7f0b0023;
        public static int country_subtitle = 0x7f0b0024;
        public static int create_confirm = 0x7f0b0025;
        public static int create_movie_project = 0x7f0b0026;
        public static int draft = 0x7f0b0027;
        public static int filter_all = 0x7f0b0031;
        public static int filter_completed = 0x7f0b0032;
        public static int filter_in_progress = 0x7f0b0033;
        public static int generating = 0x7f0b0034;
        public static int import_novel = 0x7f0b0035;
        public static int import_script = 0x7f0b0036;
        public static int invalid_code = 0x7f0b0037;
        public static int invalid_email = 0x7f0b0038;
        public static int invalid_phone = 0x7f0b0039;
        public static int language_changed = 0x7f0b003a;
        public static int language_empty = 0x7f0b003b;
        public static int language_search = 0x7f0b003c;
        public static int language_select = 0x7f0b003d;
        public static int language_subtitle = 0x7f0b003e;
        public static int language_switch = 0x7f0b003f;
        public static int login_subtitle = 0x7f0b0040;
        public static int login_title = 0x7f0b0041;
        public static int logout_device = 0x7f0b0042;
        public static int profile_subtitle = 0x7f0b0043;
        public static int refresh_account = 0x7f0b0044;
        public static int save_draft = 0x7f0b0045;
        public static int save_preferences = 0x7f0b0046;
        public static int search_movies = 0x7f0b0047;
        public static int tab_movies = 0x7f0b0049;
        public static int tab_profile = 0x7f0b004a;
        public static int tab_recharge = 0x7f0b004b;
        public static int tab_resources = 0x7f0b004c;
        public static int write_script_online = 0x7f0b004d;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f0c0000;
        public static int AppThemeLight = 0x7f0c0001;
        public static int DradaDexDialogSurface = 0x7f0c0002;
        public static int DradaDexSpinnerSurface = 0x7f0c0003;
        public static int SupportAnnouncementSheetAnimation = 0x7f0c0004;

        private style() {
        }
    }

    public static final class xml {
        public static int app_update_paths = 0x7f0e0000;
        public static int diagnostics_backup_rules = 0x7f0e0001;
        public static int diagnostics_data_extraction_rules = 0x7f0e0002;
        public static int resource_prompt_paths = 0x7f0e0003;

        private xml() {
        }
    }
}
