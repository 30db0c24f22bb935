/*
 * Collects a hall id and a device type for registering a device. The radio group listener keeps
 * deviceType matched to the checked button. Sending checks the hall id and then hands hall id,
 * seat id and type to the callback before dismissing.
 */
package com.elvinor.tawgeehadmin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvinor.tawgeehadmin.R;
import com.elvinor.tawgeehadmin.utils.Utils;

public class RegisterDeviceDialog extends Dialog {

    private Button sendButton;
    private EditText etHallId;
    private TextView tvTitle;
    private RadioGroup rg_deviceType;
    private RadioButton rb_adminDevice;
    private RadioButton rb_hallDevice;
    private Context context;
    /**
     * Stays "" until a radio button is checked through the group.
     */
    private String deviceType = "";

    public interface OnMyDialogResult {
        void finish(String hallId, String seatId, String deviceType);
    }

    OnMyDialogResult mDialogResult;

    public RegisterDeviceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_register_device);

        // Kept so sendDeviceData can look up the localized error text.
        this.context=context;

        etHallId = findViewById(R.id.et_hallID);
        sendButton = findViewById(R.id.btn_Send);
        tvTitle = findViewById(R.id.tv_dialog_title);

        tvTitle.setText(R.string.register_new_device);

        rg_deviceType = findViewById(R.id.rg_deviceType);
        rb_adminDevice = findViewById(R.id.rb_adminDevice);
        rb_hallDevice = findViewById(R.id.rb_hallDevice);

        // The listener must be installed before rb_adminDevice is checked. That way the check
        // fires it and deviceType becomes "A"; in the other order deviceType would stay "" until
        // the user changes the choice.
        handleDeviceRadioGroup();

        rb_adminDevice.setChecked(true);

        sendButton.setOnClickListener(view -> sendDeviceData());
    }

    private void handleDeviceRadioGroup() {
        rg_deviceType.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.rb_adminDevice)
                deviceType = "A";
            else if (checkedId == R.id.rb_hallDevice)
                deviceType = "H";
        });
    }

    public void sendDeviceData() {

        // An empty hall id shows an error on the field and keeps the dialog open.
        if (Utils.isEmpty(etHallId)) {
            etHallId.setError(context.getString(R.string.please_enter_hall_id));
            etHallId.requestFocus();
        } else {
            // seatId is always "0" from this dialog. setDialogResult must be called before
            // sending.
            mDialogResult.finish(Utils.getText(etHallId), "0", deviceType);
            dismiss();
        }
    }


    public void setDialogResult(OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }
}
