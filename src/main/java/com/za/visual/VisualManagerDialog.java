/*
 * Builds a dialog holding a text view, an edit field and save and cancel buttons, and sizes it to
 * 80% of the host activity's screen width. Both buttons share the single click listener given to
 * the two-argument constructor, so the listener tells them apart by the clicked view. getEditText
 * lets callers reach the input field whether or not onCreate has looked it up yet.
 */
package com.za.visual;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.za.util.ZALog;
import com.za.zastatistics.R;

public class VisualManagerDialog extends Dialog {
    private static final String TAG = "VisualManagerDialog";
    private Activity context;
    public TextView textView;
    private View.OnClickListener listener;
    private EditText editText;
    private Button btnSave;
    private Button btnCancel;

    /**
     * Without a listener argument, onCreate gives the save and cancel buttons a null listener.
     */
    public VisualManagerDialog(Activity context) {
        super(context);
        ZALog.i(TAG, "VisualManagerDialog 1");
        this.context = context;
        ZALog.i(TAG, "VisualManagerDialog this.context == null:" + (context == null));
    }


    public VisualManagerDialog(Activity context, View.OnClickListener listener) {
        super(context);
        ZALog.i(TAG, "VisualManagerDialog 2");
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_visual_manager);
        textView = findViewById(R.id.txt_visual);
        editText = findViewById(R.id.et_visual_manager);
        btnSave = findViewById(R.id.btn_visual_save);
        btnCancel = findViewById(R.id.btn_visual_cancel);
        // With no activity, the layout is still inflated, but the width keeps its default and no
        // listener is attached.
        if (context == null) {
            ZALog.i(TAG, "onCreate context == null:" + (context == null));
            return;
        }
        Window dialogWindow = getWindow();
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For example, a 1080-pixel-wide display gives an 864-pixel dialog; the cast drops any
        // fraction.
        lp.width = (int) (display.getWidth() * 0.8);// 宽度设置为屏幕宽度的80%

        dialogWindow.setAttributes(lp);
        btnSave.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
    }

    public EditText getEditText() {
        if (editText == null) {
            editText = findViewById(R.id.et_visual_manager);
        }
        return editText;
    }
}
