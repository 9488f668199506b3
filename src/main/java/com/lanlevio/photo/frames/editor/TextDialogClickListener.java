/*
 * Answers dialog button clicks with no action; the constructor keeps no reference to the activity.
 */
package com.lanlevio.photo.frames.editor;

import android.content.DialogInterface;

class TextDialogClickListener implements DialogInterface.OnClickListener {
    TextDialogClickListener(frame_TextActivity ctx) {
    }

    @Override
    public void onClick(DialogInterface d, int id) {
    }
}
