// Stand-in for the yifants SDK's purchase verification (com.yifants.sdk.purchase; not served by any
// registry): only the members billing/BillingManager calls. It verifies nothing, reports nothing
// and grants nothing.
package com.yifants.sdk.purchase;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class VerifyPurchaseUtil {

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int code, GooglePurchase purchase);
    }

    private static final VerifyPurchaseUtil INSTANCE = new VerifyPurchaseUtil();

    public static VerifyPurchaseUtil getInstance() {
        return INSTANCE;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int time) {
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        return this;
    }

    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
    }
}
