/*
 * Abstract activity base that adds nothing to EWBaseActivity.
 */
package com.zaldelia.lib.ixtafen.ui;

@SuppressWarnings({"AbstractClassNeverImplemented"})
public abstract class EWADBaseActivity extends EWBaseActivity {
}
