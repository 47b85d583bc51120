/*
 * Shows short toasts through the context given at construction.
 */
package com.lorvemex.rbk;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
