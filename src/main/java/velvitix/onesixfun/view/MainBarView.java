/*
 * Drives the main bar. It inflates the bar layout, embeds a CheckInButtonView inside the check-in
 * container, and wires four entry views to start other activities for a result. The stamina and
 * recharge calls are forwarded to that check-in view. The level text, the four count badges and
 * the progress bar are looked up in the inflated content on the first call to each setter and
 * cached in fields. refreshUserGuid shows a guide dialog for the first pending guide step, and
 * cancelling that dialog can make the entry views visible.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.HallActivity;
import velvitix.onesixfun.activity.ItemActivity;
import velvitix.onesixfun.activity.PropertyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UpdateActivity;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.User;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.UserGuidDialog;

public class MainBarView extends BaseView {

    private CheckInButtonView checkView;
    private Button communityRedboll, itemRedboll, propertyRedboll, shopRedboll;
    private TextView level;
    private ProgressBar progresssBar;
    private TextView proBarText;
    private RelativeLayout checkinLayout;
    private View content, property, item, community, mUpdate;
    private LayoutInflater inflater;
    private APP mApp;
    private Activity mActivity;

    /**
     * Order matters here: content must be inflated and checkView created before initView, because
     * initView searches content and adds checkView's view into the check-in container.
     */
    public MainBarView(APP app, Activity activity, User.UpdateStamina updateStamina) {
        super(app);
        inflater = LayoutInflater.from(activity);
        mApp = app;
        content = inflater.inflate(R.layout.view_mainbar, null);

        checkView = new CheckInButtonView(App, activity, updateStamina);
        mActivity = activity;
        initView();
    }

    public void refreshStamina() {
        checkView.refreshStamina();
    }

    public void setRecharge(int rech) {
        checkView.setRecharge(rech);
    }

    public void setStaminaNum(int staminanum) {
        checkView.setStaminaNum(staminanum);
    }

    public void setLevel(int level) {
        // The level text view is resolved once, on first use, and reused afterwards.
        if (this.level == null)
            this.level = (TextView) content.findViewById(R.id.level);
        this.level.setText(String.valueOf(level));
    }

    /**
     * This badge and the three setters below all follow one rule: a count above zero shows the
     * badge with that number, and zero or any negative count hides it with GONE. For example, 3
     * shows "3" and -1 hides the badge.
     */
    public void setpropertyRedboll(int msg) {
        if (propertyRedboll == null)
            propertyRedboll = (Button) content
                    .findViewById(R.id.button_MsgProper);
        if (msg > 0) {
            propertyRedboll.setVisibility(View.VISIBLE);
            propertyRedboll.setText(String.valueOf(msg));
        } else
            propertyRedboll.setVisibility(View.GONE);
    }

    public void setItemRedboll(int msg) {
        if (itemRedboll == null)
            itemRedboll = (Button) content.findViewById(R.id.button_MsgItem);
        if (msg > 0) {
            itemRedboll.setVisibility(View.VISIBLE);
            itemRedboll.setText(String.valueOf(msg));
        } else
            itemRedboll.setVisibility(View.GONE);
    }

    public void setUpdateRedboll(int msg) {
        if (shopRedboll == null)
            shopRedboll = (Button) content.findViewById(R.id.button_MsgShop);
        if (msg > 0) {
            shopRedboll.setVisibility(View.VISIBLE);
            shopRedboll.setText(String.valueOf(msg));
        } else
            shopRedboll.setVisibility(View.GONE);
    }

    public void setCommunityRedboll(int msg) {
        if (communityRedboll == null)
            communityRedboll = (Button) content
                    .findViewById(R.id.button_Msgcomty);
        if (msg > 0) {
            communityRedboll.setVisibility(View.VISIBLE);
            communityRedboll.setText(String.valueOf(msg));
        } else
            communityRedboll.setVisibility(View.GONE);
    }

    /**
     * The label reads getProgress() rather than Point, so it shows the value the ProgressBar
     * actually kept, which Android clamps to 0..MaxPoint. For example, MaxPoint 100 with Point 150
     * shows "100/100".
     */
    public void setPaProgressBar(int MaxPoint, int Point) {
        if (progresssBar == null)
            progresssBar = (ProgressBar) content
                    .findViewById(R.id.UserLevel_Progress);
        if (proBarText == null)
            proBarText = (TextView) content.findViewById(R.id.textView_Progress);

        progresssBar.setMax(MaxPoint);
        progresssBar.setProgress(Point);
        proBarText.setText(String.valueOf(progresssBar.getProgress()) + "/"
                + String.valueOf(MaxPoint));
    }

    @Override
    public View getView() {
        return content;
    }

    @Override
    public void initView() {
        property = content.findViewById(R.id.property);
        property.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.Play(App,Sound.Keys.CLICK);
                Intent mIntent = new Intent();
                mIntent.setClass(mActivity, PropertyActivity.class);
                mActivity.startActivityForResult(mIntent, 26);
            }
        });
        item = content.findViewById(R.id.item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.Play(App,Sound.Keys.CLICK);
                // When getUserGuid reports the GOTO_ITEM step, that step is set to 1 before
                // navigating.
                if(App.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_ITEM))
                    App.userguid.setUserGuid(UserGuid.UserGuidStep.GOTO_ITEM, 1);
                Intent intent = new Intent();
                intent.setClass(mActivity, ItemActivity.class);
                mActivity.startActivityForResult(intent, 10);
            }
        });
        mUpdate = content.findViewById(R.id.update);
        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.Play(App,Sound.Keys.CLICK);
                // The same pattern applies to the GOTO_ACTIVITY step before opening the update
                // activity.
                if(App.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_ACTIVITY))
                    App.userguid.setUserGuid(UserGuid.UserGuidStep.GOTO_ACTIVITY, 1);
                Intent intent = new Intent();
                intent.setClass(mActivity, UpdateActivity.class);
                mActivity.startActivityForResult(intent, 26);
            }
        });
        community = content.findViewById(R.id.hall);
        community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.Play(App,Sound.Keys.CLICK);
                Intent intent = new Intent();
                intent.setClass(mActivity, HallActivity.class);
                mActivity.startActivityForResult(intent, 21);
            }
        });
        checkinLayout = (RelativeLayout) content
                .findViewById(R.id.button_checkinup);
        // This attaches the view of the check-in component built in the constructor, so the
        // check-in UI lives inside this bar's layout.
        checkinLayout.addView(checkView.getView());
    }
    
    /**
     * Checks the steps in a fixed order (check-in, buy property, go to item, go to activity),
     * shows a dialog for the first one reported, and returns its position 0 to 3. It returns -1
     * when none is reported. For example, if GOTO_CHECKIN is false and BUY_PROPERTY is true, it
     * shows BUY_PROPERTY, returns 1 and never queries the last two steps.
     */
    public int refreshUserGuid(){
        int i = -1;
        if(mApp.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN)){
            showUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN);
            i = 0;
        }else if(mApp.userguid.getUserGuid(UserGuid.UserGuidStep.BUY_PROPERTY)){
            showUserGuid(UserGuid.UserGuidStep.BUY_PROPERTY);
            i = 1;
        }else if(mApp.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_ITEM)){
            showUserGuid(UserGuid.UserGuidStep.GOTO_ITEM);
            i = 2;
        }else if(mApp.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_ACTIVITY)){
            showUserGuid(UserGuid.UserGuidStep.GOTO_ACTIVITY);
            i = 3;
        }
        return i;
    }
    
    private void showUserGuid(UserGuid.UserGuidStep step){
        final UserGuidDialog mDialog = new UserGuidDialog(mActivity, mApp);
        mDialog.showUserGuid(step);
        // Only a cancel in which the dialog reports getRemember() true makes all four entry views
        // visible. Any other cancel leaves their visibility unchanged.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mDialog.getRemember()){
                    property.setVisibility(View.VISIBLE);
                    item.setVisibility(View.VISIBLE);
                    mUpdate.setVisibility(View.VISIBLE);
                    community.setVisibility(View.VISIBLE);
                }                
            }
        });        
    }

}
