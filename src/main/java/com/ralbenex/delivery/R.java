package com.ralbenex.delivery;

public final class R {
    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_inpaint2 = 2131623973;
        public static int ic_face_de_blur = 2131623972;
    }
    
    public static final class string {
        private string() {}
        
        public static int m_plug_in_manager = 2131822085;
        public static int m_installer = 2131822082;
        public static int dynamic_feature_inpaint2 = 2131821099;
        public static int dynamic_feature_face_de_blur = 2131821098;
        public static int m_installed = 2131822081;
        public static int m_uninstaller = 2131822086;
        
        public static int fm_network_error = 2131821349;
        public static int fm_module_unavailable = 2131821348;
        public static int fm_cancel_failed = 2131821337;
        public static int fm_uninstall_failed = 2131821358;
        public static int fm_access_denied = 2131821331;
        public static int fm_install_failed = 2131821344;
        public static int fm_play_store_not_found = 2131821350;
        public static int fm_install_limit = 2131821345;
        public static int fm_insufficient_storage = 2131821347;
        
        public static int m_uninstaller_tip = 2131822087;
        public static int m_cancel_tip = 2131822080;
        public static int m_installer_tip = 2131822083;
        public static int m_no = 2131822084;
        public static int m_yes = 2131822088;
    }
}
