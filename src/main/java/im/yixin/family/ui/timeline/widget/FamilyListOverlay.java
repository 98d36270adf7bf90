/*
 * Full-screen overlay listing the user's families, with a create-family entry at the end, in a
 * RecyclerView. setFamilies rebuilds the adapter items and remembers which row holds the current
 * family; show scrolls to it. Picking a row records the new current family, informs the outside
 * listener, refreshes the highlight and hides the overlay. The overlay claims every touch, hides
 * on taps outside the rows, and reports each show and hide to an optional state listener.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.protobuf.Common.FamilyInfo;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.c.ItemListAdapter;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;
import im.yixin.stat.StatTracker;

import java.util.List;

@SuppressWarnings("ResourceType")
public class FamilyListOverlay extends RelativeLayout implements View.OnClickListener {

    private View titleLayout;
    private RecyclerView recyclerView;

    private ItemListAdapter adapter;
    private FamilyChangedListener familyChangedListener;
    private OverlayStateListener overlayStateListener;

    /**
     * Set only by show and hide, and returned by isVisibleOverlay.
     */
    private boolean visible;
    /**
     * Compared with each family id in FamilyViewHolder.bind to pick the highlighted row; set by
     * setFamilies and by a row selection.
     */
    private String currentFamilyId;
    /**
     * Adapter position of the current family, 0 when it is not in the list; show scrolls here.
     */
    private int selectedPosition;
    /**
     * Number of families last passed to setFamilies, read by the create entry for its limit of 20.
     */
    private int familyCount;


    public FamilyListOverlay(Context context) {
        super(context);
        initViews();
    }

    public FamilyListOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FamilyListOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.timeline_widget_flo, this, true);
        setBackgroundColor(0xFAFFFFFF);

        titleLayout = findViewById(R.id.timeline_flo_title_layout);

        // One listener is handed to every family row through the view-holder factory; it wraps the
        // outside listener so the overlay's own state is updated on each selection.
        FamilyChangedListener listener = new FamilyChangedListener() {
            @Override
            public void onFamilySelected(FamilyInfo familyInfo) {
                // Updated before the refresh below so the newly chosen row is the one highlighted.
                currentFamilyId = familyInfo.getId();
                if (familyChangedListener != null) {
                    familyChangedListener.onFamilySelected(familyInfo);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                hide();
            }
        };
        adapter = new ItemListAdapter(new OverlayViewHolderFactory(listener));

        recyclerView = (RecyclerView) findViewById(R.id.timeline_flo_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        setOnClickListener(this);
    }

    public void onCreateFamilyClick(View v) {
        ActivityNavigator.openCreateFamily(v.getContext(), "首页顶部创建家庭圈进入");
        hide();
    }

    public void setFamilies(String currentFamilyId, List<FamilyInfo> list) {
        // An empty current id leaves the old items in place; rows are only added after a non-empty
        // id is stored, which FamilyViewHolder.bind relies on.
        if (!TextUtils.isEmpty(currentFamilyId)) {
            this.currentFamilyId = currentFamilyId;

            adapter.recycleItems();

            selectedPosition = 0;
            if (list != null) {
                int i = 0;
                for (FamilyInfo familyInfo : list) {
                    // View type 1 makes OverlayViewHolderFactory build a family row; type 2 below
                    // builds the create entry.
                    adapter.addData(familyInfo, 1);

                    if (TextUtils.equals(currentFamilyId, familyInfo.getId())) {
                        // Family positions equal adapter positions because the create entry is
                        // added after them; if the id appears twice, the last match wins.
                        selectedPosition = i;
                    }
                    i++;
                }
            }

            // Added even for a null list, so the create entry is always the last item.
            adapter.addData(currentFamilyId, 2);

            familyCount = (list != null ? list.size() : 0);
            adapter.notifyDataSetChanged();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Runs on every opening so the current family is scrolled into view.
        recyclerView.smoothScrollToPosition(selectedPosition);
        visible = true;
        if (overlayStateListener != null) {
            overlayStateListener.onStateChanged(visible);
        }
    }


    public void setTitleHeight(int height) {
        ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
        layoutParams.height = height;
        titleLayout.setLayoutParams(layoutParams);
    }

    public void hide() {
        setVisibility(GONE);
        visible = false;
        if (overlayStateListener != null) {
            overlayStateListener.onStateChanged(visible);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored and true returned, so touches on the overlay background
        // never reach views beneath it.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims every touch stream for this overlay whether or not a child handled
        // it; children still receive events through super.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Taps on the overlay background, outside any row, close it.
        hide();
    }

    public void setOverlayStateListener(OverlayStateListener overlayStateListener) {
        this.overlayStateListener = overlayStateListener;
    }

    public interface OverlayStateListener {
        void onStateChanged(boolean visible);
    }

    public boolean isVisibleOverlay() {
        return visible;
    }

    public void setFamilyChangedListener(FamilyChangedListener familyChangedListener) {
        this.familyChangedListener = familyChangedListener;
    }

    public interface FamilyChangedListener {
        void onFamilySelected(FamilyInfo familyInfo);
    }

    private class OverlayViewHolderFactory implements ViewHolderFactory {

        private FamilyChangedListener listener;

        public OverlayViewHolderFactory(FamilyChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public BaseViewHolder createViewHolder(DelegateAdapter adapter, ViewGroup parent, int viewType) {
            // Types other than 1 and 2 yield null; setFamilies only adds those two.
            BaseViewHolder holder = null;
            switch (viewType){
                case 1:
                    holder = new FamilyViewHolder(parent, listener);
                    break;
                case 2:
                    holder = new CreateViewHolder(parent);
                    break;
            }
            return holder;
        }

        @Override
        public void getItemOffsets(DelegateAdapter adapter, int position, Rect outRect) {

        }
    }

    private class FamilyViewHolder extends BaseViewHolder<FamilyInfo> {
        private TextView nameNormal;
        private TextView nameSelected;
        private View icon;

        private FamilyInfo family;
        private String userId;

        FamilyViewHolder(ViewGroup parent, final FamilyChangedListener listener) {
            super(parent, R.layout.timeline_flo_vh_family_item, FamilyInfo.class);

            nameNormal = (TextView) itemView.findViewById(R.id.timeline_name_normal);
            nameSelected = (TextView) itemView.findViewById(R.id.timeline_name_selected);
            icon = itemView.findViewById(R.id.timeline_icon);

            View selectedArea = itemView.findViewById(R.id.timeline_hitarea);
            selectedArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (family != null) {
                        // Ignored until bind has given this row a family.
                        listener.onFamilySelected(family);
                    }
                }
            });

            // Read once when the row is created; an empty account id makes bind return before
            // filling the row.
            userId = SessionManager.getInstance().getCurrentSession().getAccountId();
        }

        @Override
        public void bind(FamilyInfo familyInfo) {
            this.family = familyInfo;
            if (familyInfo == null || TextUtils.isEmpty(userId)) {
                return;
            }

            // Needs currentFamilyId to be non-null, which holds because setFamilies only adds rows
            // after storing a non-empty id.
            boolean isCurrent = currentFamilyId.equals(familyInfo.getId());

            nameNormal.setText(familyInfo.getName());
            nameSelected.setText(familyInfo.getName());
            // Labels and icon switch between VISIBLE and INVISIBLE rather than GONE, so they keep
            // their space when the highlight moves.
            nameNormal.setVisibility(isCurrent ? INVISIBLE : VISIBLE);
            nameSelected.setVisibility(isCurrent ? VISIBLE : INVISIBLE);
            icon.setVisibility(isCurrent ? VISIBLE : INVISIBLE);
        }
    }

    private class CreateViewHolder extends BaseViewHolder<Object> {

        private TextView bgButton;
        private TextView textButton;

        public CreateViewHolder(ViewGroup parent) {
            super(parent, R.layout.timeline_flo_vh_create, Object.class);

            bgButton = (TextView) itemView.findViewById(R.id.timeline_flo_button_bg);
            textButton = (TextView) itemView.findViewById(R.id.timeline_flo_button_text);
            bgButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is tracked on every tap, even when the limit blocks creation.
                    StatTracker.trackEvent("CreateFamily", "Timeline");

                    if (isLimitReached()) {
                        ToastUtils.show(v.getContext(), R.string.family_create_limit);
                        return;
                    }

                    // Opens the create-family screen and hides the overlay.
                    FamilyListOverlay.this.onCreateFamilyClick(v);
                }
            });
        }

        @Override
        public void bind(Object obj) {
            // At the limit both buttons are set selected, and taps show a toast instead of opening
            // the create screen.
            boolean selected = isLimitReached();
            bgButton.setSelected(selected);
            textButton.setSelected(selected);
        }

        private boolean isLimitReached() {
            // Uses the count from the list given to setFamilies; e.g. 20 families block creation,
            // 19 allow it.
            return familyCount >= 20;
        }


    }
}
