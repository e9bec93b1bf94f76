/*
 * Shows a row of up to five small user photos for a news item's GeiliUid and GeiliPhoto lists.
 * initView builds five fixed-size cells chained left to right, each holding one UserPhotoView, and
 * hides them all. setData parses the two response fields into parallel ID and photo lists, moves
 * or adds the current user at the front when isGeilied is set, then shows one cell per entry up to
 * five. The two lists are fields kept between setData calls, and the one-character branch works on
 * what a previous call left there.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.api.response.NewsReadResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.utils.Utility;

public class NewsGeiliImagesView extends RelativeLayout {
    private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5;
    private UserPhotoView userPhotoView1, userPhotoView2, userPhotoView3, userPhotoView4, userPhotoView5;
    /**
     * Parallel with userPhotolist: index i of one belongs to the same user as index i of the
     * other.
     */
    private List<Integer> userIDlist = new ArrayList<Integer>();
    private List<Integer> userPhotolist = new ArrayList<Integer>();
    private List<RelativeLayout> rlistList;
    private List<UserPhotoView> uList;
    private Activity act;
    private APP app;

    public NewsGeiliImagesView(APP app, Activity act) {
        super(app);
        this.app = app;
        this.act = act;
        initView();
    }

    private void initView() {
        rlistList = new ArrayList<RelativeLayout>();
        uList = new ArrayList<UserPhotoView>();
        //动态添加布局
        relativeLayout1 = new RelativeLayout(act);
        // Each cell is a square of 57 scaled pixels; the first has a left margin of 10 and the
        // others 4.
        LayoutParams relativeLayout1Params1 = new LayoutParams(Utility.scalePixel(act, 57), Utility.scalePixel(act, 57));
        relativeLayout1Params1.leftMargin = Utility.scalePixel(act, 10);
        relativeLayout1.setLayoutParams(relativeLayout1Params1);
        // Ids 1 to 5 let each following cell's RIGHT_OF rule name its left neighbour; changing an
        // id breaks the chain.
        relativeLayout1.setId(1);

        relativeLayout2 = new RelativeLayout(act);
        LayoutParams relativeLayout1Params2 = new LayoutParams(Utility.scalePixel(act, 57), Utility.scalePixel(act, 57));
        relativeLayout1Params2.leftMargin = Utility.scalePixel(act, 4);
        relativeLayout1Params2.addRule(RelativeLayout.RIGHT_OF, 1);
        relativeLayout2.setLayoutParams(relativeLayout1Params2);
        relativeLayout2.setId(2);

        relativeLayout3 = new RelativeLayout(act);
        LayoutParams relativeLayout1Params3 = new LayoutParams(Utility.scalePixel(act, 57), Utility.scalePixel(act, 57));
        relativeLayout1Params3.leftMargin = Utility.scalePixel(act, 4);
        relativeLayout1Params3.addRule(RelativeLayout.RIGHT_OF, 2);
        relativeLayout3.setLayoutParams(relativeLayout1Params3);
        relativeLayout3.setId(3);

        relativeLayout4 = new RelativeLayout(act);
        LayoutParams relativeLayout1Params4 = new LayoutParams(Utility.scalePixel(act, 57), Utility.scalePixel(act, 57));
        relativeLayout1Params4.leftMargin = Utility.scalePixel(act, 4);
        relativeLayout1Params4.addRule(RelativeLayout.RIGHT_OF, 3);
        relativeLayout4.setLayoutParams(relativeLayout1Params4);
        relativeLayout4.setId(4);

        relativeLayout5 = new RelativeLayout(act);
        LayoutParams relativeLayout1Params5 = new LayoutParams(Utility.scalePixel(act, 57), Utility.scalePixel(act, 57));
        relativeLayout1Params5.leftMargin = Utility.scalePixel(act, 4);
        relativeLayout1Params5.addRule(RelativeLayout.RIGHT_OF, 4);
        relativeLayout5.setLayoutParams(relativeLayout1Params5);
        relativeLayout5.setId(5);

        //动态添加UserPhotoView
        userPhotoView1 = new UserPhotoView(UserPhotoView.Size.Small, act);

        userPhotoView2 = new UserPhotoView(UserPhotoView.Size.Small, act);

        userPhotoView3 = new UserPhotoView(UserPhotoView.Size.Small, act);

        userPhotoView4 = new UserPhotoView(UserPhotoView.Size.Small, act);

        userPhotoView5 = new UserPhotoView(UserPhotoView.Size.Small, act);


        relativeLayout1.addView(userPhotoView1);
        relativeLayout2.addView(userPhotoView2);
        relativeLayout3.addView(userPhotoView3);
        relativeLayout4.addView(userPhotoView4);
        relativeLayout5.addView(userPhotoView5);

        // All cells stay hidden until setData decides how many to show.
        relativeLayout1.setVisibility(GONE);
        relativeLayout2.setVisibility(GONE);
        relativeLayout3.setVisibility(GONE);
        relativeLayout4.setVisibility(GONE);
        relativeLayout5.setVisibility(GONE);

        //添加到List
        rlistList.add(relativeLayout1);
        rlistList.add(relativeLayout2);
        rlistList.add(relativeLayout3);
        rlistList.add(relativeLayout4);
        rlistList.add(relativeLayout5);

        //添加到userPhotoView List
        uList.add(userPhotoView1);
        uList.add(userPhotoView2);
        uList.add(userPhotoView3);
        uList.add(userPhotoView4);
        uList.add(userPhotoView5);

        //添加到布局中
        addView(relativeLayout1);
        addView(relativeLayout2);
        addView(relativeLayout3);
        addView(relativeLayout4);
        addView(relativeLayout5);

    }

    public void setData(NewsReadResponse newsReadResponse, boolean isGeilied) {
        // Hiding every cell first keeps entries from an earlier, longer call from staying visible.
        relativeLayout1.setVisibility(GONE);
        relativeLayout2.setVisibility(GONE);
        relativeLayout3.setVisibility(GONE);
        relativeLayout4.setVisibility(GONE);
        relativeLayout5.setVisibility(GONE);

        // A GeiliUid of exactly one character skips parsing and falls to the branch that edits the
        // lists kept from the previous call.
        if (newsReadResponse.GeiliUid.length() != 1) {
            userIDlist = Utility.getIntID(newsReadResponse.GeiliUid);
            userPhotolist = Utility.getIntID(newsReadResponse.GeiliPhoto);
            boolean isMe = false;
            if (isGeilied) {
                // On a match the current user's entry swaps places with index 0, and index 0 takes
                // the user's own photo value; e.g. IDs [5, 9, 7] with uid 7 become [7, 9, 5].
                for (int i = 0; i < userIDlist.size(); i++) {
                    if (app.user.getUid() == userIDlist.get(i)) {
                        isMe = true;
                        //当前用户(点赞用户)放到第一位

                        int temp_userIDList = userIDlist.get(0);
                        int temp_userPhotoList = userPhotolist.get(0);

                        userIDlist.set(0, app.user.getUid());
                        userPhotolist.set(0, app.user.getPhoto());

                        userIDlist.set(i, temp_userIDList);
                        userPhotolist.set(i, temp_userPhotoList);

                    }
                }
                // If the user is not in the list they are prepended, so [5, 9] with uid 7 becomes
                // [7, 5, 9] and the list grows by one.
                if (!isMe) {
                    //当前用户放到第一位
                    userIDlist.add(0, app.user.getUid());
                    userPhotolist.add(0, app.user.getPhoto());
                }

            }
        } else {
            if (isGeilied) {
                // Here the user is appended to the retained lists, not placed at the front.
                userIDlist.add(app.user.getUid());
                userPhotolist.add(app.user.getPhoto());
            } else {
                //表示不存在自己的geili
                if (userIDlist.size() != 0) {
                    // Since get returns an Integer, remove(Object) is used, deleting the first
                    // element equal to the value at index 0, which is index 0 itself.
                    userIDlist.remove(userIDlist.get(0));
                    userPhotolist.remove(userPhotolist.get(0));
                }
            }
        }

        // At most five cells exist; with 7 entries only the first five are shown, and the rest are
        // ignored.
        if (userIDlist.size() > 5) {
            for (int i = 0; i < 5; i++) {
                rlistList.get(i).setVisibility(VISIBLE);
                uList.get(i).setValue(userIDlist.get(i), userPhotolist.get(i), 0);
            }
        } else {
            for (int i = 0; i < userIDlist.size(); i++) {
                // The loop relies on the photo list being at least as long as the ID list.
                rlistList.get(i).setVisibility(VISIBLE);
                uList.get(i).setValue(userIDlist.get(i), userPhotolist.get(i), 0);
            }
        }
    }

    /**
     * Passes recycle to each of the five photo views in turn.
     */
    public void recycle() {
        for (int i = 0; i < uList.size(); i++) {
            uList.get(i).recycle();
        }
    }
}
