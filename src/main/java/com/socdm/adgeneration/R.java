package com.socdm.adgeneration;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int adg_native_ad_template_banner_cta = 0x7f080068;

    public static final int adg_native_ad_template_rect_cta = 0x7f080069;

    private drawable() {}
  }

  public static final class id {
    public static final int adg_native_ad_template_banner_view = 0x7f0a0050;

    public static final int adg_native_ad_template_banner_view_cta_text = 0x7f0a0051;

    public static final int adg_native_ad_template_banner_view_media_container = 0x7f0a0052;

    public static final int adg_native_ad_template_banner_view_sponsored = 0x7f0a0053;

    public static final int adg_native_ad_template_banner_view_title = 0x7f0a0054;

    public static final int adg_native_ad_template_rect_view = 0x7f0a0055;

    public static final int adg_native_ad_template_rect_view_cta_text = 0x7f0a0056;

    public static final int adg_native_ad_template_rect_view_media_container = 0x7f0a0057;

    public static final int adg_native_ad_template_rect_view_sponsored = 0x7f0a0058;

    public static final int adg_native_ad_template_rect_view_title = 0x7f0a0059;

    private id() {}
  }

  public static final class layout {
    public static final int adg_native_ad_template_banner_view = 0x7f0d0027;

    public static final int adg_native_ad_template_rect_view = 0x7f0d0028;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 0x7f120024;

    private string() {}
  }
}
