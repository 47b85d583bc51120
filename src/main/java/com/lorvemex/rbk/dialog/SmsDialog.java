/*
 * Shows a dialog with a title, a text input and one button, styled from values set through its
 * setters before it is first shown. onCreate applies the stored title, button text and typeface,
 * sizes the window, and attaches the stored button listener. Callers read the typed text through
 * getInput.
 */
package com.lorvemex.rbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.radiotazkiyah.channel.riss.R;

public class SmsDialog extends Dialog {

    private String dialogTitle;
    private Typeface typeface;
    private Drawable background;
    private View.OnClickListener buttonListener = null;
    private int height, width;
    private EditText input;
    private String buttonText;

    public SmsDialog(@NonNull Context context) {
        super(context);
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Dismisses the dialog first, then stores the listener; onCreate attaches it, so it must be
     * set before the first show.
     */
    public void setButtonListener(View.OnClickListener buttonListener) {
        this.dismiss();
        this.buttonListener = buttonListener;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }

    /**
     * The input field is only assigned in onCreate, so this is meant to be called after the dialog
     * has been shown.
     */
    public String getInput() {
        return String.valueOf(input.getText());
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    private String getButtonText() {
        return buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_dialog);

        TextView titleView = findViewById(R.id.dialogSendSMSTitle);
        input = findViewById(R.id.dialogEditTextSendSMS);
        TextView buttonView = findViewById(R.id.sendSMS);

        titleView.setText(getDialogTitle());
        buttonView.setText(getButtonText());

        titleView.setTypeface(typeface);
        input.setTypeface(typeface);
        buttonView.setTypeface(typeface);

        // The window is 90% of the stored width but only 40% of the height; for example, 1080 x
        // 1920 gives 972 x 768.
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.4));
        getWindow().setBackgroundDrawable(background);
        // The dialog can't be closed by tapping outside it, so closing relies on the button
        // listener or back.
        setCanceledOnTouchOutside(false);
        Button button = getWindow().findViewById(R.id.sendSMS);
        button.setOnClickListener(buttonListener);

    }

}
