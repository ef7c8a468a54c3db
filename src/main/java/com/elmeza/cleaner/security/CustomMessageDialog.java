/*
 * Builds a two-button message dialog on a fixed layout. The setters only store the title, message,
 * button labels and callbacks in fields, and onCreate copies them into the views. Any setter
 * called after the dialog is first created changes the field but not what is on screen. Each
 * button runs its callback, if one is set, with a null dialog argument and which set to 0 for
 * positive or 1 for negative, and then dismisses the dialog.
 */
package com.elmeza.cleaner.security;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ilovelualu123.cleaner.security.R;

public class CustomMessageDialog extends Dialog {

    private TextView titleView = null;
    private TextView messageView = null;
    private TextView positiveButton = null;
    private TextView negativeButton = null;

    /**
     * These defaults are shown for any text whose setter was never called.
     */
    private String title = "Hint";
    private String message = "";
    private String positiveText = "OK";
    private String negativeText = "Cancel";

    /**
     * The callback gets null in place of the DialogInterface, so it must not use that argument.
     */
    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positiveCallback != null) {
                positiveCallback.onClick(null, 0);
            }
            dismiss();
        }
    };

    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (negativeCallback != null) {
                negativeCallback.onClick(null, 1);
            }
            dismiss();
        }
    };

    private DialogInterface.OnClickListener positiveCallback = null;
    private DialogInterface.OnClickListener negativeCallback = null;

    public CustomMessageDialog(Context context) {
        super(context);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence); only a String argument reaches this field and
     * the custom title view, while the window title it would otherwise set is hidden by
     * FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positive, OnClickListener callback) {
        positiveText = positive;
        positiveCallback = callback;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeButton(String negative, OnClickListener callback) {
        negativeText = negative;
        negativeCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects a feature
        // request once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // The custom_dialog layout must hold all four ids; a missing one makes findViewById return
        // null and the setter calls below throw.
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (TextView) findViewById(R.id.positive_button);
        negativeButton = (TextView) findViewById(R.id.negative_button);
        positiveButton.setOnClickListener(positiveClickListener);
        negativeButton.setOnClickListener(negativeClickListener);
        titleView.setText(title);
        messageView.setText(message);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
    }
}
