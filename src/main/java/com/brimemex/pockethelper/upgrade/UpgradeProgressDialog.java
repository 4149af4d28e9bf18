/*
 * A progress dialog that rebuilds its number text through the Formatter whenever max or progress
 * changes. Without a formatter the default number format stays.
 */
package com.brimemex.pockethelper.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框，进度文字由Formatter给出
 */
public class UpgradeProgressDialog extends ProgressDialog {
    private Formatter mFormatter;

    public UpgradeProgressDialog(Context context) {
        super(context);
    }

    public void setProgressNumberFormatter(Formatter formatter) {
        mFormatter = formatter;
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        format();
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        format();
    }

    private void format() {
        if (mFormatter != null) {
            // Reads the values back from the dialog, so the text matches what the dialog actually
            // stores.
            setProgressNumberFormat(mFormatter.format(getProgress(), getMax()));
        }
    }

    public interface Formatter {
        String format(int progress, int max);
    }
}
