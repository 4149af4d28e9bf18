/*
 * Runs the app's update flow on top of UpgradeManager, turning its callbacks into dialogs, toasts
 * and calls on the caller's OnApkUpgradeChecked. start records whether the check is manual,
 * registers the four listeners and starts the manager; only manual checks show the checking dialog
 * and the latest or no-update toasts. A found upgrade opens a non-cancelable dialog whose accept
 * button starts downloadFile and a progress dialog that OnProgress updates, and OnFileDownloaded
 * passes the APK path to the manager's upgrade. isForceUpgrade, set when an upgrade is found,
 * makes completion, cancellation and errors end in onForceClose.
 */
package com.brimemex.pockethelper.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import com.androidplus.net.NetworkUtil;
import com.androidplus.ui.ToastManager;
import com.brimemex.pockethelper.R;

public class UpgradeHelper {

  /**
   * Local codes sent through onErrorListener alongside the manager's own codes; 4 gets a toast,
   * while 3 falls to default and only reaches the force-close path.
   */
  public static final int ERROR_CANCEL_UPGRADE = 3;

  public static final int ERROR_NO_NETWORK = 4;

  private Context mContext;

  private UpgradeManager mUpgradeManager;

  private UpgradeProgressDialog mUpgradeProgressDialog;

  private UpgradeProgressDialog mCheckingProgressDialog;

  /**
   * Set only in onNeedUpgradeFound and read by the download and error listeners; false until an
   * upgrade has been found.
   */
  private boolean isForceUpgrade;

  private boolean mIsManual;

  private OnApkUpgradeChecked monApkUpgradChecked;

  public UpgradeHelper(Context context, OnApkUpgradeChecked onApkUpgradeChecked) {
    mContext = context;
    monApkUpgradChecked = onApkUpgradeChecked;
    mUpgradeManager = new UpgradeManager(context);
  }

  private void setUpgradeServiceListener() {
    // Re-registered on every start; the listeners are fields, so repeated calls install the same
    // instances.
    mUpgradeManager.setOnCheckVersionListener(onCheckVersionListener);
    mUpgradeManager.setOnProgressListener(onProgressListener);
    mUpgradeManager.setOnFileDownloadedListener(onFileDownloadedListener);
    mUpgradeManager.setOnErrorListener(onErrorListener);
  }

  public void start(boolean isManual) {
    mIsManual = isManual;
    setUpgradeServiceListener();
    mUpgradeManager.start(isManual);
  }

  private UpgradeManager.OnCheckVersionListener onCheckVersionListener = new UpgradeManager.OnCheckVersionListener() {
    @Override
    public void onCheckStart() {
      // mCheckingProgressDialog is created only here, so onCheckStop must test the same flag
      // before dismissing it.
      if (mIsManual) {
        showCheckingDialog();
      }
    }

    @Override
    public void onCheckStop() {
      if (mIsManual) {
        dismissCheckingDialog();
      }
    }

    @Override
    public void onNeedUpgradeFound(Upgrade upgrade, boolean force) {
      isForceUpgrade = force;
      buildVersionFoundDialog(mContext, upgrade, force);
    }

    @Override
    public void onNewest() {
      if (mIsManual) {
        ToastManager.getInstance(mContext).makeToast(
          mContext.getResources().getString(R.string.upgrade_latest), false, false);
      }
      // Called for automatic and manual checks alike, whereas onNotFound only shows a toast on
      // manual checks.
      monApkUpgradChecked.onNewestVersion();
    }

    @Override
    public void onNotFound() {
      if (mIsManual) {
        ToastManager.getInstance(mContext).makeToast(
          mContext.getResources().getString(R.string.upgrade_noupdate), false, false);
      }
    }
  };

  private UpgradeManager.OnProgressListener onProgressListener = new UpgradeManager.OnProgressListener() {
    @Override
    public void OnProgress(int total, int read) {
      showDownloadProgress(mContext, total, read);
    }
  };

  private UpgradeManager.OnFileDownloadedListener onFileDownloadedListener = new UpgradeManager.OnFileDownloadedListener() {
    @Override
    public void OnFileDownloaded(String apkPath) {
      // The progress dialog is closed before installation is handed to the manager; for a forced
      // upgrade the caller is then asked to close.
      dismissUpgradeDialog();
      mUpgradeManager.upgrade(apkPath);
      if (isForceUpgrade) {
        monApkUpgradChecked.onForceClose();
      }
    }
  };

