/*
 * Moves calls from native code onto this Handler's thread. Each _post method wraps its ids in a
 * MessagePayload under a fixed what code, and handleMessage unpacks it and calls the matching
 * native process method. Code 10 instead carries an error string that shows a single AlertDialog
 * on the current activity. The constructor stores itself as the static instance and creates the
 * native facade, so getInstance returns null until one handler is built.
 */
package com.evtavio.elmedor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class EngineHandler extends Handler {

	/**
	 * The most recently constructed handler, or null before any exists.
	 */
	static EngineHandler instance;
	/**
	 * The error dialog on screen, or null. While it is non-null, further errors are dropped.
	 */
	Dialog dialog;
	
	/**
	 * Holds up to two ids plus one int or boolean, and unused fields keep their default zero or
	 * false.
	 */
	static class MessagePayload {
		long primaryId;
		int intValue;
		boolean boolValue;
		long secondaryId;
		
		MessagePayload(long primaryId) {
			this.primaryId=primaryId;
		}
		
		MessagePayload(long primaryId,long secondaryId) {
			this.primaryId=primaryId;
			this.secondaryId=secondaryId;
		}

		MessagePayload(long primaryId,long secondaryId, int intValue) {
			this.primaryId=primaryId;
			this.secondaryId=secondaryId;
			this.intValue=intValue;
		}

		MessagePayload(long primaryId,long secondaryId,boolean boolValue) {
			this.primaryId=primaryId;
			this.secondaryId=secondaryId;
			this.boolValue=boolValue;
		}
	}
	
	EngineHandler() {
		instance=this;
		createCPPFacade();
	}
	
	public static EngineHandler getInstance() {
		return instance;
	}
	
	private native long createCPPFacade();
	
	private void _postCommMessage(long commId) {
		sendMessage(obtainMessage(1,new MessagePayload(commId)));
	}

	private void _postCommTableMessage(long commId,long tableId) {
		sendMessage(obtainMessage(2,new MessagePayload(commId,tableId)));
	}

	private void _postTimerMessage(long timerId,long delayMillis) {
		// Only the timer message is delayed. The other posts are queued at once and handled in
		// posting order.
		sendMessageDelayed(obtainMessage(3,new MessagePayload(timerId)),delayMillis);
	}
	
	private void _postSimpleSignalMessage(long signalId) {
		sendMessage(obtainMessage(4,new MessagePayload(signalId)));
	}

	private void _postTableSignalMessage(long signalId,long tableId,int param1) {
		sendMessage(obtainMessage(5,new MessagePayload(signalId,tableId,param1)));
	}

	private void _postDialogSignalMessage(long signalId,long dialogInfoId,int param1) {
		sendMessage(obtainMessage(6,new MessagePayload(signalId,dialogInfoId,param1)));
	}

	private void _postTimerSignalMessage(long signalId,long param1) {
		sendMessage(obtainMessage(7,new MessagePayload(signalId,param1)));
	}

	private void _postMenuSignalMessage(long signalId,long menuId) {
		sendMessage(obtainMessage(8,new MessagePayload(signalId,menuId)));
	}

	private void _postStartDialogMessage(long dialogId,long dialogInfoId,boolean offline) {
		sendMessage(obtainMessage(9,new MessagePayload(dialogId,dialogInfoId,offline)));
	}
	
	private void _postShowError(String error) {
		// The string is put in obj directly rather than in a payload, which is why handleMessage
		// checks code 10 before casting.
		sendMessage(obtainMessage(10,error));
	}
	
	public void showErrorDialog(final String error) {
		ElmeDorActivity activity=ElmeDorApp.getInstance().getCurrentActivity();
		// With no current activity, or a dialog already showing, the error is not shown and not
		// queued.
		if(activity!=null&&dialog==null) {
			AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			builder.setMessage(error);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EngineHandler.this.dialog.dismiss();
					EngineHandler.this.dialog=null;
				}
			});
			dialog=builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					// Clears the field only if the dismissed dialog is still the current one, so a
					// newer dialog reference is not lost.
					if(EngineHandler.this.dialog==d)
						EngineHandler.this.dialog=null;
				}
			});
			dialog.show();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int what=msg.what;
		Object obj=msg.obj;
		if(what==10)
			showErrorDialog((String)obj);
		else {
			// Every code other than 10 must carry a MessagePayload. Codes without a case fall
			// through the switch and do nothing.
			MessagePayload sdh=(MessagePayload)obj;
			switch (what) {
			case 1:
				processCommMessage(sdh.primaryId);
				break;
			case 2:
				processCommTableMessage(sdh.primaryId,sdh.secondaryId);
				break;
			case 3:
				processTimerMessage(sdh.primaryId);
				break;
			case 4:
				processSimpleSignalMessage(sdh.primaryId);
				break;
			case 5:
				processTableSignalMessage(sdh.primaryId,sdh.secondaryId,sdh.intValue);
				break;
			case 6:
				processDialogSignalMessage(sdh.primaryId,sdh.secondaryId,sdh.intValue);
				break;			
			case 7:
				processTimerSignalMessage(sdh.primaryId,sdh.secondaryId);
				break;
			case 8:
				processMenuSignalMessage(sdh.primaryId,sdh.secondaryId);
				break;
			case 9:
				processStartDialogMessage(sdh.primaryId,sdh.secondaryId,sdh.boolValue);
				break;
			}
		}
	}
	
	private native void processCommMessage(long commId);
	private native void processCommTableMessage(long commId,long tableId);
	private native void processTimerMessage(long timerId);
	private native void processSimpleSignalMessage(long signalId);
	private native void processTableSignalMessage(long signalId,long tableId,int param1);
	private native void processDialogSignalMessage(long signalId,long dialogInfoId,int param1);
	private native void processTimerSignalMessage(long signalId,long param1);
	private native void processMenuSignalMessage(long signalId,long menuId);
	private native void processStartDialogMessage(long dialogId,long dialogInfoId,boolean offline);
	
}
