/*
 * Integer view ids for the native ad layout's background, brief text, button, image and title; the
 * private constructor keeps the class from being instantiated.
 */
package com.ixtafen.nativead;

public final class R$id {
    public static final int native_ad_background = 2131362424;
    public static final int native_ad_brief = 2131362425;
    public static final int native_ad_button = 2131362426;
    public static final int native_ad_image = 2131362428;
    public static final int native_ad_title = 2131362429;

    private R$id() {
    }
}
