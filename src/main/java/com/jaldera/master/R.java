package com.jaldera.master;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int mo_bmap_icon_gcoding = 2130837504;
        public static final int mo_bmap_popupmap = 2130837505;
        public static final int mo_scanner_album = 2130837506;
        public static final int mo_scanner_arrow = 2130837507;
        public static final int mo_scanner_back_img = 2130837508;
        public static final int mo_scanner_bg = 2130837509;
        public static final int mo_scanner_light = 2130837510;
        public static final int mo_scanner_light_light = 2130837511;
        public static final int uz_copyright = 2130837512;
        public static final int uz_icon = 2130837513;
        public static final int uz_pull_down_refresh_arrow = 2130837514;
        public static final int uz_splash_bg = 2130837515;
    }

    public static final class id {
        public static final int auto_focus = 2131099648;
        public static final int decode = 2131099649;
        public static final int decode_failed = 2131099650;
        public static final int decode_succeeded = 2131099651;
        public static final int encode_failed = 2131099652;
        public static final int encode_succeeded = 2131099653;
        public static final int launch_product_query = 2131099654;
        public static final int mo_scanner_back = 2131099662;
        public static final int mo_scanner_light = 2131099664;
        public static final int mo_scanner_photo = 2131099663;
        public static final int mo_scanner_preview_view = 2131099660;
        public static final int mo_scanner_viewfinder_view = 2131099661;
        public static final int quit = 2131099655;
        public static final int restart_preview = 2131099656;
        public static final int return_scan_result = 2131099657;
        public static final int search_book_contents_failed = 2131099658;
        public static final int search_book_contents_succeeded = 2131099659;
    }

    public static final class layout {
        public static final int mo_scanner_main = 2130903040;
    }

    public static final class raw {
        public static final int locations = 2130968576;
        public static final int mo_scanner_beep = 2130968577;
    }

    public static final class string {
        public static final int app_name = 2131034146;
        public static final int back = 2131034147;
        public static final int cancel = 2131034149;
        public static final int confirm = 2131034148;
        public static final int contacts_call_callback = 2131034119;
        public static final int contacts_call_car = 2131034120;
        public static final int contacts_call_company_main = 2131034121;
        public static final int contacts_call_fax_home = 2131034116;
        public static final int contacts_call_fax_work = 2131034115;
        public static final int contacts_call_home = 2131034112;
        public static final int contacts_call_isdn = 2131034122;
        public static final int contacts_call_main = 2131034123;
        public static final int contacts_call_mms = 2131034130;
        public static final int contacts_call_mobile = 2131034113;
        public static final int contacts_call_other = 2131034118;
        public static final int contacts_call_other_fax = 2131034124;
        public static final int contacts_call_pager = 2131034117;
        public static final int contacts_call_radio = 2131034125;
        public static final int contacts_call_telex = 2131034126;
        public static final int contacts_call_tty_tdd = 2131034127;
        public static final int contacts_call_work = 2131034114;
        public static final int contacts_call_work_mobile = 2131034128;
        public static final int contacts_call_work_pager = 2131034129;
        public static final int contacts_chat_aim = 2131034135;
        public static final int contacts_chat_gtalk = 2131034140;
        public static final int contacts_chat_icq = 2131034141;
        public static final int contacts_chat_jabber = 2131034142;
        public static final int contacts_chat_msn = 2131034136;
        public static final int contacts_chat_qq = 2131034139;
        public static final int contacts_chat_skype = 2131034138;
        public static final int contacts_chat_yahoo = 2131034137;
        public static final int contacts_email_home = 2131034131;
        public static final int contacts_email_mobile = 2131034132;
        public static final int contacts_email_other = 2131034134;
        public static final int contacts_email_work = 2131034133;
        public static final int contacts_map_home = 2131034143;
        public static final int contacts_map_other = 2131034145;
        public static final int contacts_map_work = 2131034144;
        public static final int prompt = 2131034150;
    }

    public static final class style {
        public static final int AppTheme = 2131165184;
    }
}
