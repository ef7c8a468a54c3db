/*
 * Shows one file's icon, name, path, size and time in a dialog with a single button. The setters
 * only store the values in fields, and onCreate copies them into the dclean_info_dialog views, so
 * the setters must be called before the dialog is first shown. The button runs the optional
 * callback with a null dialog argument and which set to 1, and then dismisses the dialog.
 */
package com.elmeza.cleaner.security;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ilovelualu123.cleaner.security.R;

public class FileInfoDialog extends Dialog {

    private ImageView iconView = null;
    private TextView nameView = null;
    private TextView pathView = null;
    private TextView sizeView = null;
    private TextView timeView = null;
    private TextView actionButton = null;

    /**
     * A null icon reaches setBackground(null) in onCreate, which leaves the icon view with no
     * background.
     */
    private Drawable icon = null;
    private String name = "";
    /**
     * These defaults are only label prefixes. setPath, setSize and setTime replace the whole text,
     * so a caller who wants "Path:  " before the value has to include it.
     */
    private String pathText = "Path:  ";
    private String sizeText = "Size:  ";
    private String timeText = "Time:  ";
    private String buttonText = "Cancel";

    private DialogInterface.OnClickListener buttonCallback = null;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (buttonCallback != null) {
                // The callback gets null in place of the DialogInterface, so it must not use that
                // argument.
                buttonCallback.onClick(null, 1);
            }
            dismiss();
        }
    };

    public FileInfoDialog(Context context) {
        super(context);
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
    }

    public void setName(String string) {
        name = string;
    }

    public void setButton(String string, DialogInterface.OnClickListener listener) {
        buttonText = string;
        buttonCallback = listener;
    }

    public void setPath(String string) {
        pathText = string;
    }

    public void setSize(String string) {
        sizeText = string;
    }

    public void setTime(String string) {
        timeText = string;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because Android rejects a feature request once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dclean_info_dialog);
        iconView = (ImageView) findViewById(R.id.dclean_dialog_icon);
        nameView = (TextView) findViewById(R.id.dclean_dialog_name);
        pathView = (TextView) findViewById(R.id.dclean_dialog_path);
        sizeView = (TextView) findViewById(R.id.dclean_dialog_size);
        timeView = (TextView) findViewById(R.id.dclean_dialog_time);
        actionButton = (TextView) findViewById(R.id.dclean_dialog_button);
        // The drawable is set as the view's background rather than its image, so it is stretched
        // to fill the view's bounds.
        iconView.setBackground(icon);
        nameView.setText(name);
        pathView.setText(pathText);
        sizeView.setText(sizeText);
        timeView.setText(timeText);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(buttonClickListener);
    }
}
