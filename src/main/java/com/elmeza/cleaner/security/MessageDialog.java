/*
 * Builds a two-button message dialog whose layout and view ids the caller supplies through setIds
 * rather than having them fixed. The setters only store values, and onCreate inflates layoutId,
 * finds the four views, copies the texts into them and wires the clicks. For that reason, setIds
 * and the other setters must be called before the dialog is first shown. Each button runs its
 * callback, if one is set, with a null dialog argument and which set to 0 for positive or 1 for
 * negative, and then dismisses the dialog.
 */
package com.elmeza.cleaner.security;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MessageDialog extends Dialog {

    /**
     * These ids stay 0 until setIds is called, and with 0 onCreate has no valid layout or views to
     * use.
     */
    private int layoutId;
    private int titleId;
    private int messageId;
    private int positiveButtonId;
    private int negativeButtonId;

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

    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positiveCallback != null) {
                // The callback gets null in place of the DialogInterface, so it must not use that
                // argument.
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

    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * The arguments go in this order: layout, title, message, positive button, negative button.
     * All four views must exist in that layout and be TextViews, or onCreate fails on the cast or
     * on a null view.
     */
    public void setIds(int layout, int title, int message, int positiveButton, int negativeButton) {
        layoutId = layout;
        titleId = title;
        messageId = message;
        positiveButtonId = positiveButton;
        negativeButtonId = negativeButton;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence); only a String argument reaches this field and
     * the title view.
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
        // This must come before setContentView, because Android rejects a feature request once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        titleView = (TextView) findViewById(titleId);
        messageView = (TextView) findViewById(messageId);
        positiveButton = (TextView) findViewById(positiveButtonId);
        negativeButton = (TextView) findViewById(negativeButtonId);
        // The listeners are attached before the texts are set; both steps finish within onCreate,
        // before the user can press a button.
        positiveButton.setOnClickListener(positiveClickListener);
        negativeButton.setOnClickListener(negativeClickListener);
        titleView.setText(title);
        messageView.setText(message);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
    }
}
