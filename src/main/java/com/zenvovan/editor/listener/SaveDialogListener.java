/*
 * ExportFragment implements it; RenameDialog calls exactly one method for each OK or cancel press.
 */
package com.zenvovan.editor.listener;

/**
 * Answers of RenameDialog: a good name, cancel, an empty name, or a name a file can't hold.
 */
public interface SaveDialogListener {
    void onNameConfirmed(String fileName);

    void exitToPrevious();

    void onNameEmpty();

    void onNameInvalid();
}
