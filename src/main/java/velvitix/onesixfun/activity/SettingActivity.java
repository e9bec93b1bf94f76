/*
 * Settings screen for the sound switch, two background choices, social sync, the user guide,
 * feedback mail, an about page and logout. The sound row and its button both flip the same stored
 * flag and then redraw the button image through refurbishSButton. Background labels are read from
 * stored ids in setThemeTextview, which runs at creation and again on each onResume, so the labels
 * update after the background screens close. Logout asks for confirmation, then returns result
 * 1006 to the caller and closes.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.view.OrangeBarView;
import velvitix.onesixfun.view.TopBarView;

public class SettingActivity extends BaseActivity{
	
	private RelativeLayout topBar;
	private TopBarView topBarView;
	
	private RelativeLayout onrangeBar1;
	private RelativeLayout onrangeBar2;
	
	private View sound;
	private View proprety;
	private View main;
	private View sys;
	private View newuser;
	private View feedback;
	private View us;
	private View logout;
	private TextView textViewP;
	private TextView textViewM;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting);
		initView();
		setThemeTextview();
	}

	private void initView() 
	{
		topBar = (RelativeLayout)findViewById(R.id.setting_topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setTitle("设置");
		topBar.addView(topBarView);

		textViewP = (TextView)findViewById(R.id.setting_text_p);
		textViewM = (TextView)findViewById(R.id.setting_text_main);
		
		onrangeBar1 = (RelativeLayout)findViewById(R.id.setting_onrangebar1);
		OrangeBarView onrangeBarView = new OrangeBarView(App, this);
		onrangeBarView.setTitle("游戏设置");
		onrangeBarView.setIcon(R.drawable.tagline_setting);
		onrangeBar1.addView(onrangeBarView.getView());
		
		onrangeBar2 = (RelativeLayout)findViewById(R.id.setting_onrangebar2);
		OrangeBarView onrangeBarView2 = new OrangeBarView(App, this);
		onrangeBarView2.setTitle("其他");
		onrangeBarView2.setIcon(R.drawable.tagline_info);
		onrangeBar2.addView(onrangeBarView2.getView());
		
		sound = findViewById(R.id.setting_layout_sound);
		// Tapping either the whole row or the button itself toggles the sound flag; both handlers
		// hold the same logic.
		sound.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(App.setting.getSound())
				{
					App.setting.setSound(false);
				}
				else
				{
					App.setting.setSound(true);
				}
				refurbishSButton();
			}
		});
		
		// sound_button must be assigned before refurbishSButton runs, because that method sets the
		// button's background.
		sound_button = (Button)findViewById(R.id.setting_button_sound);
		refurbishSButton();
		sound_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(App.setting.getSound())
				{
					App.setting.setSound(false);
				}
				else
				{
					App.setting.setSound(true);
				}
				refurbishSButton();
			}
		});
	
		proprety = findViewById(R.id.setting_layout_p);
		proprety.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Sound.Play(App, Sound.Keys.CLICK);
	    		Intent intent = new Intent();
				intent.setClass(SettingActivity.this, PropertyBGActivity.class);
				// No result handling exists for codes 19 and 18; the label refresh instead comes
				// from onResume when this screen returns to the front.
				startActivityForResult(intent, 19);
			}
		});
		
		main = findViewById(R.id.setting_layout_main);
		main.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, MainBGActivity.class);
				startActivityForResult(intent, 18);
			}
		});
		
		sys = findViewById(R.id.setting_layout_sys);
		sys.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Sound.Play(App, Sound.Keys.CLICK);
	    		Intent intent = new Intent();
				intent.setClass(SettingActivity.this, SnsSyncActivity.class);
				startActivity(intent);
			}
		});
		
		newuser = findViewById(R.id.setting_layout_newuser);
		newuser.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// onCancel fires when the confirm dialog closes; only a confirmed choice
				// (getSuccess) stores the user-guide step with -3 and closes settings.
				final ConfirmDialog mDialog = new ConfirmDialog(SettingActivity.this, App);
				mDialog.showMessage("提示", "是否开启用户引导?");
				mDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						if(mDialog.getSuccess()){
							App.userguid.setUserGuid(UserGuid.UserGuidStep.SHOW_USERGUID, -3);
							finish();
						}
					}
				});
			}
		});
		
		feedback = findViewById(R.id.setting_layout_interface);
		feedback.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Sound.Play(App, Sound.Keys.CLICK);
	    		Uri uri = Uri.parse("mailto:feedback@mail.example");  
	    		// ACTION_SENDTO with a mailto URI hands the feedback to whatever mail app is
	    		// installed.
	    		Intent it = new Intent(Intent.ACTION_SENDTO, uri);      
	    		startActivity(it); 
			}
		});
		
		us = findViewById(R.id.setting_layout_us);
		us.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		logout = findViewById(R.id.setting_layout_trueoff);
		logout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final ConfirmDialog  quitDialog=new ConfirmDialog(SettingActivity.this, App);
				quitDialog.showMessage("提示", "您确定要注销16fun吗");
				quitDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() 
				{	
					public void onCancel(DialogInterface dialog) 
					{
						if(quitDialog.getSuccess()){
							// A confirmed logout reports 1006 as the result code to the activity
							// that opened settings before closing.
							setResult(1006);
							finish();
						}
					}
				});
			}
		});
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Android calls onResume after onCreate too, so the labels are set twice on first display.
		setThemeTextview();
	};
	private Button sound_button;
	
	/**
	 * Each stored background id is compared with one fixed id string; a match shows its named
	 * label and any other value shows the default label.
	 */
	private void setThemeTextview()
	{
		
		String PName;
		
		if(App.setting.getPropertyBG().equals("60010"))
		{
			PName = "城堡背景";
		}
		else
		{
			PName = "默认背景";
		}
		
		String MName;
		
		if(App.setting.getMainBG().equals("60011"))
		{
			MName = "北极激光背景";
		}
		else
		{
			MName = "默认背景";
		}
		
		textViewP.setText(PName);
		textViewM.setText(MName);
	}
	
	/**
	 * The image reflects the stored sound flag, so this runs at setup and after every toggle.
	 */
	private void refurbishSButton(){
		if(App.setting.getSound()){
			sound_button.setBackgroundResource(R.drawable.setting_turnon);
		}else{
			sound_button.setBackgroundResource(R.drawable.setting_turnoff);
		}
		
	}
}
