package com.melvirix.sdk;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 2130968739;

    public static final int fontProviderAuthority = 2130968741;

    public static final int fontProviderCerts = 2130968742;

    public static final int fontProviderFetchStrategy = 2130968743;

    public static final int fontProviderFetchTimeout = 2130968744;

    public static final int fontProviderPackage = 2130968745;

    public static final int fontProviderQuery = 2130968746;

    public static final int fontStyle = 2130968747;

    public static final int fontWeight = 2130968748;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 2131034112;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2131099766;

    public static final int notification_icon_bg_color = 2131099767;

    public static final int notification_material_background_media_default_color = 2131099768;

    public static final int primary_text_default_material_dark = 2131099773;

    public static final int ripple_material_light = 2131099778;

    public static final int secondary_text_default_material_dark = 2131099780;

    public static final int secondary_text_default_material_light = 2131099781;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131165263;

    public static final int compat_button_inset_vertical_material = 2131165264;

    public static final int compat_button_padding_horizontal_material = 2131165265;

    public static final int compat_button_padding_vertical_material = 2131165266;

    public static final int compat_control_corner_material = 2131165267;

    public static final int notification_action_icon_size = 2131165323;

    public static final int notification_action_text_size = 2131165324;

    public static final int notification_big_circle_margin = 2131165325;

    public static final int notification_content_margin_start = 2131165326;

    public static final int notification_large_icon_height = 2131165327;

    public static final int notification_large_icon_width = 2131165328;

    public static final int notification_main_column_padding_top = 2131165329;

    public static final int notification_media_narrow_margin = 2131165330;

    public static final int notification_right_icon_size = 2131165331;

    public static final int notification_right_side_padding_top = 2131165332;

    public static final int notification_small_icon_background_padding = 2131165333;

    public static final int notification_small_icon_size_as_large = 2131165334;

    public static final int notification_subtext_size = 2131165335;

    public static final int notification_top_pad = 2131165336;

    public static final int notification_top_pad_large_text = 2131165337;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 2131230919;

    public static final int notification_bg = 2131230920;

    public static final int notification_bg_low = 2131230921;

    public static final int notification_bg_low_normal = 2131230922;

    public static final int notification_bg_low_pressed = 2131230923;

    public static final int notification_bg_normal = 2131230924;

    public static final int notification_bg_normal_pressed = 2131230925;

    public static final int notification_icon_background = 2131230926;

    public static final int notification_template_icon_bg = 2131230927;

    public static final int notification_template_icon_low_bg = 2131230928;

    public static final int notification_tile_bg = 2131230929;

    public static final int notify_panel_notification_icon_bg = 2131230930;
  }

  public static final class id {
    private id() {}

    public static final int action0 = 2131296275;

    public static final int action_container = 2131296283;

    public static final int action_divider = 2131296285;

    public static final int action_image = 2131296286;

    public static final int action_text = 2131296293;

    public static final int actions = 2131296295;

    public static final int async = 2131296309;

    public static final int blocking = 2131296314;

    public static final int cancel_action = 2131296348;

    public static final int chronometer = 2131296360;

    public static final int end_padder = 2131296426;

    public static final int forever = 2131296457;

    public static final int icon = 2131296468;

    public static final int icon_group = 2131296469;

    public static final int info = 2131296474;

    public static final int italic = 2131296477;

    public static final int line1 = 2131296531;

    public static final int line3 = 2131296532;

    public static final int media_actions = 2131296543;

    public static final int normal = 2131296566;

    public static final int notification_background = 2131296569;

    public static final int notification_main_column = 2131296570;

    public static final int notification_main_column_container = 2131296571;

    public static final int right_icon = 2131296606;

    public static final int right_side = 2131296607;

    public static final int status_bar_latest_event_content = 2131296656;

    public static final int text = 2131296681;

    public static final int text2 = 2131296682;

    public static final int time = 2131296701;

    public static final int title = 2131296702;
  }

  public static final class integer {
    private integer() {}

    public static final int cancel_button_image_alpha = 2131361796;

    public static final int status_bar_notification_info_maxnum = 2131361802;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 2131427438;

    public static final int notification_action_tombstone = 2131427439;

    public static final int notification_media_action = 2131427440;

    public static final int notification_media_cancel_action = 2131427441;

    public static final int notification_template_big_media = 2131427442;

    public static final int notification_template_big_media_custom = 2131427443;

    public static final int notification_template_big_media_narrow = 2131427444;

    public static final int notification_template_big_media_narrow_custom = 2131427445;

    public static final int notification_template_custom_big = 2131427446;

    public static final int notification_template_icon_group = 2131427447;

    public static final int notification_template_lines_media = 2131427448;

    public static final int notification_template_media = 2131427449;

    public static final int notification_template_media_custom = 2131427450;

    public static final int notification_template_part_chronometer = 2131427451;

    public static final int notification_template_part_time = 2131427452;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131558400;
  }

  public static final class raw {
    private raw() {}

    public static final int cskey_db = 2131623936;

    public static final int userkey = 2131623937;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 2131689523;

    public static final int status_bar_notification_info_overflow = 2131689970;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131755278;

    public static final int TextAppearance_Compat_Notification_Info = 2131755279;

    public static final int TextAppearance_Compat_Notification_Info_Media = 2131755280;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131755281;

    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755282;

    public static final int TextAppearance_Compat_Notification_Media = 2131755283;

    public static final int TextAppearance_Compat_Notification_Time = 2131755284;

    public static final int TextAppearance_Compat_Notification_Time_Media = 2131755285;

    public static final int TextAppearance_Compat_Notification_Title = 2131755286;

    public static final int TextAppearance_Compat_Notification_Title_Media = 2131755287;

    public static final int Widget_Compat_NotificationActionContainer = 2131755404;

    public static final int Widget_Compat_NotificationActionText = 2131755405;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746
    };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = { 2130968739, 2130968747, 2130968748 };

    public static final int FontFamilyFont_font = 0;

    public static final int FontFamilyFont_fontStyle = 1;

    public static final int FontFamilyFont_fontWeight = 2;
  }
}
