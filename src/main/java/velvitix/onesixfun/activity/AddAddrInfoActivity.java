/*
 * Collects optional details for a new place (description, street address, code and phone) and
 * hands them back to the screen that started it. Confirm returns the trimmed values in the result
 * extras with RESULT_OK; cancel just finishes.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import velvitix.onesixfun.view.TopBarView;

public class AddAddrInfoActivity extends BaseActivity {

	private Button buttonComfim;
	private Button buttonCancel;
	private EditText editTextDesc;
	private EditText editTextAddr;
	private EditText editTextCode;
	private EditText editTextPhone;
	private RelativeLayout topBarlayout;
	private TopBarView topBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_addaddrtext);
		initView();
	}

	private void initView() {
		editTextDesc = (EditText) findViewById(R.id.editText_description);
		editTextAddr = (EditText) findViewById(R.id.addr_edittext_addr);
		editTextCode = (EditText) findViewById(R.id.addr_edittext_zipcode);
		editTextPhone = (EditText) findViewById(R.id.addr_edittext_phone);
		buttonComfim = (Button) findViewById(R.id.comfirm_button);
		buttonComfim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keys desc, addr, code and phone must match the ones AddAddrActivity reads
				// for request code 13; an empty field goes back as an empty string.
				Bundle bundle = new Bundle();
				bundle.putString("desc", editTextDesc.getText().toString()
						.trim());
				bundle.putString("addr", editTextAddr.getText().toString()
						.trim());
				bundle.putString("code", editTextCode.getText().toString()
						.trim());
				bundle.putString("phone", editTextPhone.getText().toString()
						.trim());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		buttonCancel = (Button) findViewById(R.id.cancel_button);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult returns a canceled result, so the caller keeps any
				// details it already had.
				finish();

			}
		});
		topBarlayout = (RelativeLayout) findViewById(R.id.layout_topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setTitle("地点信息");
		topBarlayout.addView(topBarView);
	}
}
