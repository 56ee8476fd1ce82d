/*
 * Shows a long or short toast with the application context, so callers need no Activity and the
 * text goes straight to Toast.makeText.
 */
package com.renrelio.aurabulb.util;

import android.widget.Toast;

import com.renrelio.aurabulb.AuroBulbApplication;

/**
 * Description : Toast处理
 */
public class ToastUtils {

  public static void showLongToast(String toast) {
    Toast.makeText(AuroBulbApplication.getInstance(), toast, Toast.LENGTH_LONG).show();
  }
  public static void showShortToast(String toast) {
    Toast.makeText(AuroBulbApplication.getInstance(), toast, Toast.LENGTH_SHORT).show();
  }
}
