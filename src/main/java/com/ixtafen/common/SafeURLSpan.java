package com.ixtafen.common;

import android.content.ActivityNotFoundException;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A URLSpan whose click does nothing when no activity can open the link.
 */
public class SafeURLSpan extends URLSpan {

  public SafeURLSpan(String url) {
    super(url);
  }

  @Override
  public void onClick(View widget) {
    try {
      super.onClick(widget);
    } catch (ActivityNotFoundException ignored) {
    }
  }
}
