/*
 * Collects a short message typed by the user. The send button marks the message as sent and
 * cancels the dialog, so after it closes a caller can tell a send from a plain cancel with
 * isSentMSG and read the text with getString.
 */
package velvitix.onesixfun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import velvitix.onesixfun.activity.R;

public class WriteWeiboDialog extends Dialog {
	private View buttonSend;
	private EditText editTextMsg;
	private boolean isSentMSG = false;
	public WriteWeiboDialog(Context context) {
		super(context , R.style.dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_wirteweibo);
		initView();
	}
	
	private void initView(){
		buttonSend = findViewById(R.id.userdetails_button_weibo);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back press also cancels, so only this flag separates sending from dismissing.
				isSentMSG = true;
				cancel();
			}
		});
		editTextMsg = (EditText)findViewById(R.id.userdetails_editText_weibo);
	}
	
	public String getString(){
		// Whitespace-only input yields an empty string; editTextMsg is only set once onCreate has
		// run.
		return editTextMsg.getText().toString().trim();
	}
	
	public Boolean isSentMSG(){
		return isSentMSG;
	}
}
