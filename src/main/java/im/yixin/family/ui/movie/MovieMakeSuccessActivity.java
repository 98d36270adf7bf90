/*
 * Shows the finished movie. start packs the family name, movie name, short URL and cover URL into
 * extras, and initViews reads them back under the same keys. The screen then shows a family
 * caption and a rounded thumbnail, and wires up the play and share buttons. Play opens the movie
 * detail page for the URL. Each share button records a stat labelled by channel, then shares a web
 * page with the URL, a title, a description and the cover.
 */
package im.yixin.family.ui.movie;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.third.share2.ShareLauncher;
import im.yixin.family.ui.webview.MovieDetailActivity;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;

import java.util.HashMap;

public class MovieMakeSuccessActivity extends MovieBaseActivity implements View.OnClickListener {
    private TextView saveToFamilyView;
    private ImageView thumbView, playView;
    private ViewGroup shareLayout;
    private String familyName;
    private String movieName;
    private String movieUrl;
    private String coverPic;

    /**
     * The extra keys here must match those read in readIntentExtras.
     */
    public static void start(Context context, String familyName, String name, String url, String pic) {
        Intent intent = new Intent(context, MovieMakeSuccessActivity.class);
        intent.putExtra("FAMILY_NAME", familyName);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        intent.putExtra("pic", pic);
        context.startActivity(intent);
    }

    /**
     * The share type is the clicked view's tag. It must be a non-null String, because the cast
     * expects a String and getShareChannelName calls equals on it.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String share_type = (String) v.getTag();

            HashMap<String, String> labels = new HashMap<>();
            labels.put("MovieShareRefer", getShareChannelName(share_type));
            StatTracker.track("MovieShare", "Movie", labels);

            ShareLauncher.createWebPageData()
                    .setUrl(movieUrl)
                    .setTitle(getString(R.string.movie_share_title, movieName))
                    .setDescription(getString(R.string.use_xty_make_remember_movie))
                    .setThumbUrl(coverPic)
                    .shareTo(share_type);
        }
    };

    /**
     * Maps each of the four share tag resources to a fixed stat label. An unknown tag gets an
     * empty label, and the share still goes ahead.
     */
    private String getShareChannelName(String type) {
        String channel;
        if (type.equals(getString(R.string.share_tag_wechat_session))) {
            channel = "微信好友";
        } else if (type.equals(getString(R.string.share_tag_wechat_timeline))) {
            channel = "微信朋友圈";
        } else if (type.equals(getString(R.string.share_tag_yixin_session))) {
            channel = "易信好友";
        } else if (type.equals(getString(R.string.share_tag_yixin_timeline))) {
            channel = "易信朋友圈";
        } else {
            channel = "";
        }
        return channel;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_movie_make_success;
    }

    @Override
    protected void initViews() {
        // Views are bound and extras are read before fillViews, which needs both.
        setupSystemUi();
        readIntentExtras();
        fillViews();
    }

    private void setupSystemUi() {
        saveToFamilyView = (TextView) findViewById(R.id.save_to_family);
        thumbView = (ImageView) findViewById(R.id.movie_thumb);
        playView = (ImageView) findViewById(R.id.play);
        shareLayout = (ViewGroup) findViewById(R.id.share_layout);

        playView.setOnClickListener(this);
        // Every direct child of shareLayout gets the share listener, so each child acts as a share
        // button.
        for (int i = 0; i < shareLayout.getChildCount(); i++) {
            shareLayout.getChildAt(i).setOnClickListener(shareListener);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        familyName = intent.getStringExtra("FAMILY_NAME");
        movieName = intent.getStringExtra("name");
        movieUrl = intent.getStringExtra("url");
        coverPic = intent.getStringExtra("pic");
    }

    @Override
    public String getTitleText() {
        return "";
    }

    /**
     * Records a stat and then closes the screen.
     */
    @Override
    protected void onRightClicked() {
        StatTracker.track("MovieDone");
        finish();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();

        titleBar.hideRight();
        titleBar.setRightText(getString(R.string.done));
    }

    private void fillViews() {
        saveToFamilyView.setText(getString(R.string.save_to_family, familyName));
        // Loads the cover with rounded corners and uses the same color for the placeholder and the
        // error image.
        GlideImageLoader.loadWithRadius(thumbView, coverPic, (Integer) null, R.color.color_666666, R.color.color_666666);
    }

    @Override
    public void onClick(View v) {
        if (v == playView) {
            openMovieDetail();
        }
    }

    /**
     * Opens the detail page with the short URL and null as the second argument.
     */
    private void openMovieDetail() {
        StatTracker.track("MovieWatch");
        MovieDetailActivity.start(MovieMakeSuccessActivity.this, movieUrl, null);
    }
}
