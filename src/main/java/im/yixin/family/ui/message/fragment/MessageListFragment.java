/*
 * Base for the message tabs. It inflates a pull-to-refresh list and owns the item list and adapter
 * that subclasses fill and notify. Pull-down and pull-up are routed to fetchNewest or loadMore,
 * but only after a network check. Subclasses supply the row delegate, the title, the item test,
 * and the clear and mark-read actions.
 */
package im.yixin.family.ui.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.util.NetworkUtils;
import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseFragment;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.common.model.CommentMessageItem;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageListFragment extends YXFBaseFragment implements ItemClickListener<CommentMessageItem> {

    /**
     * Protected so subclasses can switch pull directions on or off.
     */
    protected YXFPtrLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * This same list instance is handed to the adapter. Subclasses change it in place and then
     * notify getAdapter(); a new list would not be seen by the adapter.
     */
    private List<CommentMessageItem> items;
    private BaseRecyclerAdapter<CommentMessageItem> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    /**
     * Order matters. Views are bound before setupList uses them, and setupList creates the items
     * and adapter before initData and loadData fill them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupList();
        initData();
        loadData();
    }

    protected void bindViews(View view) {
        refreshLayout = (YXFPtrLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.message_list);
    }

    protected void initData() {

    }

    protected void loadData() {
        // By default, the first load behaves like a pull-down refresh.
        startFetch(true);
    }

    /**
     * Stays null until setupList runs inside onViewCreated.
     */
    public List<CommentMessageItem> getItems() {
        return items;
    }

    public BaseRecyclerAdapter<CommentMessageItem> getAdapter() {
        return adapter;
    }

    public YXFPtrLayout getRefreshLayout() {
        return refreshLayout;
    }

    protected void setupList() {
        // Pull-down asks for the newest data, and pull-up asks for the next page.
        refreshLayout.setOnRefreshListener(new YXFPtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startFetch(true);
            }

            @Override
            public void onLoadMore() {
                startFetch(false);
            }
        });

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();

        ItemDelegate delegate = createItemDelegate();

        // The fragment itself is the click listener, so subclass onItemClick and onItemLongClick
        // receive the taps.
        adapter = new BaseRecyclerAdapter<>(items, delegate, this);

        recyclerView.setAdapter(adapter);
    }

    protected void finishRefresh() {
        refreshLayout.refreshComplete();
    }

    protected void startFetch(boolean fetchNewest) {
        // When offline, shows a toast and ends the refresh animation so the layout does not keep
        // spinning. Nothing is fetched.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.network_failed_unavailable);
            finishRefresh();
            return;
        }

        if (fetchNewest) {
            fetchNewest();
        } else {
            loadMore();
        }
    }

    /**
     * Empty by default. A subclass that keeps refresh enabled overrides this and loadMore.
     */
    protected void fetchNewest() {

    }

    public void loadMore() {

    }

    protected abstract ItemDelegate createItemDelegate();

    public abstract int getTitleRes();

    public abstract boolean hasItems();

    public abstract void clearAll();

    public abstract void markAllRead();
}
