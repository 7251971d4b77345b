/*
 * Base activity that forwards lifecycle events to the SDK agents after the superclass step, so
 * subclasses inherit the reporting. MobclickAgent gets only resume and pause, while SDKAgent also
 * gets create and destroy.
 */
package com.zaldelia.lib.ixtafen.ui;

import android.os.Bundle;

import com.ew.sdk.SDKAgent;
import com.zaldelia.lib.ui.activity.BaseCompatActivity;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings({"AbstractClassNeverImplemented"})
public abstract class EWBaseActivity extends BaseCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SDKAgent.onCreate(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    SDKAgent.onResume(this);
    MobclickAgent.onResume(this);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    SDKAgent.onPause(this);
    MobclickAgent.onPause(this);
  }
  
  @Override
  protected void onDestroy() {
    // On destroy the order flips, so SDKAgent is told before super.onDestroy tears down the
    // activity.
    SDKAgent.onDestroy(this);
    super.onDestroy();
  }
}
