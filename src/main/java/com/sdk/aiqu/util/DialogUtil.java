/*
 * Dialogs here share two static slots, and dismissDialog closes and clears both together, so
 * showing a progress message also closes an open voucher dialog. popupDjqDialog swaps in its own
 * button handlers so that a tap leaves the dialog open and the listener decides. The coupon
 * chooser is an activity, not a dialog, and answers through the caller's onActivityResult.
 */
package com.sdk.aiqu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sdk.aiqu.domain.DeductionInfo;
import com.sdk.aiqu.ui.DeductionActivity;

/** The SDK's dialogs: one progress dialog at a time, the voucher dialog, prompts and the coupon chooser. */
public class DialogUtil {
    /**
     * The progress dialog now showing, or null; replaced by each showDialog.
     */
    private static Dialog progressDialog;
    /**
     * The open voucher dialog, or null; set by popupDjqDialog.
     */
    private static Dialog djqDialog;

    public interface DialogClickListener {
        void click();
    }

    public interface DialogGiftClickListener {
        void ensure(String giftCode);

        void cancel();
    }

    /** Shows a progress message in place of the one before. */
    public static void showDialog(Context context, String msg) {
        // Closing first keeps at most one progress dialog, and it also closes the voucher dialog.
        dismissDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
        progressDialog = dialog;
    }

    /** Closes the progress dialog and the voucher dialog. */
    public static void dismissDialog() {
        // Both slots are closed together; there is no call that closes just one.
        for (Dialog dialog : new Dialog[]{progressDialog, djqDialog}) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Cleared even when a dialog wasn't showing, so neither slot keeps a closed dialog.
        progressDialog = null;
        djqDialog = null;
    }

    public static void popupWarmPromptDialog(Context context, boolean cancelable, boolean showCancel, String title,
                                             String content, String ensure, String cancel,
                                             final DialogClickListener listener) {
        // The ensure button always calls listener, so listener must not be null; the builder's
        // default then closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.click();
                    }
                });
        // A null or empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // With showCancel false the cancel text is ignored; the negative button, when shown, only
        // closes the dialog.
        if (showCancel) {
            builder.setNegativeButton(cancel, null);
        }
        builder.show();
    }

    /** Asks for a voucher (代金券) code; it stays open until ensure or cancel closes it through dismissDialog. */
    public static void popupDjqDialog(Activity activity, final DialogGiftClickListener listener) {
        final EditText code = new EditText(activity);
        code.setHint("请输入代金券");
        // Buttons get null handlers here and real ones after show, since getButton returns null
        // before the dialog is shown; replacing the handlers also stops a tap from closing it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("代金券支付")
                .setView(code)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // Stored so dismissDialog, or the next showDialog, can close it.
        djqDialog = dialog;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, and an empty code still reaches ensure.
                listener.ensure(code.getText().toString().trim());
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
            }
        });
    }

    /** Opens the coupon chooser; it answers onActivityResult(1000, 1000) with position and isSelect. */
    public static void updateUserDetailsDialog(Activity activity, DeductionInfo selected) {
        // selected must be non-null, since its cid is read here.
        Intent intent = new Intent(activity, DeductionActivity.class);
        intent.putExtra("cid", selected.getCid());
        activity.startActivityForResult(intent, 1000);
    }
}
