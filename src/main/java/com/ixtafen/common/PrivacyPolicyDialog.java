/*
 * Shows a privacy policy dialog whose footer is HTML from resources with clickable links, and
 * reports accept or back-key cancel to a listener. A null listener is replaced by the base
 * listener class, whose methods do nothing, so callers may pass null. Touching outside does not
 * close the dialog.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class PrivacyPolicyDialog {

    public static void show(final Activity activity, PrivacyPolicyListener listener) {
        final PrivacyPolicyListener callback = listener == null ? new PrivacyPolicyListener() : listener;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.ewc_dialog_private_policy, null);

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog)
                .setView(v)
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is always consumed, so the dialog stays open. onCancel fires only on
                // key-down, so one press calls it once rather than again on key-up.
                boolean result = keyCode == KeyEvent.KEYCODE_BACK;
                if (result && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.onCancel();
                }
                return result;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;

        v.findViewById(R.id.ewc_pp_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onAccept runs, so the callback can open other UI
                // without this dialog on top.
                dialog.dismiss();
                callback.onAccept();
            }
        });

        TextView footer = (TextView) v.findViewById(R.id.ewc_pp_footer);
        // LinkMovementMethod is what makes the links in the parsed HTML respond to taps.
        footer.setMovementMethod(LinkMovementMethod.getInstance());
        String privacyPolicy = activity.getResources().getString(R.string.ewc_pp_footer);
        String policyUrl = privacyPolicy.replaceAll("ew://studio.example", "ew://" + activity.getPackageName());
        SpannableStringBuilder spanned = (SpannableStringBuilder) parseHtml(policyUrl);
        footer.setText(spanned);

        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private static CharSequence parseHtml(String s) {
        // The flags overload of Html.fromHtml exists from API 24; older versions fall back to the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }
    }

    /**
     * Base listener with empty methods; callers override only the callbacks they need, and show
     * uses it directly when given null.
     */
    public static class PrivacyPolicyListener {
        public void onCancel() {
        }

        public void onAccept() {
        }
    }
}
