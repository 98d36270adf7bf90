/*
 * A manual test screen for the share builders: onCreate inflates a layout and gives six buttons
 * click listeners, each building share data through a ShareLauncher chain and sending it. Text,
 * image and web-page data go to fixed channels through shareTo. One image chain ends in show
 * instead, and one picks its target from the clicked view's tag. The static imageUrl field is the
 * only state the chains share, and nothing is kept between clicks.
 */
package im.yixin.family.ui.test.share;

import android.os.Bundle;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share2.ShareLauncher;
import im.yixin.family.ui.third.share2.ShareScene;

public class TestShareActivity extends YXFBaseActivity {

    /**
     * The picture the image chains share; a setting, so runs can point it at a reachable host.
     */
    public static String imageUrl = "http://yanxuan.nosdn.127.net/1ca08d12edbe9d7fbc2b67b375fa6f87.png?imageView&thumbnail=430x430&quality=95";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before the findViewById calls below, otherwise they return null
        // and setOnClickListener throws.
        setContentView(R.layout.activity_test_share);
        findViewById(R.id.share_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text and image chains pass this activity through setActivity before shareTo;
                // the web-page, SMS and tag chains set no activity at all.
                ShareLauncher.createTextData()
                        .setText("family share Text to wechat ")
                        .setActivity(TestShareActivity.this)
                        .shareTo(ShareChannel.WECHAT);
            }
        });
        findViewById(R.id.share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageUrl is read at click time, not in onCreate, so changing the static field
                // later still reaches this chain and the two other image chains.
                ShareLauncher.createImageData()
                        .setImageUrl(imageUrl)
                        .setActivity(TestShareActivity.this)
                        .setTitle("family share Image to wechat title")
                        .setDescription("family share Image to wechat desc")
                        .setScene(ShareScene.SESSION)
                        .shareTo(ShareChannel.WECHAT);
            }
        });
        findViewById(R.id.share_webpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the image share, this one targets ShareScene.TIMELINE rather than SESSION.
                ShareLauncher.createWebPageData()
                        .setUrl("http://www.baidu.com")
                        .setTitle("family share Web to wechat title")
                        .setDescription("family share Web to wechat desc")
                        .setScene(ShareScene.TIMELINE)
                        .shareTo(ShareChannel.WECHAT);
            }
        });
        findViewById(R.id.share_sms_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS chain sets only the text before shareTo; ShareChannel.SMS is declared
                // share-only, with auth turned off.
                ShareLauncher.createTextData()
                        .setText("family share Text to sms")
                        .shareTo(ShareChannel.SMS);
            }
        });
        findViewById(R.id.share_bottom_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No channel is chosen here. The chain ends in show with this activity
                // instead of shareTo.
                ShareLauncher.createImageData()
                        .setImageUrl(imageUrl)
                        .setTitle("family share Image to wechat title")
                        .setDescription("family share Image to wechat desc")
                        .show(TestShareActivity.this);
            }
        });


        findViewById(R.id.share_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share key comes from the clicked view's tag. A non-String tag throws
                // ClassCastException on this cast, and a missing tag passes null to shareTo.
                String short_name=(String) v.getTag();
                ShareLauncher.createImageData()
                        .setImageUrl(imageUrl)
                        .setTitle("family share Image to wechat title")
                        .setDescription("family share Image to wechat desc")
                        .shareTo(short_name);
            }
        });
    }
}
