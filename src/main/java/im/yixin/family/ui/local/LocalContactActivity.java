/*
 * Contact picker screen. It shows a search row followed by the sectioned list from
 * LoadContactsTask and filters that list by name or pinyin as the query changes. A tapped contact
 * is returned as the PICK_CONTACT extra with RESULT_OK. A side letter index scrolls to a group's
 * label using the positions the task supplies. contactItems backs the adapter and is rebuilt in
 * place, while localContacts keeps the full loaded list that filtering starts from.
 */
package im.yixin.family.ui.local;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.yixin.common.widget.LetterIndexView;
import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.local.list.LocalAdapter;
import im.yixin.family.ui.local.list.SearchListener;
import im.yixin.family.ui.local.model.ContactItem;
import im.yixin.family.ui.local.model.LabelItem;
import im.yixin.family.ui.local.model.ListItem;
import im.yixin.family.ui.local.model.SearchItem;
import im.yixin.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class LocalContactActivity extends YXFBaseActivity implements LetterIndexView.OnTouchingLetterChangedListener {

    private RecyclerView contactList;
    private BaseRecyclerAdapter adapter;
    // The adapter's backing list; within this class it is assigned once, so every change must
    // mutate it and then notify the adapter.
    private List<ListItem> contactItems;
    // Stays null until the load finishes, which turns filterContacts into a no-op before then.
    private List<ListItem> localContacts;
    private LetterIndexView letterIndexView;
    private TextView letterHitView;
    // Maps a letter to its adapter position, with -1 for an empty group; stays null until the task
    // sends indexes.
    private Map<String, Integer> letterPositions;
    // Created in onPreLoad and put back at position 0 on every rebuild.
    private SearchItem searchItem;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contact);
        initViews();
        initToolbar();
        initContactList();
        initLetterIndex();
    }

    private void initViews() {
        contactList = (RecyclerView) findViewById(R.id.local_contact);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.choose_contact);
    }

    private void initContactList() {
        // 联系人
        contactList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);

        contactList.setLayoutManager(layoutManager);

        contactItems = new ArrayList<>();
        // Query text from the search row comes back through this listener.
        adapter = new BaseRecyclerAdapter(contactItems, new LocalAdapter(new SearchListener() {
            @Override
            public void onQueryChanged(String s) {
                filterContacts(s);
            }
        }), new ItemClickListener<ListItem>() {

            @Override
            public void onItemClick(View view, int pos, ListItem data) {
                // Label and search rows ignore taps; only contact rows finish the screen.
                if (data instanceof ContactItem) {
                    ContactItem item = (ContactItem) data;
                    setResult(Activity.RESULT_OK, new Intent().putExtra("PICK_CONTACT", item.contact));
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, int pos, ListItem data) {
                return false;
            }
        });

        contactList.setAdapter(adapter);

        // load contacts in local
        loadContacts();
    }

    private void initLetterIndex() {
        letterIndexView = (LetterIndexView) findViewById(R.id.letter_index);
        letterHitView = (TextView) findViewById(R.id.letter_hit);
        letterIndexView.setOnTouchingLetterChangedListener(this);
        // Loads the letter set from a resource, so the letters shown must match the keys the task
        // produces.
        letterIndexView.setLetters(R.array.letters_end_sharp_abc);
    }

    private void filterContacts(String query) {
        if (localContacts == null) {
            return;
        }
        boolean hasQuery = !TextUtils.isEmpty(query);
        // The index is hidden while a query is active, because filtered positions no longer match
        // letterPositions.
        letterIndexView.setVisibility(hasQuery ? View.GONE : View.VISIBLE);

        contactItems.clear();
        // The search row stays first so the query field remains on screen.
        contactItems.add(searchItem);
        if (!hasQuery) {
            contactItems.addAll(localContacts);
        } else {
            List<ListItem> list = new ArrayList<>();
            for (ListItem item : localContacts) {
                // Only contact rows are kept, so labels, including the empty-result failure label,
                // disappear while filtering.
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    String name = contactItem.contact.getDisplayName();
                    // Tests the raw query against the name first, then against its pinyin from
                    // PinyinUtil; String.contains is case-sensitive.
                    if (name.contains(query)) {
                        list.add(item);
                    } else {
                        String pinyin = PinyinUtil.toPinyin(name);
                        if (pinyin.contains(query)) {
                            list.add(item);
                        }
                    }
                }
            }
            contactItems.addAll(list);
        }

        // Rebuilds the whole list, so the adapter is notified of a full data change.
        adapter.notifyDataSetChanged();
    }

    private void loadContacts() {
        LoadContactsTask task = new LoadContactsTask(this, new ContactLoadCallback<ListItem>() {

            @Override
            public void onPreLoad() {
                // Added before loading starts, which puts the search row at position 0 and matches
                // index positions that begin at 1.
                searchItem = new SearchItem(getString(R.string.search));
                contactItems.add(searchItem);
            }

            @Override
            public void onContactsLoaded(List<ListItem> contacts) {
                // Results are discarded unless isInActivityStack() still reports the screen.
                if (!isInActivityStack()) {
                    return;
                }
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }

                // An empty load shows a single failure label instead. That label also becomes
                // localContacts, so clearing a search brings it back.
                if (contacts.size() == 0) {
                    contacts.add(new LabelItem(getString(R.string.local_contact_get_fail)));
                }

                localContacts = contacts;
                // Appended after the search row added in onPreLoad.
                contactItems.addAll(contacts);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onIndexesLoaded(Map<String, Integer> letters) {
                letterPositions = letters;
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // The letter last jumped to; repeated reports of it while the finger stays put skip the
    // scroll.
    String lastLetter = "";

    @Override
    public void onLetterChanged(String s) {
        letterHitView.setVisibility(View.VISIBLE);
        letterHitView.setText(s);

        // The hint text updates even for a repeated letter, but the scroll is skipped.
        if (lastLetter.equals(s)) {
            return;
        }
        lastLetter = s;
        int position = -1;
        // '↑' jumps to position 0, the search row, without needing the index map.
        if (s.equals("↑")) {
            position = 0;
        } else if (letterPositions != null) {
            position = letterPositions.get(s);
        }

        // Rejects -1 for empty groups and positions beyond the current list, such as the ones left
        // over while a filtered list is showing.
        if (position >= 0 && position < adapter.getItemCount()) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onTouchReleased() {
        // The hint is shown only while the index is being touched.
        letterHitView.setVisibility(View.GONE);
    }
}
