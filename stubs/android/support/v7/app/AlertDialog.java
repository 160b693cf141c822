/* Stand-in for the support library's android.support.v7.app.AlertDialog, wrapping the platform's
   android.app.AlertDialog. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(int messageRes) {
            builder.setMessage(messageRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(textRes, listener);
            return this;
        }

        /**
         * Unlike the support library, whose builder makes an AppCompat dialog drawn with the
         * AppCompat theme, this stub builds the platform's dialog, drawn with the platform's
         * theme.
         */
        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }
    }
}
