/*
 * Base fragment for screens hosted by JOS_BARLW_MainActivity. On attach it checks the host type
 * and registers itself for back presses, so the most recently attached fragment gets them. By
 * default it does not claim the press: isActive returns needToHandleBackPressed, which is false,
 * and the pre-step and doBack are empty, so subclasses override them to handle back. It also
 * manages one progress dialog at a time and offers toast and keyboard helpers.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_MainActivity;

public abstract class JOS_BARLW_absBaseManagingFragment extends Fragment  implements JOS_BARLW_OnBackPressedListener {

    /**
     * Holds at most one dialog; null when none is shown.
     */
    private ProgressDialog mProgressDialog;
    protected JOS_BARLW_MainActivity activity;

    public void showProgress(String message) {
        // Dismisses any earlier dialog first so none is left on screen.
        hideProgress();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(message);
        // The back key cannot dismiss it; only hideProgress does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Cleared even when already hidden, so a repeated hideProgress does nothing.
            mProgressDialog = null;
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof JOS_BARLW_MainActivity) {
            activity = (JOS_BARLW_MainActivity) context;
            // Overwrites any earlier listener, so the last attached fragment wins.
            activity.setBackButton(this);
        } else {
            throw new RuntimeException(context.toString()
                    + "Must be Base Activity");
        }
    }
    public void showFragment(Fragment fragment, boolean needAddToBackStack) {
        activity.showFragment(fragment, needAddToBackStack);
    }

    /**
     * The default false makes isActive false, so the activity takes its own back path.
     */
    protected boolean needToHandleBackPressed() {
        return false;
    }

    @Override
    public void preBackPressedAction() {
    }

    protected boolean needToClearTitle() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    protected boolean needToRemoveAllViewsOnDestroy() {
        return true;
    }

    public void hideKeyboard(View focus) {
        // getActivity is null once detached, and focus must be attached to a window to supply a
        // token.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void promptValidationMessage(Context context, int messageID) {
        Toast.makeText(context, messageID, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the same toast, then prints the throwable to standard output.
     */
    public static void promptValidationMessage(Context context, int messageID, Throwable connectErrorType) {
        promptValidationMessage(context, messageID);
        System.out.println("Connect error " + connectErrorType.toString());
    }

    /**
     * activity is set only in onAttach, so this needs an attached fragment.
     */
    protected void setTitle(Integer titleResourceId) {
        activity.setTitle(titleResourceId);
    }

    @Override
    public boolean isActive() {
        return needToHandleBackPressed();
    }

    @Override
    public void doBack() {
    }
}
