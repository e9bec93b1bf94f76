/*
 * Shows one news item passed in through the launching intent under the "news" extra, loads its
 * full record and first page of comments through NewsService on background jobs, and lets the user
 * mark it "geili", post a comment or reply to a listed comment. readNews must succeed before
 * setListener wires the buttons, because the geili counter and the comment list are built from the
 * loaded newsReadResponse. Comment views go into layoutHuifu with a LoadingView kept as its last
 * child, and paging sends theLastCommentID as the cursor for the next readNews call. photoList
 * gathers every comment view so recycle can release them when the back button closes the screen.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.News;
import velvitix.onesixfun.api.response.NewsReadResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.service.NewsService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.CommentItemView;
import velvitix.onesixfun.view.LoadingView;
import velvitix.onesixfun.view.NewsGeiliImagesView;
import velvitix.onesixfun.view.TopBarView;
import velvitix.onesixfun.view.UserPhotoView;

public class NewsDetailsActivity extends BaseActivity {
    private TopBarView topBarView;
    private RelativeLayout layoutTopBar;
    private LinearLayout layoutHuifu;
    private RelativeLayout newsLoadingLayout;
    private RelativeLayout photoRelativeLayout;
    private RelativeLayout geiliPhotoLayout;
    private TextView dataTextView;
    private TextView newsTitleTextView;
    private TextView nameTextView;
    private TextView contentTextView;
    private TextView geiliTextView;
    private Button geiliButton;
    private TextView huifuTextView;
    private Button huifuButton;
    private RelativeLayout news_commentRelativeLayout;
    private Button news_button_close;
    private EditText newsCommentEditText;
    private TextView news_count;
    private Button comment_sent_button;

    /**
     * Replaced by each successful readNews or refreshNews; initGeiliView and showComment read its
     * Geili and Comments, so they only run from the readNews success path.
     */
    private NewsReadResponse newsReadResponse = new NewsReadResponse();
    private News news;
    /**
     * Cursor sent to readNews when loading more comments; the first page is always requested with
     * 0 instead.
     */
    private int commentID = 0;
    /**
     * Id of the last comment appended to the list, or -1 while none has been shown;
     * showMoreComment copies it into commentID before each request.
     */
    private int theLastCommentID = -1;
    private LoadingView loadingView;
    private List<CommentItemView> photoList = new ArrayList<CommentItemView>();
    private UserPhotoView userPhotoView;
    private NewsGeiliImagesView newsGeiliImagesView;
    /**
     * Chooses between replyNews and huifuNews when the send button is tapped; relpyToName and
     * relpyToId hold the target set by a comment's reply button.
     */
    private boolean isReply = false;
    private String relpyToName = "";
    private int relpyToId = 0;
    private RelativeLayout bottomLayout;
    // 当前显示回复按钮的评论ID，0表示没有
    private int mCurrentID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_newsdetail);

        // Precondition: the activity must be started with a Serializable "news" extra; this object
        // is later overwritten field by field with the server's data.
        news = (News) getIntent().getExtras().getSerializable("news");
        initView();
    }

    public void initView() {
        layoutTopBar = (RelativeLayout) findViewById(R.id.newsdetail_topbar);
        photoRelativeLayout = (RelativeLayout) findViewById(R.id.newsdetail_userphoto);
        // The photo view is built in code and placed inside the layout's placeholder, the same way
        // as the top bar and the geili images view below.
        userPhotoView = new UserPhotoView(UserPhotoView.Size.Large, this);
        photoRelativeLayout.addView(userPhotoView);
        topBarView = new TopBarView(this);
        topBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.Play(App, Sound.Keys.BACK);
                recycle();
                NewsDetailsActivity.this.finish();
            }
        });
        topBarView.setTitle("新闻署");
        layoutTopBar.addView(topBarView);
        layoutHuifu = (LinearLayout) findViewById(R.id.newsdetail_listview);
        dataTextView = (TextView) findViewById(R.id.newsdetail_date);
        newsTitleTextView = (TextView) findViewById(R.id.newsdetail_title);
        nameTextView = (TextView) findViewById(R.id.newsdetail_name);
        contentTextView = (TextView) findViewById(R.id.newsdetail_content);
        geiliTextView = (TextView) findViewById(R.id.newsdetail_geilitextview);
        geiliPhotoLayout = (RelativeLayout) findViewById(R.id.newsdetail_geiliphoto2);
        newsGeiliImagesView = new NewsGeiliImagesView(App, this);
        geiliPhotoLayout.addView(newsGeiliImagesView);
        geiliButton = (Button) findViewById(R.id.newsdetail_geili);

        huifuTextView = (TextView) findViewById(R.id.newsdetail_huifutextview);
        loadingView = new LoadingView(this);

        news_commentRelativeLayout = (RelativeLayout) findViewById(R.id.newsdetail_commentRelativeLayout);
        news_button_close = (Button) findViewById(R.id.newsdetail_button_close);
        newsCommentEditText = (EditText) findViewById(android.R.id.edit);
        // watcher is a field initializer, so it already exists when onCreate runs and can be
        // attached here.
        newsCommentEditText.addTextChangedListener(watcher);
        news_count = (TextView) findViewById(R.id.newsdetail_count);
        huifuButton = (Button) findViewById(R.id.newsdetail_button);
        comment_sent_button = (Button) findViewById(R.id.newsdetail_sent_button);

        bottomLayout = (RelativeLayout) findViewById(R.id.newsdetail_bottomlayout);
        newsLoadingLayout = (RelativeLayout) findViewById(R.id.newsdetail_loading);

        // Runs last because its callbacks touch the views found above, such as the loading layout
        // and the text views.
        readNews(news);
    }

    /**
     * Fills the header from news, which readNews has already refreshed from the response.
     */
    private void setData() {
        userPhotoView.setValue(news.UserId, news.Photo, 0);
        SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Both sides are whole minutes since the epoch, so the difference is the item's age; for a
        // news created 90 minutes ago oddMinutes is 90, and if CreateTime does not parse it stays
        // 0.
        int minutes = (int) (Calendar.getInstance().getTimeInMillis() / 60000);
        int oddMinutes = 0;
        try {
            oddMinutes = minutes - (int) (mFormate.parse(news.CreateTime).getTime() / 60000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dataTextView.setText(Utility.getDateFormatString(oddMinutes));
        newsTitleTextView.setText(news.Title);
        nameTextView.setText(news.UserName);
        contentTextView.setText(news.News);
        // Both branches set the same text; only the background differs, red when news.iGeili is
        // set and orange otherwise.
        if (news.iGeili) {
            geiliButton.setText("给力");
            geiliButton.setBackgroundResource(R.drawable.button_red);
        } else {
            geiliButton.setText("给力");
            geiliButton.setBackgroundResource(R.drawable.button_orange);
        }
        huifuTextView.setText(news.Comment + "个人回复了这条消息");
    }

    /**
     * Shows the loading layout, fetches the news with cursor 0 off the main thread, then copies
     * the result into the shared news object and builds the page; on error only a toast is shown
     * and no listeners are attached.
     */
    public void readNews(News news) {
        AsyncJob<NewsReadResponse> newsJob = new AsyncJob<NewsReadResponse>(true) {
            @Override
            public void onError(NewsReadResponse data) {
                newsLoadingLayout.setVisibility(View.GONE);
                Toast.makeText(NewsDetailsActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(NewsReadResponse data) {
                newsLoadingLayout.setVisibility(View.GONE);
                newsReadResponse = data;
                // Copying into the shared object lets setData, initGeiliView and the comment
                // counter read fresh values instead of what the intent carried.
                NewsDetailsActivity.this.news.UserId = data.UserId;
                NewsDetailsActivity.this.news.Photo = data.Photo;
                NewsDetailsActivity.this.news.CreateTime = data.CreateTime;
                NewsDetailsActivity.this.news.Title = data.Title;
                NewsDetailsActivity.this.news.UserName = data.UserName;
                NewsDetailsActivity.this.news.News = data.News;
                NewsDetailsActivity.this.news.iGeili = data.iGeili;
                NewsDetailsActivity.this.news.Comment = data.Comment;

                setData();
                // Must follow the assignment to newsReadResponse, since it builds the geili view
                // and comment list from that response.
                setListener();
            }

            @Override
            public void preExecute() {
                newsLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public NewsReadResponse start() {
                return new NewsService(App).readNews(NewsDetailsActivity.this.news.NewsId, 0);
            }

        };
        startAsyncJob(newsJob);
    }

    /**
     * Re-reads the news after a successful geili without any loading indicator; it only replaces
     * newsReadResponse and lets showGeiliView flip the counter, leaving the news fields untouched.
     */
    public void refreshNews(News news) {
        AsyncJob<NewsReadResponse> newsJob = new AsyncJob<NewsReadResponse>(true) {
            @Override
            public void onError(NewsReadResponse data) {
                Toast.makeText(NewsDetailsActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(NewsReadResponse data) {
                newsReadResponse = data;
                showGeiliView();
            }

            @Override
            public void preExecute() {
            }

            @Override
            public NewsReadResponse start() {
                return new NewsService(App).readNews(NewsDetailsActivity.this.news.NewsId, 0);
            }

        };
        startAsyncJob(newsJob);
    }

    /**
     * Builds the geili and comment sections, then attaches the button handlers; called once per
     * successful readNews.
     */
    private void setListener() {
        initGeiliView();
        showComment();
        geiliButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is hidden before geiliNews starts, which stops repeat taps while that
                // request runs.
                geiliButton.setVisibility(View.GONE);
                geiliNews();
            }
        });
        // Opens the input box for a plain comment: isReply false routes the send button to
        // huifuNews.
        huifuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                news_commentRelativeLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                newsCommentEditText.setText("");
                isReply = false;
            }
        });
        comment_sent_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty box only raises a dialog; otherwise isReply picks the reply or the
                // plain comment request.
                if (newsCommentEditText.getText().toString().length() == 0) {
                    AlertDialog dialog = new AlertDialog(NewsDetailsActivity.this, App);
                    dialog.showError("提示", "请填写新评论", 0);
                } else if (isReply) {
                    replyNews(newsCommentEditText.getText().toString());
                } else {
                    huifuNews(newsCommentEditText.getText().toString());
                }
            }
        });
        // Closing also clears the text and leaves reply mode, so the next send from huifuButton is
        // a plain comment.
        news_button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                news_commentRelativeLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                newsCommentEditText.setText("");
                isReply = false;
            }
        });

    }

    /**
     * Sends the geili request and, on success, rereads the news so showGeiliView can redraw the
     * avatars from the new response.
     */
    private void geiliNews() {
        AsyncJob<BaseResponse> newsJob = new AsyncJob<BaseResponse>(true) {
            @Override
            public void onError(BaseResponse data) {
                Toast.makeText(NewsDetailsActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseResponse data) {
                // refreshNews is needed here because the geili response itself carries no updated
                // list.
                refreshNews(news);
            }

            @Override
            public void preExecute() {
            }

            @Override
            public BaseResponse start() {
                return new NewsService(App).geili(news.NewsId);
            }

        };
        startAsyncJob(newsJob);
    }

    /**
     * Posts a reply aimed at relpyToId; the same "回复{name}:" prefix is built both for the request
     * in start and for the text shown locally on success.
     */
    private void replyNews(final String content) {
        AsyncJob<BaseResponse> newsJob = new AsyncJob<BaseResponse>(true) {
            @Override
            public void onError(BaseResponse data) {
                Toast.makeText(NewsDetailsActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseResponse data) {
                // The new reply is shown locally instead of reloading the list: the box closes and
                // a view with the current user's data and the current time is inserted at the top.
                Toast.makeText(NewsDetailsActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                newsCommentEditText.setText("");
                news_commentRelativeLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // add a new comment in Time Order
                Calendar ca = Calendar.getInstance();
                ca.setTime(new Date());
                SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String date = simpledate.format(ca.getTime());

                CommentItemView commentItemView = new CommentItemView(NewsDetailsActivity.this, App);
                // The reply button of the inserted item targets the current user's own name and
                // id, since the shown comment is theirs.
                commentItemView.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        news_commentRelativeLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        newsCommentEditText.setText("");
                        newsCommentEditText.setFocusable(true);
                        relpyToName = App.user.getName();
                        relpyToId = App.user.getUid();
                        isReply = true;
                    }
                });
                // The text mirrors what start sent; with relpyToName "X" and content "hi" it reads
                // 回复{X}:hi.
                commentItemView.setValue(App.user.getUid(), App.user.getPhoto(), App.user.getName(), "回复{" + relpyToName + "}:" + content, date);
                // 新添加的View 放在最上面
                layoutHuifu.addView(commentItemView, 0);
                // Tracked so recycle releases it with the loaded comments.
                photoList.add(commentItemView);
                // Local increment keeps the header count in step without fetching the news again.
                news.Comment = news.Comment + 1;
                huifuTextView.setText(news.Comment + "个人回复了这条消息");
            }

            @Override
            public void preExecute() {
            }

            @Override
            public BaseResponse start() {
                return new NewsService(App).replyNew(news.NewsId, relpyToId, "回复{" + relpyToName + "}:" + content);
            }
        };
        startAsyncJob(newsJob);
    }

    /**
     * Posts a plain comment through commentNews and, on success, inserts it at the top of the list
     * with the current user's data and the current time, as replyNews does.
     */
    private void huifuNews(final String content) {
        AsyncJob<BaseResponse> newsJob = new AsyncJob<BaseResponse>(true) {
            @Override
            public void onError(BaseResponse data) {
                Toast.makeText(NewsDetailsActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseResponse data) {
                Toast.makeText(NewsDetailsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                newsCommentEditText.setText("");
                news_commentRelativeLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // add a new comment in Time Order
                Calendar ca = Calendar.getInstance();
                ca.setTime(new Date());
                SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String date = simpledate.format(ca.getTime());

                CommentItemView commentItemView = new CommentItemView(NewsDetailsActivity.this, App);
                commentItemView.setValue(App.user.getUid(), App.user.getPhoto(), App.user.getName(), content, date);
                // 新添加的View 放在最上面
                layoutHuifu.addView(commentItemView, 0);
                // Tracked so recycle releases it with the other comment views.
                photoList.add(commentItemView);
                news.Comment = news.Comment + 1;
                huifuTextView.setText(news.Comment + "个人回复了这条消息");
            }

            @Override
            public void preExecute() {
            }

            @Override
            public BaseResponse start() {
                return new NewsService(App).commentNews(news.NewsId, content);
            }

        };
        startAsyncJob(newsJob);
    }

    /**
     * Appends one view per comment of the first page in the order received, each with a reply
     * button tied to its own author and a click handler that toggles that button, then appends
     * loadingView as the last child.
     */
    private void showComment() {
        int s = newsReadResponse.Comments.size();
        for (int i = 0; i < s; i++) {
            final CommentItemView commentItemView = new CommentItemView(this, App);
            commentItemView.setValue(newsReadResponse.Comments.get(i).UserId, newsReadResponse.Comments.get(i).Photo,
                    newsReadResponse.Comments.get(i).UserName, newsReadResponse.Comments.get(i).Comment, newsReadResponse.Comments.get(i).CreateTime);
            // Final copies let each listener keep the author of its own item rather than the
            // loop's last one.
            final String name = newsReadResponse.Comments.get(i).UserName;
            final int id = newsReadResponse.Comments.get(i).UserId;
            commentItemView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    news_commentRelativeLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    newsCommentEditText.setText("");
                    newsCommentEditText.setFocusable(true);
                    relpyToName = name;
                    // 每个名字对应的id
                    relpyToId = id;
                    isReply = true;
                }
            });
            commentItemView.setOnClickListener(new showReplyButton(commentItemView, newsReadResponse.Comments.get(i).CommentId));

            layoutHuifu.addView(commentItemView);
            photoList.add(commentItemView);

            // After the loop both ids hold the last comment's id, for example 21 after comments
            // 30, 25 and 21; with no comments they stay 0 and -1.
            theLastCommentID = newsReadResponse.Comments.get(i).CommentId;
            commentID = theLastCommentID;
        }
        // loadingView must stay the last child of layoutHuifu: showMoreComment inserts before it,
        // hideMoreView hides it, and showReplyButton skips it.
        loadingView.setValue(false, "评论");
        loadingView.setBackgroundResource(R.drawable.list_bg);
        layoutHuifu.addView(loadingView);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreComment();
            }
        });
    }

    /**
     * preExecute switches loadingView to its busy look, start requests the page after the last
     * shown comment, and success inserts the new items just above loadingView; error restores the
     * idle look.
     */
    private void showMoreComment() {
        AsyncJob<NewsReadResponse> newsJob = new AsyncJob<NewsReadResponse>(true) {
            @Override
            public void onError(NewsReadResponse data) {
                Toast.makeText(NewsDetailsActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
                loadingView.setValue(false, "评论");
                loadingView.setBackgroundResource(R.drawable.list_bg);
            }

            @Override
            public void onSuccess(NewsReadResponse data) {
                loadingView.setValue(false, "评论");
                loadingView.setBackgroundResource(R.drawable.list_bg);
                int s = data.Comments.size();
                // An empty page means nothing older is left, so the "more" row is hidden instead
                // of being reset for another tap.
                if (s == 0) {
                    hideMoreView();
                } else {
                    for (int i = 0; i < s; i++) {
                        final CommentItemView commentItemView = new CommentItemView(NewsDetailsActivity.this, App);
                        commentItemView.setTag(data.Comments.get(i).CommentId);
                        commentItemView.setValue(data.Comments.get(i).UserId, data.Comments.get(i).Photo, data.Comments.get(i).UserName,
                                data.Comments.get(i).Comment, data.Comments.get(i).CreateTime);
                        final String name = data.Comments.get(i).UserName;
                        final int id = data.Comments.get(i).UserId;
                        commentItemView.setButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                news_commentRelativeLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                                newsCommentEditText.setText("");
                                newsCommentEditText.setFocusable(true);
                                relpyToName = name;
                                // 每个名字对应的id
                                relpyToId = id;
                                isReply = true;

                            }
                        });
                        commentItemView.setOnClickListener(new showReplyButton(commentItemView, data.Comments.get(i).CommentId));

                        // 将Item放在Loading view的上方
                        layoutHuifu.addView(commentItemView, layoutHuifu.getChildCount() - 1);
                        photoList.add(commentItemView);

                        // Advances the cursor so the next tap asks for the page after this one's
                        // last comment.
                        theLastCommentID = data.Comments.get(i).CommentId;
                    }
                }
            }

            @Override
            public void preExecute() {
                loadingView.setValue(true, "");
                loadingView.setBackgroundResource(R.drawable.news_loading);
            }

            @Override
            public NewsReadResponse start() {
                // With an empty first page theLastCommentID is still -1, so -1 is what gets sent
                // as the cursor.
                if (commentID != theLastCommentID) {
                    commentID = theLastCommentID;
                }
                return new NewsService(App).readNews(news.NewsId, commentID);
            }

        };
        startAsyncJob(newsJob);
    }

    /**
     * Parity of geiliInt tracks the shown geili state, even for not geilied and odd for geilied;
     * geiliLength is the count shown next to it.
     */
    private int geiliInt;
    private int geiliLength;

    /**
     * Seeds the parity and count from the loaded data, so it must run after newsReadResponse is
     * set.
     */
    private void initGeiliView() {
        geiliInt = 0;
        if (news.iGeili) {
            geiliButton.setText("给力");
            geiliButton.setBackgroundResource(R.drawable.button_red);
            geiliInt = 1;
        } else {
            geiliButton.setText("给力");
            geiliButton.setBackgroundResource(R.drawable.button_orange);
            geiliInt = 0;
        }
        geiliLength = newsReadResponse.Geili;
        geiliTextView.setText(geiliLength + "个人觉得这条消息很给力");
        // The images view is drawn from the full response plus the user's own state.
        newsGeiliImagesView.setData(newsReadResponse, news.iGeili);
    }

    /**
     * Runs after each successful geili request and flips the shown state locally. For example, not
     * geilied with Geili 5: geiliInt 0 is even, so the count becomes 6, the button turns red, and
     * geiliInt becomes 1.
     */
    private void showGeiliView() {

        if (geiliInt % 2 == 0) {
            geiliLength++;
            geiliButton.setText("给力");
            geiliTextView.setText(geiliLength + "个人觉得这条消息很给力");
            geiliButton.setBackgroundResource(R.drawable.button_red);
            // An explicit flag is passed because refreshNews does not update news.iGeili.
            newsGeiliImagesView.setData(newsReadResponse, true);
        } else {
            geiliLength--;
            geiliButton.setText("给力");
            geiliTextView.setText(geiliLength + "个人觉得这条消息很给力");
            geiliButton.setBackgroundResource(R.drawable.button_orange);
            newsGeiliImagesView.setData(newsReadResponse, false);
        }
        geiliInt++;
    }

    /**
     * Called from the top bar's back button before finish, releasing every comment view plus the
     * photo and geili images views.
     */
    private void recycle() {
        for (CommentItemView n : photoList) {
            n.recycle();
        }
        userPhotoView.recycle();
        newsGeiliImagesView.recycle();
    }

    /**
     * The last child is the loadingView that showComment appended, so this hides the "more" row.
     */
    private void hideMoreView() {
        int count = layoutHuifu.getChildCount();
        layoutHuifu.getChildAt(count - 1).setVisibility(View.GONE);
    }

    /**
     * Shows how many of 140 characters remain: 25 typed gives 115, and 140 or more gives 0; the
     * watcher itself only updates the label.
     */
    TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() >= 140) {
                news_count.setText("可输入字数：0");
            } else {
                news_count.setText("可输入字数：" + (140 - s.length()));
            }
        }

    };

    /**
     * Click handler for each loaded comment view: hides the reply button on every comment, then
     * shows it on the tapped one unless that one was already the open one.
     */
    class showReplyButton implements View.OnClickListener {
        public CommentItemView view;
        public int mID;

        /**
         * mID is the comment's server id, compared with mCurrentID to detect a second tap on the
         * same item.
         */
        public showReplyButton(CommentItemView view, int id) {
            this.view = view;
            this.mID = id;
        }

        @Override
        public void onClick(View v) {
            // 隐藏其他正在显示的reply Button

            for (int i = 0; i < layoutHuifu.getChildCount(); i++) {
                // The last child is the LoadingView, which is not a CommentItemView, so it is
                // skipped before the cast.
                if (i != layoutHuifu.getChildCount() - 1) {
                    ((CommentItemView) layoutHuifu.getChildAt(i)).showReplyButton(false);
                }
            }
            // Example: tap comment 7 and its button shows with mCurrentID 7; tap it again and all
            // stay hidden with mCurrentID 0; tap comment 9 instead and only 9's button shows.
            if (mID == mCurrentID) {
                mCurrentID = 0;
            } else {
            	view.showReplyButton(true);
                mCurrentID = mID;
            }
        }
    }
}
