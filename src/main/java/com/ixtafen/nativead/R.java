package com.ixtafen.nativead;

public final class R {
  public static final class id {
    public static final int native_ad_background = 2131362146;
    public static final int native_ad_brief = 2131362147;
    public static final int native_ad_button = 2131362148;
    public static final int native_ad_image = 2131362149;
    public static final int native_ad_title = 2131362150;

    private id() {}
  }
}
