/*
 * Builder collects texts, colours, cancelability and two listeners through chained setters, and
 * show() turns them into an androidx AlertDialog in a single step. Each button calls the matching
 * RateDialogListener, and AlertDialog dismisses itself after a button click. Nothing is read from
 * the builder until show() runs, so the setters may be called in any order.
 */
package com.lanlevio.photo.frames.editor.library;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

/**
 * Rate dialog on an AlertDialog: a title, a message and two buttons whose texts take the given
 * colours. A button runs its listener and the dialog closes.
 */
public class RateDialog {

    /**
     * Every setter returns this so calls can be chained, and none of them checks its value.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String positiveButtonColor;
        private String negativeButtonColor;
        /**
         * Defaults to false, so without setCancelable(true) the back key and outside taps do not
         * close the dialog.
         */
        private boolean cancelable;
        private RateDialogListener positiveListener;
        private RateDialogListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        // Colours are strings Color.parseColor reads, such as "#FF4081".
        public Builder setPositiveButtonColor(String positiveButtonColor) {
            this.positiveButtonColor = positiveButtonColor;
            return this;
        }

        public Builder setNegativeButtonColor(String negativeButtonColor) {
            this.negativeButtonColor = negativeButtonColor;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveListener(RateDialogListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeListener(RateDialogListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Needs a context that can host a dialog, such as an Activity, and has to run on the UI
         * thread.
         */
        public void show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(cancelable);
            // The lambdas read the listener fields when a button is clicked, so both listeners
            // have to be set before the dialog is used.
            builder.setPositiveButton(positiveButtonText, (dialog, id) -> positiveListener.onClick());
            builder.setNegativeButton(negativeButtonText, (dialog, id) -> negativeListener.onClick());
            AlertDialog dialog = builder.show();
            // The buttons exist only once the dialog is shown.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(positiveButtonColor));
            // Color.parseColor needs a valid colour string for each button; a colour that was
            // never set makes it throw.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(negativeButtonColor));
        }
    }
}
