/*
 * Top bar of the main screen, holding the user's nickname and a settings button. Tapping settings
 * opens SettingActivity for a result with request code 7, so the result returns to the owning
 * MainActivity, and tapping the nickname opens ZoneActivity.
 */
package velvitix.onesixfun.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.SettingActivity;
import velvitix.onesixfun.activity.ZoneActivity;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;

public class MainTopBarView extends BaseView {

    private final LayoutInflater mInflater;
    private View mContent;
    private Button mSetting;
    private TextView mNickName;
    private final MainActivity mActivity;

    public MainTopBarView(APP app, MainActivity activity) {
        super(app);
        // The inflater is built from the application object, not the activity.
        mInflater = LayoutInflater.from(app);
        mActivity = activity;
        initView();
    }

    @Override
    public View getView() {
        return mContent;
    }

    @Override
    public void initView() {
        mContent = mInflater.inflate(R.layout.view_maintopbar, null);
        // The layout must define the framework ids android.R.id.title and android.R.id.button1, or
        // these lookups return null.
        mNickName = (TextView) mContent.findViewById(android.R.id.title);

        mSetting = (Button) mContent.findViewById(android.R.id.button1);
        mSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.Play(App, Sound.Keys.CLICK);
                Intent intent = new Intent();
                intent.setClass(App, SettingActivity.class);
                // MainActivity must recognise request code 7 when it handles the settings result.
                mActivity.startActivityForResult(intent, 7);
            }
        });
        mNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.Play(App, Sound.Keys.CLICK);
                Intent intent = new Intent();
                intent.setClass(mActivity, ZoneActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    public void setNickName(String nickName) {
        mNickName.setText(nickName);
    }
}
