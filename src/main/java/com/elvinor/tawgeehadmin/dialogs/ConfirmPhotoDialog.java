/*
 * Previews a bitmap in a dialog and lets the user rotate the preview, confirm it, or close.
 * Confirming hands the bitmap to the callback set through setDialogResult and then dismisses the
 * dialog. Closing only dismisses it.
 */
package com.elvinor.tawgeehadmin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinor.tawgeehadmin.R;

public class ConfirmPhotoDialog extends Dialog {

    private Button btnConfirm;
    private Button btnRotate;
    private ImageView imageView;
    private ImageButton ibClose;
    private TextView tvTitle;

    /**
     * Held as given; rotation never touches it.
     */
    private Bitmap photo;

    public interface OnMyDialogResult {
        void finish(Bitmap photo);
    }

    private ConfirmPhotoDialog.OnMyDialogResult mDialogResult;

    public ConfirmPhotoDialog(Context context, Bitmap photo) {
        super(context);
        setContentView(R.layout.dialog_confirm_photo);

        btnConfirm = findViewById(R.id.btn_confirm);
        btnRotate = findViewById(R.id.btn_rotate);
        imageView = findViewById(R.id.iv_image);
        ibClose = findViewById(R.id.ib_close);
        tvTitle = findViewById(R.id.tv_title);

        this.photo = photo;

        tvTitle.setText(R.string.photo_confirmation);

        imageView.setImageBitmap(photo);

        btnRotate.setOnClickListener(view -> rotateImage());

        btnConfirm.setOnClickListener(view -> confirmImage());

        ibClose.setOnClickListener(view -> dismiss());
    }

    private void confirmImage() {
        // setDialogResult must be called before the user confirms, because mDialogResult is used
        // here without a check.
        mDialogResult.finish(photo);
        dismiss();
    }

    // Cycles the preview through 0, 90, 180 and 270 degrees
    private void rotateImage() {
        // Only the ImageView's display rotation changes, so the callback still gets the unrotated
        // bitmap. Each tap goes one step, from 270 back to 0. A rotation that is not one of the
        // four angles is left as it is.
        if (imageView.getRotation() == 0)
            imageView.setRotation(90);
        else if (imageView.getRotation() == 90)
            imageView.setRotation(180);
        else if (imageView.getRotation() == 180)
            imageView.setRotation(270);
        else if (imageView.getRotation() == 270)
            imageView.setRotation(0);
    }

    public void setDialogResult(ConfirmPhotoDialog.OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }
}
