/*
 * Static helpers that build and show AlertDialogs straight away. Each dialog turns its button taps
 * into calls of the given JOS_BARLW_OnBaseAction or listener. The settings dialog wraps the
 * settings layout and wires its done button through JOS_BARLW_SettingsFragment.setupSettings. The
 * aspect ratio dialog lists JOS_BARLW_FilterHelper.aspect_ratios by index. Nothing is kept between
 * calls; every call makes a new dialog.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_SettingsFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;

/**
 * The app's dialogs. A null action only closes its dialog.
 */
public class JOS_BARLW_Dialogs {

    /**
     * The positive button shows confirmTextRes and the negative button is always the system cancel
     * text. No cancel listener is set, so onCancel runs only when the cancel button is tapped, not
     * on back or a tap outside.
     */
    public static void showConfirmDialog(Context context, final JOS_BARLW_OnBaseAction onConfirm, final JOS_BARLW_OnBaseAction onCancel, int titleRes, int messageRes, int confirmTextRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(confirmTextRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirm != null) {
                            onConfirm.onAction();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) {
                            onCancel.onAction();
                        }
                    }
                })
                .show();
    }

    /**
     * Only tells that the item is in the paid version; nothing is unlocked.
     */
    public static void showPurchaseDialog(Activity activity) {
        // A null listener on the OK button makes it simply dismiss the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.paid_version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The settings screen in a dialog; done closes it and runs onDone.
     */
    public static void showSettingsDialog(JOS_BARLW_absBaseActivity activity, final JOS_BARLW_OnBaseAction onCancel, final JOS_BARLW_OnBaseAction onDone) {
        // The view is inflated without a parent because the dialog becomes its parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.jos_barlw_fragment_settings, null);
        // create() is used instead of show() so that the done listener below can refer to this
        // dialog before the view is wired and shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (onCancel != null) {
                            onCancel.onAction();
                        }
                    }
                })
                .create();
        // The done listener must be attached before show() so the button works as soon as the
        // dialog appears.
        JOS_BARLW_SettingsFragment.setupSettings(view, activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onDone != null) {
                    onDone.onAction();
                }
            }
        });
        dialog.show();
    }

    public static void showAppInfoDialog(Activity activity) {
        // If the package lookup fails, the version stays empty and the message is still shown with
        // an empty version.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The installation lock: it cannot be cancelled, and its button closes the activity.
     */
    public static void showIllegalLockDialog(final Activity activity) {
        // Because the dialog cannot be cancelled, back and outside taps are ignored. The close
        // button, which finishes the activity, is the only way out.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.illegal_installation)
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Lists the aspect ratios by name with the current one checked; a pick goes to the listener
     * and closes the dialog.
     */
    public static void showAspectRatioSelectionDialog(Context context, int checkedIndex, final DialogInterface.OnClickListener listener) {
        // names runs parallel to aspect_ratios, so the index the listener receives selects
        // aspect_ratios[which] directly.
        String[] names = new String[JOS_BARLW_FilterHelper.aspect_ratios.length];
        for (int i = 0; i < names.length; i++) {
            // getName returns a string resource id, which is resolved here to text in the current
            // locale.
            names[i] = context.getString(JOS_BARLW_FilterHelper.aspect_ratios[i].getName());
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.aspect_ratio)
                .setSingleChoiceItems(names, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called without a null check, unlike the actions in the
                        // other dialogs, so callers must pass one. It runs before dismiss, so the
                        // dialog is still open while it works.
                        listener.onClick(dialog, which);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
