/*
 * Test screen for one family's feed. onCreate picks the family from the FAMILY_ID argument, gets
 * that family's feed manager from the current session and wraps it in a FeedController, whose
 * FeedStore backs the list. Buttons post a fixed feed or ask the controller for the newest or
 * older feeds; a tap likes or unlikes a feed and a long press comments on it, all through the feed
 * manager. Store listener callbacks redraw the whole list, and onEvent deletes the feed carried by
 * events of one code.
 */
package im.yixin.family.ui.test.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.feed3.FeedController;
import im.yixin.family.feed3.FeedStore;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.FeedEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseFragment;
import im.yixin.family.ui.test.RecyclerItemTouchListener;

import java.util.Date;

public class TestFeedFragment extends YXFBaseFragment {

    private FeedAdapter adapter;
    private FamilyFeedManager feedService;
    private FeedController feedController;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null and hold FAMILY_ID; TestFeedUI sets them from its intent
        // extras before adding the fragment.
        feedService = SessionManager.getInstance()
                .getCurrentSession().getFeedManager(getArguments().getString("FAMILY_ID"));

        feedController = new FeedController(feedService);
        // register here is paired with unregister in onDestroy. Keep the two in matching
        // lifecycle callbacks.
        feedController.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        feedController.unregister();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.add_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTestFeed();
            }
        });
        view.findViewById(R.id.get_newest_feeds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedController.loadLatest();
            }
        });
        view.findViewById(R.id.get_oldest_feeds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedController.loadMore();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.feeds);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter field is assigned further down, but the listener reads it only when a
        // gesture arrives, by which time it is set.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
            @Override
            protected void onItemAction(int position, boolean longPress) {
                FeedBundle feed = adapter.getStore().getFeed(position);
                if (longPress) {
                    // The comment text is the word comment followed by the current Date's toString
                    // output.
                    String comment = "comment" + new Date().toString();
                    feedService.commentFeed(feed.getFeedId(), comment);
                } else {
                    // A tap toggles the like state: which call is made depends on hasLiked as the
                    // bundle reports it at tap time.
                    if (feed.hasLiked()) {
                        feedService.unlikeFeed(feed.getFeedId());
                    } else {
                        feedService.likeFeed(feed.getFeedId());
                    }
                }
            }
        });

        adapter = new FeedAdapter(getContext(), feedController.getFeedStore());
        feedController.getFeedStore().addListener(new FeedStore.FeedStoreListener() {

            @Override
            public void onDataChanged() {
                // Store changes reported while the fragment is not attached are not redrawn; the
                // next change while attached rebinds every row.
                if (isAttached()) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFeedUpdated(FeedBundle feed) {
                // Updates, removals and additions all funnel into a full redraw rather than
                // item-level notifications.
                onDataChanged();
            }

            @Override
            public void onFeedRemoved(FeedBundle feed) {
                onDataChanged();
            }

            @Override
            public void onFeedAdded(FeedBundle feed) {
                onDataChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void postTestFeed() {
        // Each press builds and sends the same feed object: type 0, description desc, city hz and
        // province zj.
        Common.FeedObject builder = Common.FeedObject.newBuilder()
                .setType(0)
                .setDesc("desc")
                .setCity("hz")
                .setProvince("zj")
                .build();
        feedService.addFeed(builder);
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case -2147418111:
                // The cast assumes every event with this code is a FeedEvent; events that carry no
                // feed are ignored.
                FeedEvent feedEvent = (FeedEvent) event;
                if (feedEvent.getFeed() != null) {
                    feedService.deleteFeed(feedEvent.getFeed().getId());
                }
                break;
        }
    }
}
