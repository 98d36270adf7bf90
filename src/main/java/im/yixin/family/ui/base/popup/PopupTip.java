/*
 * Shows a tip bubble with an arrow next to an anchor view, configured through PopupBuilder and
 * PopupConfig. show registers a global-layout listener on the anchor and computes the anchor
 * point. postLayout then runs updateLayout, which inflates the layout and backdrop on first use,
 * places the arrow and bubble from that point, and shows or moves the PopupLayer. Later layout
 * passes repeat the computation but lay out again only when the point moved, and clicks on close,
 * content, arrow or backdrop release the tip and notify the listener.
 */
package im.yixin.family.ui.base.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.util.ViewUtils;

public class PopupTip implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private View contentView;

    private ImageView iconView;
    private TextView primaryText;
    private TextView secondaryText;
    private View arrowTriangle;
    protected PopupLayer layer;
    private View rootView;
    private View followingArrow;
    private DialogInterface.OnDismissListener dismissListener;
    protected final PopupConfig config;
    /**
     * Stored so updateLayout can reapply the last alpha each time it shows or moves the layer.
     */
    float alpha = 1;

    protected PopupTip(final PopupConfig config) {
        this.config = config;
        anchorPoint = new Point();
        lastPoint = new Point();
        visibleRect = new Rect();
    }

    private void inflateView() {
        // Inflated with no parent; updateLayout reads layout params from the arrow triangle and
        // the content view, so the layout must contain both ids.
        View view = config.activity.getLayoutInflater().inflate(this.config.layoutRes, null);
        contentView = view.findViewById(config.contentId);
        iconView = (ImageView) view.findViewById(R.id.popuptip_image_icon);
        primaryText = (TextView) view.findViewById(R.id.popuptip_tv_primary);
        secondaryText = (TextView) view.findViewById(R.id.popuptip_tv_secondary);
        arrowTriangle = view.findViewById(R.id.popuptip_arrow_triangle);
        followingArrow = view.findViewById(R.id.popuptip_arrow_following);
        rootView = view;
        layer = new PopupLayer(view, config.gravity);
        // -1 marks an unset resource in PopupConfig, here and in the checks below.
        if (config.animationRes != -1) {
            layer.setAnimation(config.activity, config.animationRes);
        }
        if (config.closeId != -1) {
            view.findViewById(config.closeId).setOnClickListener(this);
            contentView.setClickable(true);
            contentView.setOnClickListener(this);
        }
        if (contentView != null) {
            contentView.setClickable(true);
            contentView.setOnClickListener(this);
        }
        if (followingArrow != null) {
            followingArrow.setClickable(true);
            followingArrow.setOnClickListener(this);
        }
    }

    /**
     * Returns null when no background resource is set, and then no backdrop is added; clicks on
     * the backdrop reach onClick through the popuptip_background id.
     */
    protected View createBackground() {
        View view = null;
        if (config.backgroundRes != -1) {
            view = new View(config.activity);
            view.setBackgroundResource(config.backgroundRes);
            view.setId(R.id.popuptip_background);
            view.setOnClickListener(this);
        }
        return view;
    }

    private void bindContent() {
        if (config.iconRes != -1) {
            Drawable drawable = ResourcesCompat.getDrawable(config.activity.getResources(), config.iconRes, null);
            iconView.setImageDrawable(drawable);
        }
        if (!TextUtils.isEmpty(config.primaryText)) {
            primaryText.setText(config.primaryText);
        }
        if (!TextUtils.isEmpty(config.secondaryText)) {
            secondaryText.setText(config.secondaryText);
        }
    }

    /**
     * Time of the newest applied layout request, compared against each later request in
     * updateLayout.
     */
    private long lastLayoutTime = 0;

    protected void updateLayout(long time, int anchorX, int anchorY) {
        // a request older than the last applied one is ignored
        if (this.lastLayoutTime > time) return;
        this.lastLayoutTime = time;
        View backgroundView = null;

        // layer is null before the first layout and again after release, so the views are built
        // once per show cycle and backgroundView stays null on later calls.
        if (layer == null) {
            inflateView();
            backgroundView = createBackground();
            bindContent();
        }
        ViewGroup.MarginLayoutParams arrowLayout = (ViewGroup.MarginLayoutParams) arrowTriangle.getLayoutParams();
        ViewGroup.MarginLayoutParams contentLayout = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();

        Rect vr = new Rect();
        contentView.getWindowVisibleDisplayFrame(vr);


        int arrowWidth = arrowLayout.width;
        int containerWidth = vr.width();
        int contentWidth = contentLayout.width;
        int contentHeight = contentLayout.height;
        // Negative sizes mean MATCH_PARENT or WRAP_CONTENT, so the tree is measured no wider than
        // the visible frame to get real pixel sizes.
        if (contentLayout.width < 0 || contentLayout.height < 0) {
            rootView.measure(View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
        }

        int layoutDirection = ViewCompat.getLayoutDirection(contentView);
        // Resolves START and END against the layout direction, so the END set by setArrowOffset
        // becomes RIGHT or LEFT here.
        int gravity = GravityCompat.getAbsoluteGravity(config.gravity, layoutDirection);

        int xOffset = config.arrowOffset;
        int leftMargin = 0;
        // leftMargin places the arrow inside the bubble and xOffset shifts the whole bubble; where
        // the arrow would pass the bubble's end, the part cut off goes into xOffset.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                // kk is the room between the arrow's right side and the container's right edge,
                // less the offset; e.g. container 1080, anchorX 900, arrow 20 and offset 10 give
                // kk 160, and a 400-wide bubble gets leftMargin 380 - 160 = 220 with xOffset 10.
                int kk = containerWidth - anchorX - arrowWidth / 2 - config.arrowOffset;
                if (kk > contentWidth - arrowWidth) {
                    xOffset += kk - (contentWidth - arrowWidth);
                    leftMargin = 0;
                } else {
                    leftMargin = contentWidth - arrowWidth - kk;
                }
                break;
            case Gravity.CENTER_HORIZONTAL: {
                // Arrow position inside a bubble centred in the container; e.g. container 1080,
                // bubble 400, arrow 20: anchorX 540 gives 540 - 10 - 340 = 190, within 0..380, so
                // xOffset is 0; anchorX 300 gives -50, so the arrow sits at 0 and the bubble moves
                // 50 left.
                leftMargin = anchorX - arrowWidth / 2 - (containerWidth - contentWidth) / 2;
                if (leftMargin < 0) {
                    xOffset = leftMargin;
                    leftMargin = 0;
                } else if (leftMargin > contentWidth - arrowWidth) {
                    xOffset = leftMargin - (contentWidth - arrowWidth);
                    leftMargin = contentWidth - arrowWidth;
                } else {
                    xOffset = 0;
                }
                break;
            }
            default: {
                // e.g. anchorX 500, arrow 20, offset 0 and a 400-wide bubble give 490, which
                // exceeds 380, so the arrow stops at 380 and xOffset grows by 110.
                leftMargin = anchorX - arrowWidth / 2 - config.arrowOffset;
                if (leftMargin > contentWidth - arrowWidth) {
                    xOffset += leftMargin - (contentWidth - arrowWidth);
                    leftMargin = contentWidth - arrowWidth;
                }
                break;
            }
        }

        // Centres the arrow and moves the bubble instead while the shift fits in the side margin;
        // continuing the anchorX 300 case, diff = 0 - 190 - 50 = -240, within 340, so leftMargin
        // becomes 190 and xOffset -240.
        if (config.keepArrowInside) {
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL: {
                    int margin = (containerWidth - contentWidth) / 2;
                    int left = (contentWidth - arrowWidth) / 2;
                    int diff = leftMargin - left + xOffset;
                    if (diff >= -margin && diff <= margin) {
                        leftMargin = (contentWidth - arrowWidth) / 2;
                        xOffset = diff;
                    }
                    break;
                }
            }
        }
        arrowLayout.leftMargin = leftMargin;
        arrowTriangle.setLayoutParams(arrowLayout);

        if (followingArrow != null) {
            followingArrow.setTranslationX(arrowLayout.leftMargin);
        }
        int yOffset = 0;
        if (config.above) {
            // Above the anchor, the bubble is raised by its full height plus the arrow's height.
            yOffset = arrowTriangle.getHeight() + contentHeight;
        }

        // Once showing, only the margins change; the backdrop is attached only on the first show.
        if (layer.isShowing()) {
            layer.updatePosition(config.offsetX + xOffset, config.offsetY + anchorY - yOffset, gravity);
        } else {
            if (backgroundView != null) {
                layer.setBackdrop(backgroundView);
            }
            layer.show(config.activity, config.container, config.offsetX + xOffset, config.offsetY + anchorY - yOffset, gravity);
        }
        setAlpha(alpha);
    }

    private void postLayout(final int anchorX, final int anchorY) {
        final long now = System.currentTimeMillis();
        final Window window = this.config.activity.getWindow();
        final View decorView = window.getDecorView();
        // the window is not attached yet, so lay out once it is
        if (decorView.getWindowToken() == null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    updateLayout(now, anchorX, anchorY);
                }
            });
        } else {
            updateLayout(now, anchorX, anchorY);
        }
    }

    private boolean layoutListening;

    /**
     * Records the anchor and fills anchorPoint through ViewUtils, passing the visible area's top.
     * It lays out again only when the point moved or the layer is not showing, so repeated
     * global-layout callbacks with an unmoved anchor do nothing.
     */
    public void updatePosition(View anchor) {
        this.anchor = anchor;
        if (anchor != null) {
            adjustVisibleRect();
            if (config.above) {
                ViewUtils.getPointAbove(anchor, visibleRect.top, anchorPoint);
            } else {
                ViewUtils.getPointBelow(anchor, visibleRect.top, anchorPoint);
            }

            if (lastPoint == null || layer == null || !layer.isShowing() || !lastPoint.equals(anchorPoint)) {
                postLayout(anchorPoint.x, anchorPoint.y);
                lastPoint.set(anchorPoint.x, anchorPoint.y);
            }
        }
    }

    public void show(View anchor) {
        // Needs a non-null anchor; the listener stays registered until release, while hide only
        // stops it reacting through layoutListening.
        this.layoutListening = true;
        this.anchor = anchor;
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(this);
        updatePosition(anchor);
    }


    private Point anchorPoint;
    private Point lastPoint;
    protected View anchor;
    protected Rect visibleRect;

    protected void adjustVisibleRect() {
        // The visible area is the content view's rect with its top moved down by the view's top
        // padding.
        View decorView = config.activity.findViewById(android.R.id.content);
        ViewUtils.getViewRect(decorView, 0, visibleRect);
        visibleRect.top += decorView.getPaddingTop();
    }

    @Override
    public void onGlobalLayout() {
        if (anchor != null && layoutListening) {
            updatePosition(anchor);
        }
    }

    public void hide() {
        // hide keeps the layer and views, so a direct updatePosition call can show them again; the
        // dismiss listener receives null as its dialog.
        layoutListening = false;
        if (layer != null) {
            layer.hide();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    /**
     * Unregisters from the anchor, hides the tip, and drops the layer and root view, so the next
     * layout inflates everything again.
     */
    public void release() {
        if (anchor != null) {
            ViewUtils.removeOnGlobalLayoutListener(anchor.getViewTreeObserver(), this);
            anchor = null;
        }
        hide();
        if (layer != null) {
            layer.release();
        }
        layer = null;
        rootView = null;

    }

    @Override
    public void onClick(View v) {
        // Each branch releases the tip before calling the listener, and backdrop clicks do nothing
        // when ignoreBackgroundClick is set.
        if (v.getId() == config.closeId) {
            release();
            if (config.listener != null) {
                config.listener.onCloseClick(v);
            }
        } else if (v.getId() == config.contentId || v.getId() == config.followingArrowId) {
            release();
            if (config.listener != null) {
                config.listener.onContentClick(v);
            }
        } else if (v.getId() == R.id.popuptip_background) {
            if (!config.ignoreBackgroundClick) {
                release();
                if (config.listener != null) {
                    config.listener.onCloseClick(v);
                }
            }

        }
    }

    public interface OnPopupClickListener {
        void onCloseClick(View view);

        void onContentClick(View view);
    }

    /**
     * Settings shared by reference between a builder and the tips it builds; -1 in the resource
     * fields means unset.
     */
    protected static class PopupConfig {
        public Activity activity;
        public int backgroundRes;
        public int closeId;
        public int followingArrowId;
        public OnPopupClickListener listener;
        public int iconRes;
        public int iconWidth;

        public CharSequence primaryText;
        public String secondaryText;
        public int iconHeight;
        public int layoutRes;
        public int gravity;
        public int animationRes;
        public int arrowOffset;
        public int contentId;
        public boolean above;
        public boolean keepArrowInside;
        public boolean ignoreBackgroundClick;
        public ViewGroup container;
        public int offsetX;
        public int offsetY;

        /**
         * Content, close and following-arrow ids default to the standard popuptip ids, so a layout
         * using those ids gets click handling with no extra setup.
         */
        public PopupConfig() {
            iconWidth = -1;
            iconHeight = -1;
            gravity = 0;
            animationRes = -1;
            layoutRes = -1;
            contentId = R.id.popuptip_btn_content;
            closeId = R.id.popuptip_btn_close;
            followingArrowId = R.id.popuptip_arrow_following;
            backgroundRes = -1;
            iconRes = -1;
            above = false;
            arrowOffset = 0;
            keepArrowInside = false;
            ignoreBackgroundClick = false;
            container = null;
            offsetX = 0;
            offsetY = 0;
        }
    }

    public static PopupBuilder builder(Activity activity) {
        return new PopupBuilder(activity);
    }

    public static class PopupBuilder {
        View view;
        PopupConfig config;

        public PopupBuilder(Activity activity) {
            this.config = new PopupConfig();
            this.config.activity = activity;
        }

        public PopupBuilder setLayoutRes(@LayoutRes int layoutRes) {
            this.config.layoutRes = layoutRes;
            return this;
        }

        public PopupBuilder setBackgroundRes(@ColorRes int backgroundRes) {
            this.config.backgroundRes = backgroundRes;
            return this;
        }

        public PopupBuilder setOnPopupClickListener(OnPopupClickListener listener) {
            this.config.listener = listener;
            return this;
        }

        public PopupBuilder setArrowOffset(int arrowOffset) {
            // Also sets gravity to END | TOP, replacing an earlier alignTopCenter; whichever of
            // the two is called last wins.
            config.gravity = Gravity.END | Gravity.TOP;
            config.arrowOffset = arrowOffset;
            return this;
        }

        public PopupBuilder setOffsetX(int offsetX) {
            config.offsetX = offsetX;
            return this;
        }

        public PopupBuilder setOffsetY(int offsetY) {
            config.offsetY = offsetY;
            return this;
        }

        public PopupBuilder alignTopCenter() {
            config.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            return this;
        }

        public PopupTip build() {
            checkConfig();
            // The tip keeps this builder's config object, so setters called on the builder
            // afterwards also change this tip.
            PopupTip popup = new PopupTip(config);
            view = null;
            return popup;
        }

        private void checkConfig() {
            if (config.layoutRes == -1) {
                throw new IllegalArgumentException("pls set the base layout");
            }
        }

        public PopupBuilder setAbove(boolean above) {
            config.above = above;
            return this;
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (layer != null) {
            View wrapper = layer.getWrapper();
            if (wrapper != null) {
                wrapper.setAlpha(alpha);
                // Zero alpha also makes the wrapper INVISIBLE and any other value makes it
                // VISIBLE; before a wrapper exists the value is only stored.
                wrapper.setVisibility(alpha == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }
}
