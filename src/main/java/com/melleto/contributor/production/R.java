package com.melleto.contributor.production;

public final class R {

  private R() {}

  public static final class color {

    private color() {}

    public static int colorPrimary = 0x7F060046;
    public static int colorPrimaryDark = 0x7F060047;
    public static int iconBackground = 0x7F0600C1;
    public static int splashscreen_background = 0x7F0603A9;
  }

  public static final class drawable {

    private drawable() {}

    public static int assets_images_measure_logo = 0x7F080078;
    public static int assets_images_measure_logo_positive = 0x7F080079;
    public static int ic_launcher_background = 0x7F0800CE;
    public static int ic_notification = 0x7F0800D6;
    public static int node_modules_exporouter_assets_arrow_down = 0x7F080124;
    public static int node_modules_exporouter_assets_error = 0x7F080125;
    public static int node_modules_exporouter_assets_file = 0x7F080126;
    public static int node_modules_exporouter_assets_forward = 0x7F080127;
    public static int node_modules_exporouter_assets_pkg = 0x7F080128;
    public static int node_modules_exporouter_assets_sitemap = 0x7F080129;
    public static int node_modules_exporouter_assets_unmatched = 0x7F08012A;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7F08012B;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7F08012C;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7F08012D;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7F08012E;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7F08012F;
    public static int rn_edit_text_material = 0x7F080147;
    public static int splashscreen_logo = 0x7F08014C;
  }

  public static final class integer {

    private integer() {}

    public static int react_native_dev_server_port = 0x7F0B0044;
  }

  public static final class mipmap {

    private mipmap() {}

    public static int ic_launcher = 0x7F0F0000;
    public static int ic_launcher_foreground = 0x7F0F0001;
    public static int ic_launcher_round = 0x7F0F0002;
  }

  public static final class raw {

    private raw() {}

    public static int assets_fonts_spacemonoregular = 0x7F110000;
    public static int keep = 0x7F110003;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7F110004;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7F110005;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7F110006;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7F110007;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7F110008;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7F110009;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7F11000A;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7F11000B;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7F11000C;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7F11000D;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7F11000E;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7F11000F;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7F110010;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7F110011;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7F110012;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7F110013;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7F110014;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7F110015;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7F110016;
  }

  public static final class string {

    private string() {}

    public static int app_name = 0x7F120022;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7F120057;
    public static int com_google_firebase_crashlytics_version_control_info = 0x7F120058;
    public static int expo_splash_screen_resize_mode = 0x7F12008D;
    public static int expo_splash_screen_status_bar_translucent = 0x7F12008E;
    public static int expo_system_ui_user_interface_style = 0x7F12008F;
    public static int facebook_app_id = 0x7F120093;
    public static int facebook_client_token = 0x7F120094;
    public static int fb_login_protocol_scheme = 0x7F120098;
    public static int firebase_database_url = 0x7F1200A1;
    public static int gcm_defaultSenderId = 0x7F1200A2;
    public static int google_api_key = 0x7F1200A6;
    public static int google_app_id = 0x7F1200A7;
    public static int google_crash_reporting_api_key = 0x7F1200A8;
    public static int google_storage_bucket = 0x7F1200A9;
    public static int project_id = 0x7F120129;
    public static int react_native_dev_server_ip = 0x7F12012D;
  }

  public static final class style {

    private style() {}

    public static int AppTheme = 0x7F13000D;
    public static int Theme_App_SplashScreen = 0x7F130238;
  }
}
