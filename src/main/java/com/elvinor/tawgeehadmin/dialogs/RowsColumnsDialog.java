/*
 * Asks for a hall's row and column counts and hands both entries, as text, to the callback set
 * through setDialogResult.
 */
package com.elvinor.tawgeehadmin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.elvinor.tawgeehadmin.R;

public class RowsColumnsDialog extends Dialog {

    private Button btnSend;
    private EditText etRows;
    private EditText etColumns;

    public interface OnMyDialogResult {
        void finish(String rows, String columns);
    }

    private OnMyDialogResult mDialogResult;

    public RowsColumnsDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_rows_columns);

        etRows = findViewById(R.id.et_rows);
        etColumns = findViewById(R.id.et_columns);
        btnSend = findViewById(R.id.btn_setDimensions);

        // Rows are checked before columns, so each tap flags only the first empty field. Only an
        // exactly empty string fails; text that is all spaces passes.
        btnSend.setOnClickListener(v -> {
            if (etRows.getText().toString().equals("")) {
                etRows.setError("Must enter hall rows number");
                etRows.requestFocus();
            } else if (etColumns.getText().toString().equals("")) {
                etColumns.setError("Must enter hall columns number");
                etColumns.requestFocus();
            } else {
                // The values are passed unparsed, and the dialog does not dismiss itself, so
                // converting to numbers and closing are left to the callback's owner.
                mDialogResult.finish(etRows.getText().toString(), etColumns.getText().toString());
            }
        });
    }

    public void setDialogResult(OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }
}
