/*
 * Lists attachment sources in a row-based list and passes each chosen source to the backend
 * through clickSourceAndRefresh, except the photo source, which opens the gallery picker. If a
 * gallery image is already pending at setup, the photo source is replayed once. Tapping an
 * attached item offers Remove or Cancel, and Remove sends the delete source.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.LinearListView;

public class AttachFileDialog extends AdvancedDialog {

	@Override
	protected void onInitView(View view) {
		super.onInitView(view);
		LinearListView linearListView = (LinearListView) contentView.findViewById(R.id.linearListView);
		linearListView.setRowLayoutId(R.layout.dialog_attachfile_row);
		if (ElmeDorApp.getInstance().hasPendingGalleryImage()) {
			// Deferred with post so the photo click runs after onInitView returns, not in the
			// middle of it.
			contentView.post(new Runnable() {
				public void run() {
					clickSourceAndRefresh(nativeHandle, "photo");
				}
			});
		}
	}

	@Override
	public void onItemClick(LinearListView linearListView) {
		super.onItemClick(linearListView);

		final CharSequence[] items = { ElmeDorApp.getInstance().translate ("TXTCLI_Remove"), ElmeDorApp.getInstance().translate ("TXTCLI_Cancel")};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Index 0 is the Remove entry of items; Cancel at index 1 sends nothing.
				if (item == 0) { // remove
					clickSourceAndRefresh(nativeHandle, "delete");
				}
			}
		});
		buildAndShow(builder);
	}

	@Override
	public void onClick(View v) {
		// Only the tag photo goes to the gallery picker; any other tag is passed on as the source
		// name, so the else branch needs a non-null tag.
		if (v.getTag() != null && v.getTag().toString().equals ("photo")) {
			ElmeDorApp.getInstance().pickImageFromGallery();
		} else {
			clickSourceAndRefresh(nativeHandle, v.getTag().toString());
		}
	}

	
	/**
	 * Reports photo support as off for this dialog.
	 */
	protected boolean isPhotoEnabled() {
		return false;
	}
}
