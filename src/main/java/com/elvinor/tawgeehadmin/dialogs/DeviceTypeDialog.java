/*
 * Asks the user to choose a device type in a dialog that cannot be cancelled. The admin button
 * reports "A" and the hall button reports "H" through the callback set with setDialogResult.
 */
package com.elvinor.tawgeehadmin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.elvinor.tawgeehadmin.R;

public class DeviceTypeDialog extends Dialog {

    public interface OnMyDialogResult {
        void finish(String result);
    }

    private OnMyDialogResult mDialogResult;

    private Button btnAdmin;
    private Button btnHall;

    public DeviceTypeDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_device_type);
        // Back presses and outside taps do not close it, and the buttons do not dismiss it either,
        // so the caller has to dismiss it after getting a result.
        setCancelable(false);

        btnAdmin = findViewById(R.id.btn_admin);
        btnHall = findViewById(R.id.btn_hall);

        btnAdmin.setOnClickListener(view -> mDialogResult.finish("A"));

        btnHall.setOnClickListener(view -> mDialogResult.finish("H"));
    }

    public void setDialogResult(OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }
}
