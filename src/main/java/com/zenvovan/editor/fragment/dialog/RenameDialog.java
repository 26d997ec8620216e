/*
 * Dialog with one name field, prefilled and fully selected so typing replaces the text. OK trims
 * the text and reports it as empty, invalid or confirmed; cancel reports exitToPrevious.
 */
package com.zenvovan.editor.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zenvovan.editor.listener.SaveDialogListener;

import videocut.trim.mixer.R;

/** Asks for a file name; OK reports it to the listener, the caller dismisses. */
public class RenameDialog extends Dialog {

    /**
     * Backslash, slash, colon, asterisk, question mark, double quote, angle brackets, pipe and
     * line breaks; any one of them in the name rejects it.
     */
    private static final String INVALID_CHARS = "\\/:*?\"<>|\n\r";

    private final SaveDialogListener listener;
    private final EditText edtName;

    public RenameDialog(Context context, SaveDialogListener listener, String name,
            String positiveText) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        edtName = findViewById(R.id.edt_name);
        edtName.setText(name);
        edtName.selectAll();
        Button ok = findViewById(R.id.btn_ok);
        ok.setText(positiveText);
        ok.setOnClickListener(v -> onOk());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> listener.exitToPrevious());
    }

    private void onOk() {
        // Trimmed first, so a name of only spaces counts as empty and spaces at the ends never
        // reach the file name.
        String text = edtName.getText().toString().trim();
        if (text.isEmpty()) {
            listener.onNameEmpty();
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            if (INVALID_CHARS.indexOf(text.charAt(i)) >= 0) {
                listener.onNameInvalid();
                return;
            }
        }
        listener.onNameConfirmed(text);
    }
}
