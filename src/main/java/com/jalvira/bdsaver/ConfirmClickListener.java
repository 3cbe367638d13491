package com.jalvira.bdsaver;

/**
 * The button of ResultDialogTask's success dialog: the login is already in the form and on the
 * clipboard, so confirming only closes the dialog.
 */
class ConfirmClickListener extends DismissClickListener {

    ConfirmClickListener(ResultDialogTask task) {
        super(task);
    }
}
