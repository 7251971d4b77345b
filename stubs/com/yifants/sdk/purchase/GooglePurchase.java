// Stand-in for the yifants SDK's verified-purchase record (com.yifants.sdk.purchase; not served by
// any registry): only named by the listener of VerifyPurchaseUtil, which never calls it.
package com.yifants.sdk.purchase;

public class GooglePurchase {
}
