package com.lanlevio.photo.frames.editor.library;

/**
 * Called when one of the RateDialog buttons is pressed.
 */
public interface RateDialogListener {
    void onClick();
}
