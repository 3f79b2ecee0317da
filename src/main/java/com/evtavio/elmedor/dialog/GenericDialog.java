/*
 * Dialog fragment that reports cancel and dismiss to listeners and can show a separate AlertDialog
 * that it owns. buildAndShow creates and shows that AlertDialog and keeps a reference to it. The
 * reference is cleared when the AlertDialog dismisses itself, or when the fragment's onDismiss
 * closes it first. The fragment's own dialog calls onShowDialog when shown, and the default turns
 * off cancel on outside touch.
 */
package com.evtavio.elmedor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

public class GenericDialog extends DialogFragment {

	public interface OnDialogDismissListener {

		void onDialogDismiss(GenericDialog dialog);
	}

	public interface OnDialogCancelListener {

		void onDialogCancel(GenericDialog dialog);
	}

	OnDialogCancelListener onDialogCancelListener;
	OnDialogDismissListener onDialogDismissListener;

	Dialog alertDialog;

	public void setOnDialogDismissListener(OnDialogDismissListener listener) {
		onDialogDismissListener = listener;
	}

	public void setOnDialogCancelListener(OnDialogCancelListener listener) {
		onDialogCancelListener = listener;
	}

	/**
	 * The AlertDialog is separate from the fragment's own dialog. Its dismiss listener clears the
	 * field, so onDismiss does not dismiss it a second time.
	 */
	protected void buildAndShow(AlertDialog.Builder builder) {
		alertDialog = builder.create();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg) {
				alertDialog = null;
			}
		});
		alertDialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (onDialogCancelListener != null) {
			onDialogCancelListener.onDialogCancel(this);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Subclasses change the behavior on show by overriding onShowDialog; an override that
		// skips super keeps outside-touch cancel on.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				onShowDialog(dialog);
			}
		});

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The owned AlertDialog is closed before the fragment finishes dismissing, so it does not
		// stay on screen after the fragment.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		super.onDismiss(dialog);

		// DialogFragment (androidx 1.1+) calls onDismiss before it removes itself, so listeners
		// are told afterwards on the main thread, as the dialog's own dismiss message did.
		if (onDialogDismissListener != null) {
			// The listener is copied before posting, so a later setOnDialogDismissListener call
			// does not change which listener receives this dismiss.
			final OnDialogDismissListener listener = onDialogDismissListener;
			new Handler(Looper.getMainLooper()).post(() -> listener.onDialogDismiss(this));
		}
	}

	protected void onShowDialog(DialogInterface dialog) {
		if (dialog != null) {
			((Dialog) dialog).setCanceledOnTouchOutside(false);
		}
	}

}
