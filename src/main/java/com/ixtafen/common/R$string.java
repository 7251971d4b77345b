/*
 * Holds named integer constants for string entries, grouped as static final fields on a class that
 * cannot be instantiated. Callers read a field to get the integer for a given string name; nothing
 * here looks the string up or holds state.
 */
package com.ixtafen.common;

/**
 * Final with a private constructor, so it works only as a namespace for its constants and is never
 * subclassed or instantiated.
 */
public final class R$string {
  /**
   * Each field is a compile-time constant, so Java inlines its value into any class that reads it;
   * changing a value here takes effect only after those classes are recompiled. All values shown
   * are distinct and rise in declaration order.
   */
  public static final int abc_action_bar_home_description = 0x7f120001;

  public static final int abc_action_bar_up_description = 0x7f120002;

  public static final int abc_action_menu_overflow_description = 0x7f120003;

  public static final int abc_action_mode_done = 0x7f120004;

  public static final int abc_activity_chooser_view_see_all = 0x7f120005;

  public static final int abc_activitychooserview_choose_application = 0x7f120006;

  public static final int abc_capital_off = 0x7f120007;

  public static final int abc_capital_on = 0x7f120008;

  public static final int abc_menu_alt_shortcut_label = 0x7f120009;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f12000a;

  public static final int abc_menu_delete_shortcut_label = 0x7f12000b;

  public static final int abc_menu_enter_shortcut_label = 0x7f12000c;

  public static final int abc_menu_function_shortcut_label = 0x7f12000d;

  public static final int abc_menu_meta_shortcut_label = 0x7f12000e;

  public static final int abc_menu_shift_shortcut_label = 0x7f12000f;

  public static final int abc_menu_space_shortcut_label = 0x7f120010;

  public static final int abc_menu_sym_shortcut_label = 0x7f120011;

  public static final int abc_prepend_shortcut_label = 0x7f120012;

  public static final int abc_search_hint = 0x7f120013;

  public static final int abc_searchview_description_clear = 0x7f120014;

  public static final int abc_searchview_description_query = 0x7f120015;

  public static final int abc_searchview_description_search = 0x7f120016;

  public static final int abc_searchview_description_submit = 0x7f120017;

  public static final int abc_searchview_description_voice = 0x7f120018;

  public static final int abc_shareactionprovider_share_with = 0x7f120019;

  public static final int abc_shareactionprovider_share_with_application = 0x7f12001a;

  public static final int abc_toolbar_collapse_description = 0x7f12001b;

  /**
   * The ewc_ entries continue the same numbering, from 0x7f1200b2 up to 0x7f1200c1, one apart.
   */
  public static final int ewc_age_body = 0x7f1200b2;

  public static final int ewc_continue = 0x7f1200b3;

  public static final int ewc_enter_birthday = 0x7f1200b4;

  public static final int ewc_exit = 0x7f1200b5;

  public static final int ewc_month = 0x7f1200b6;

  public static final int ewc_pp_accept = 0x7f1200b7;

  public static final int ewc_pp_body = 0x7f1200b8;

  public static final int ewc_pp_close = 0x7f1200b9;

  public static final int ewc_pp_footer = 0x7f1200ba;

  public static final int ewc_pp_option = 0x7f1200bb;

  public static final int ewc_pp_see = 0x7f1200bc;

  public static final int ewc_pp_title = 0x7f1200bd;

  public static final int ewc_pp_welcome = 0x7f1200be;

  public static final int ewc_select = 0x7f1200bf;

  public static final int ewc_tips = 0x7f1200c0;

  public static final int ewc_year = 0x7f1200c1;

  /**
   * Keep each value unique across the class, since callers tell entries apart only by these
   * integers.
   */
  public static final int search_menu_title = 0x7f120142;

  public static final int status_bar_notification_info_overflow = 0x7f120152;

  /**
   * Private, so no code outside this class can create an instance.
   */
  private R$string() {
  }
}
