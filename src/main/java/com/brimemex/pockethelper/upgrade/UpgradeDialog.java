/*
 * An AlertDialog plus a builder that configures one hidden dialog instance directly. Each setter
 * applies at once, and createDialog just returns that instance. The message is parsed from HTML
 * into styled text.
 */
package com.brimemex.pockethelper.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * 发现新版本的对话框，消息为HTML
 */
public class UpgradeDialog extends AlertDialog {

    private UpgradeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Made in the Builder constructor, so every createDialog call returns the same dialog.
         */
        private UpgradeDialog mDialog;

        public Builder(Context context) {
            mDialog = new UpgradeDialog(context);
        }

        public Builder setTitle(int titleId) {
            mDialog.setTitle(titleId);
            return this;
        }

        public Builder setMessage(String html) {
            mDialog.setMessage(Html.fromHtml(html));
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The button text is resolved from the resource id with the dialog's own context.
            mDialog.setButton(BUTTON_POSITIVE, mDialog.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, mDialog.getContext().getText(textId), listener);
            return this;
        }

        public Dialog createDialog() {
            return mDialog;
        }
    }
}