  private UpgradeManager.OnErrorListener onErrorListener = new UpgradeManager.OnErrorListener() {
    @Override
    public void onError(int error) {
      switch (error) {
        case UpgradeManager.ERROR_DOWNLOAD:
          ToastManager.getInstance(mContext).makeToast(
            mContext.getResources().getString(R.string.upgrade_fail), false, false);
          dismissUpgradeDialog();
          break;
        // Shows the network toast, then falls through to default, which does nothing more.
        case ERROR_NO_NETWORK:
          ToastManager.getInstance(mContext).makeToast(
            mContext.getResources().getString(R.string.network_error), false, false);
        default:
          break;
      }
      // For a forced upgrade, any error, including a user cancel, ends in onForceClose after 500
      // ms; the Handler is created here, so this must run on a thread with a Looper.
      if (isForceUpgrade) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              monApkUpgradChecked.onForceClose();
            }
          }, 500);
      }
    }
  };

  private void buildVersionFoundDialog(final Context context, final Upgrade upgrade, boolean force) {
    // Builds the message from the version prompt, the bold version name, a coloured bad-version
    // line, the upgrade text and the description; with force false the font element is left empty.
    String message = String.format(context.getResources().getString(
      R.string.upgrade_dialog_version)
      + "<b>%s</b><br/>"
      + "<font color='#af1e18'>%s</font><br/>"
      + "%s<br/>"
      + "%s", upgrade.getNewVersionName(), force ? context.getResources().getString(
      R.string.upgrade_dialog_badversion) : "", context.getResources().getString(
      R.string.upgrade_text), upgrade.getDescription());

    UpgradeDialog.Builder dialogBuilder = new UpgradeDialog.Builder(context)
      .setTitle(R.string.upgrade_title_versionfound).setMessage(message)
      .setPositiveButton(R.string.upgrade_button_upgrade, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // A network type of -1 is treated as no connection: the network toast is shown and the
          // download is never started.
          if (NetworkUtil.getInstance(context).getNetworkType() == -1) {
            onErrorListener.onError(ERROR_NO_NETWORK);
            return;
          }
          mUpgradeManager.downloadFile(upgrade.getApkUrl());
          setProgressDialog(context);
        }
      }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          onErrorListener.onError(ERROR_CANCEL_UPGRADE);
          dialog.dismiss();
        }
      });

    // The dialog is not cancelable, so only its buttons close it; the cast requires context to be
    // an Activity, and nothing is shown if that Activity is finishing.
    Dialog dialog = dialogBuilder.createDialog();
    dialog.setCancelable(false);
    if (!((Activity) context).isFinishing()) {
      dialog.show();
      WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      dialog.getWindow().setAttributes(lp);
    }
  }

  private void setProgressDialog(final Context context) {
    mUpgradeProgressDialog = new UpgradeProgressDialog(context);
    mUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // Starts indeterminate with a connecting message; showDownloadProgress switches it to
    // determinate when a total size first arrives.
    mUpgradeProgressDialog.setIndeterminate(true);
    mUpgradeProgressDialog.setMessage(context.getResources().getString(
      R.string.upgrade_title_connecting));
    mUpgradeProgressDialog.setCancelable(false);
    mUpgradeProgressDialog.setProgressNumberFormatter(new UpgradeProgressDialog.Formatter() {
      @Override
      public String format(int progress, int max) {
        // Shows bytes as megabytes with two decimals: progress 1572864 with max 3145728 gives
        // "1.50MB/3.00MB".
        return String.format("%.2fMB/%.2fMB", progress * 1.00 / (1024 * 1024), max * 1.00
          / (1024 * 1024));
      }
    });
    mUpgradeProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(
      R.string.upgrade_stop), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Stops the manager first, then reports a cancel so that a forced upgrade still closes.
        mUpgradeManager.stop();
        onErrorListener.onError(ERROR_CANCEL_UPGRADE);
      }
    });
    mUpgradeProgressDialog.show();
  }

  private void showDownloadProgress(final Context context, int total, int read) {
    if (mUpgradeProgressDialog != null && mUpgradeProgressDialog.isShowing()) {
      // A total of -1 means the size is unknown, so max follows read and the bar stays
      // indeterminate.
      if (total == -1) { // 如果没法获取大小
        mUpgradeProgressDialog.setIndeterminate(true);
        mUpgradeProgressDialog.setMax(read);
      } else {
        // Only the first known total sets max and the downloading message; for example, total 2000
        // with read 500 gives max 2000 and progress 500, and later totals leave max unchanged.
        if (mUpgradeProgressDialog.isIndeterminate()) { // 首次得到总大小
          mUpgradeProgressDialog.setIndeterminate(false);
          mUpgradeProgressDialog.setMessage(context.getResources().getString(
            R.string.upgrade_title_downloading));
          mUpgradeProgressDialog.setMax(total);
        }
      }
      mUpgradeProgressDialog.setProgress(read);
    }
  }

  private void dismissUpgradeDialog() {
    if (mUpgradeProgressDialog != null && mUpgradeProgressDialog.isShowing()) {
      mUpgradeProgressDialog.dismiss();
    }
  }

  private void showCheckingDialog() {
    mCheckingProgressDialog = new UpgradeProgressDialog(mContext);
    mCheckingProgressDialog.setMessage(mContext.getResources().getString(R.string.upgrade_checking));
    mCheckingProgressDialog.show();
  }

  private void dismissCheckingDialog() {
    mCheckingProgressDialog.dismiss();
  }

  /**
   * Implemented by the caller: onNewestVersion fires when the manager reports the newest version;
   * onForceClose fires during a forced upgrade after the download completes, after any error and
   * after a cancel.
   */
  public static interface OnApkUpgradeChecked {

    void onNewestVersion();

    void onForceClose();
  }
}
