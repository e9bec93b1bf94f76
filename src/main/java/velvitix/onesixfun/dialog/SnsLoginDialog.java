/*
 * Lets the user enter a user name and password for one of several social accounts chosen by an
 * integer code, filled in first from the app's stored settings. onCreate builds the view, and
 * initView sets the title and stored values for the code and wires four buttons. Confirm reads the
 * trimmed text and sets mSuccess before cancelling the dialog. Nothing is written to settings
 * here; the caller reads isSucesss, getName and getPassword afterwards.
 */
package velvitix.onesixfun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

public class SnsLoginDialog extends Dialog {

    private TextView textViewTitle;
    private Button buttonCancel;
    private Button buttonConfirm;
    private Button buttonX1;
    private Button buttonX2;
    private EditText editTextName;
    private EditText editTextPWord;
    private APP mApp;
    private String mName = "";
    private String mPWord = "";
    /**
     * Account code. 100, 101, 102 and 104 each pick a title and a pair of stored credentials; 103
     * only sets a title. Any other value keeps the layout's title and leaves the fields empty.
     */
    private int mSNS;
    /**
     * Stays null until confirm is pressed.
     */
    private Boolean mSuccess;
    public Context mContext;
    
    public SnsLoginDialog(Context context, int SNS, APP app) {
        super(context,R.style.dialog);
        
        this.mSNS = SNS;
        this.mApp = app;
        this.mContext = context;
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_snslogin);
        initView();
    }

    private void initView(){
        this.textViewTitle = (TextView)findViewById(R.id.snslogin_Textview_Title);
        this.editTextName = (EditText)findViewById(R.id.snslogin_EditText_UserName);
        this.editTextPWord = (EditText)findViewById(R.id.snslogin_EditText_Password);

        // Each stored value is copied only when it is non-null, so a missing setting leaves its
        // field empty.
        if(this.mSNS == 102){
            this.textViewTitle.setText("设置开心网账号");
            if(this.mApp.setting.getKaixin001UN() != null){
                this.editTextName.setText(this.mApp.setting.getKaixin001UN());
            }
            if(this.mApp.setting.getKaixin001PW() != null){
                this.editTextPWord.setText(this.mApp.setting.getKaixin001PW());
            }
        }
        if(this.mSNS == 101){
            this.textViewTitle.setText("设置人人网账号");
            if(this.mApp.setting.getRenrenUN() != null){
                this.editTextName.setText(this.mApp.setting.getRenrenUN());
            }
            if(this.mApp.setting.getRenrenPW() != null){
                this.editTextPWord.setText(this.mApp.setting.getRenrenPW());
            }
        }
        if(this.mSNS == 100){
            this.textViewTitle.setText("设置新浪微博账号");
            if(this.mApp.setting.getSinaUN() != null){
                this.editTextName.setText(this.mApp.setting.getSinaUN());
            }
            if(this.mApp.setting.getSinaPW() != null){
                this.editTextPWord.setText(this.mApp.setting.getSinaPW());
            }
        }
        if(this.mSNS == 104){
            this.textViewTitle.setText("设置街旁账号");
            if(this.mApp.setting.getJiepangUN() != null){
                this.editTextName.setText(this.mApp.setting.getJiepangUN());
            }
            if(this.mApp.setting.getJiepangPW() != null){
                this.editTextPWord.setText(this.mApp.setting.getJiepangPW());
            }
        }
        // Code 103 fills in nothing.
        if(this.mSNS == 103){
            this.textViewTitle.setText("登录GTALK账号");
        }

        this.buttonCancel = (Button)findViewById(R.id.snslogin_Button_Cancel);
        this.buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.Play(mApp, Sound.Keys.BACK);
                // Hides the keyboard through the name field before closing.
                Utility.hideSoftKeyboard(mContext, editTextName);
                dismiss();
            }
        });

        this.buttonConfirm = (Button)findViewById(R.id.snslogin_Button_Confirm);
        this.buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.Play(mApp, Sound.Keys.CLICK);
                Utility.hideSoftKeyboard(mContext, editTextName);
                // The fields are read first, because saveUserinfo decides from mName and mPWord.
                getString();
                // Code 103 accepts any input, including a half-filled form.
                if (mSNS == 103) {
                    mSuccess = true;
                }
                else {
                    // Only sets mSuccess from the entered values; nothing is stored.
                    saveUserinfo();
                }
                
                // cancel() also notifies any OnCancelListener, while the cancel button uses
                // dismiss(), so a caller can tell a confirm apart there.
                cancel();
            }
        });

        // The two x buttons clear the name field and the password field respectively.
        this.buttonX1 = (Button)findViewById(R.id.snslogin_Button_x1);
        this.buttonX1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.Play(mApp, Sound.Keys.CLICK);
                editTextName.setText("");
            }
        });

        this.buttonX2 = (Button)findViewById(R.id.snslogin_Button_x2);
        this.buttonX2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.Play(mApp, Sound.Keys.CLICK);
                editTextPWord.setText("");
            }
        });


    }

    // Succeeds when name and password are both filled in or both empty
    private void saveUserinfo(){
        // For example, name "bob" with an empty password sets false.
        if(!this.mName.equals("") && !this.mPWord.equals("") ){
            this.mSuccess = true;
        }

        else {
            if(this.mName.equals("") && this.mPWord.equals("")){
                this.mSuccess = true;
            }
            else {
                this.mSuccess = false;
            }
        }
    }
    private void getString(){
        // The text is trimmed, so input of only spaces counts as empty.
        this.mName = this.editTextName.getText().toString().trim();
        this.mPWord = this.editTextPWord.getText().toString().trim();
    }
    
    /**
     * True after confirm for code 103 or for an entry that is both filled or both empty, false for
     * a half-filled one, and null if confirm was never pressed.
     */
    public Boolean isSucesss(){
        return mSuccess;
    }
    
    public String getName(){
        return this.mName;
    }
    
    public String getPassword(){
        return this.mPWord;
    }

}
