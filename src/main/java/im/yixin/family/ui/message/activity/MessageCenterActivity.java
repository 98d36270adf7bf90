/*
 * Hosts two message lists, the about-me and notification fragments, as tabs in a ViewPager with a
 * PagerSlidingTabStrip, under a toolbar whose clear action empties the visible list. onCreate must
 * set up the toolbar first, then the fragment array, then the pager, because the adapter reads the
 * array and the page callbacks use clearItem. The fragments report back through updateTab and
 * refreshClearItem, which find the caller in the array by identity. Selecting a page shows or
 * hides the clear item according to that list's contents, then marks the list read.
 */
package im.yixin.family.ui.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.PagerSlidingTabStrip;
import im.yixin.family.ui.message.fragment.MessageAboutMeFragment;
import im.yixin.family.ui.message.fragment.MessageListFragment;
import im.yixin.family.ui.message.fragment.MessageNotificationFragment;

/**
 * 消息中心
 */

public class MessageCenterActivity extends YXFBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Clear action taken from the inflated toolbar menu; its visibility follows whether the
     * current page's list has items.
     */
    private MenuItem clearItem;

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Page order is fixed: index 0 is about-me and index 1 is notifications, and the same indices
     * serve as pager positions and tab indices.
     */
    private MessageListFragment[] fragments;

    /**
     * Launches the activity with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initToolbar();
        initFragments();
        initPager();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.message);
        toolbar.inflateMenu(R.menu.setting_clear_menu);
        clearItem = toolbar.getMenu().findItem(R.id.action_clear);
        // Only action_clear is consumed; any other item returns false so it goes on to default
        // handling.
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_clear: {
                                clearCurrent();
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    private void initFragments() {
        fragments = new MessageListFragment[]{
                new MessageAboutMeFragment(),
                new MessageNotificationFragment()
        };
        // After recreation the fragment manager restores the pager's fragments under the
        // adapter's tags, so those restored instances take the place of the new ones.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            if (restored instanceof MessageListFragment) {
                fragments[i] = (MessageListFragment) restored;
            }
        }
    }

    private void initPager() {
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentAt(position);
            }

            // getItem hands out the instance already stored in fragments rather than creating one,
            // so the pager, indexOf and clearCurrent all work on the same objects.
            public MessageListFragment fragmentAt(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab text comes from each fragment's own title string resource.
                return getString(fragmentAt(position).getTitleRes());
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabStrip = findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

    }

    /**
     * Called by a fragment to badge its own tab; a fragment not in the array (index -1) is
     * ignored. For example, the notification fragment calling with showDot false and number 3
     * badges tab 1.
     */
    public void updateTab(MessageListFragment fragment, boolean showDot, int number) {
        int index = indexOf(fragment);
        if (index >= 0) {
            tabStrip.setTabBadge(index, showDot, number);
        }
    }

    /**
     * Only the fragment on the visible page may change the clear item, so a background list that
     * gains items does not show the action over another page.
     */
    public void refreshClearItem(MessageListFragment fragment) {
        int index = indexOf(fragment);
        if (index >= 0 && viewPager.getCurrentItem() == index) {
            clearItem.setVisible(fragment.hasItems());
        }

    }

    /**
     * Compares by reference, not equals, so only the exact instances in fragments match; returns
     * the first match or -1.
     */
    private int indexOf(MessageListFragment fragment) {
        int index = -1;
        for (int i = 0; i < fragments.length; i++) {
            if (fragment == fragments[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void clearCurrent() {
        int index = viewPager.getCurrentItem();
        // getItem returns the stored instance, so this clears the fragment actually on screen.
        MessageListFragment fragment = (MessageListFragment) pagerAdapter.getItem(index);
        fragment.clearAll();
    }

    /**
     * Runs on each page selection: the clear item is shown only if the newly selected list has
     * items, and that list is then marked read.
     */
    private void refreshPage(int position) {
        MessageListFragment pager = (MessageListFragment) pagerAdapter.getItem(position);
        clearItem.setVisible(pager.hasItems());
        pager.markAllRead();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        refreshPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
