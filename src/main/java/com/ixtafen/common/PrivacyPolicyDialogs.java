/*
 * Builds and shows a modal privacy-policy dialog, wiring its accept button, optional cancel button
 * and back key to a listener. createPrivacyDialog inflates the layout, then creates and configures
 * the dialog. It fills the footer from an HTML string resource and swaps each link span for a
 * SafeURLSpan. It then shows the dialog and returns both the dialog and its root view, so callers
 * can reach further views in it.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dot.to.dot.connect.puzzle.game.R;

public class PrivacyPolicyDialogs {

  /**
   * Always passes false for switchPosition, so this path never makes the cancel button visible.
   */
  public static Pair<AlertDialog, View> showPrivacyPolicy(@NonNull Activity activity, @Nullable PrivacyPolicyListener listener) {
    return createPrivacyDialog(activity, listener, false);
  }

  public static Pair<AlertDialog, View> createPrivacyDialog(@NonNull Activity activity, @Nullable final PrivacyPolicyListener listener, boolean switchPosition) {
    // A null listener is replaced by a base PrivacyPolicyListener, so the handlers below call it
    // without null checks and simply do nothing.
    final PrivacyPolicyListener tmpListener = listener == null? new PrivacyPolicyListener() : listener;

    LayoutInflater inflater = activity.getLayoutInflater();
    View root = inflater.inflate(R.layout.ewc_dialog_private_policy, null);

    final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog)
        .setView(root)
        .create();
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean keyBack = keyCode == KeyEvent.KEYCODE_BACK;
        if (keyBack && event.getAction() == KeyEvent.ACTION_DOWN) {
          tmpListener.onBack();
        }
        // Returns true for every back-key event, down and up alike, so back is consumed and does
        // not dismiss the dialog; onBack fires only on the down event, once per press.
        return keyBack;
      }
    });
    // Together with the consumed back key, this leaves the buttons as the only way the dialog
    // closes itself.
    dialog.setCanceledOnTouchOutside(false);
    // The animation style goes on the window before show() is called below.
    dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;

    View accept = root.findViewById(R.id.ewc_pp_accept);

    accept.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Accept dismisses the dialog before notifying the listener.
        dialog.dismiss();
        tmpListener.onAccept();
      }
    });

    if(switchPosition){
      View cancel = root.findViewById(R.id.ewc_pp_cancel);
      cancel.setVisibility(View.VISIBLE);
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Cancel does not dismiss the dialog, so closing it on cancel is up to the listener.
          tmpListener.onCancel();
        }
      });
    }

    TextView footer = root.findViewById(R.id.ewc_pp_footer);
    footer.setMovementMethod(LinkMovementMethod.getInstance());

    String footerText = activity.getResources().getString(R.string.ewc_pp_footer);
    footerText = footerText.replaceAll("ew://ixtafen.com", "ew://"+ activity.getPackageName());
    // The cast relies on Html.fromHtml returning a SpannableStringBuilder, which lets the URL
    // spans be replaced in place below.
    SpannableStringBuilder builder = (SpannableStringBuilder) fromHtml(footerText);
    URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
    for(URLSpan urlSpan : urlSpans){
      replaceUrlSpan(builder, urlSpan);
    }
    footer.setText(builder);

    dialog.show();

    return Pair.create(dialog, root);
  }

  private static void replaceUrlSpan(SpannableStringBuilder builder, URLSpan urlSpan) {
    // The old span's start, end and flags are copied, so the new span covers exactly the same
    // text; it is set before the old one is removed.
    final int start = builder.getSpanStart(urlSpan);
    final int end = builder.getSpanEnd(urlSpan);
    final int flags = builder.getSpanFlags(urlSpan);
    SafeURLSpan span = new SafeURLSpan(urlSpan.getURL());

    builder.setSpan(span, start, end, flags);
    builder.removeSpan(urlSpan);
  }

  @SuppressWarnings("deprecation")
  private static CharSequence fromHtml(@NonNull String html) {
    // From API 24 the legacy mode is passed explicitly, which matches what the one-argument
    // overload does on older versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      return Html.fromHtml(html);
    }
  }

  /**
   * Every callback is an empty method, so callers subclass it and override only the events they
   * need.
   */
  public static class PrivacyPolicyListener {

    public void onAccept(){

    }

    public void onCancel(){

    }

    public void onBack(){

    }

  }

}
