/*
 * Screen for picking a country or region code. Each edit of the search field schedules a list
 * refresh 200 ms later, so fast typing runs one CountryCodes.search per pause rather than one per
 * keystroke. An empty query shows the letter index and a non-empty one hides it. Touching a letter
 * scrolls to that letter's row, and tapping a country row returns its code and name in the
 * COUNTRY_INFO extra with RESULT_OK.
 */
package im.yixin.family.ui.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.util.country.CountryCodes;
import im.yixin.common.widget.LetterIndexView;
import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.login.country.CountryAdapter;
import im.yixin.family.ui.login.helper.LoginArgs;
import im.yixin.family.widget.EmptyRecyclerView;

public class CountryAndRegionActivity extends YXFBaseActivity implements TextWatcher, View.OnClickListener,
        LetterIndexView.OnTouchingLetterChangedListener {

    private Toolbar toolbar;
    private EditText searchText;
    private EmptyRecyclerView countryList;
    private LetterIndexView letterIndex;
    private TextView letterHint;
    private View cancelView;
    private CountryAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last letter scrolled to. It starts empty, so the first touched letter always scrolls, and
     * repeated callbacks for the same letter are skipped.
     */
    String currentLetter = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateList();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_and_region_layout);
        initViews();
        initList();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.country_and_region);

        searchText = (EditText) findViewById(R.id.search_text);
        cancelView = findViewById(R.id.cancel);
        countryList = (EmptyRecyclerView) findViewById(R.id.country_list_view);
        countryList.setEmptyView(findViewById(R.id.empty));
        letterIndex = (LetterIndexView) findViewById(R.id.letter_index);
        letterHint = (TextView) findViewById(R.id.letter_hit);

        searchText.addTextChangedListener(this);
        cancelView.setOnClickListener(this);
        letterIndex.setOnTouchingLetterChangedListener(this);
        letterIndex.setLetters(R.array.letters_fun_star_abc);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        countryList.setLayoutManager(layoutManager);
    }

    private void initList() {
        adapter = new CountryAdapter();
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only country rows forward clicks, and their bind stores the CountryInfo in the
                // view tag, which is read back here.
                CountryCodes.CountryInfo ci = (CountryCodes.CountryInfo) view.getTag();
                finishWithCountry(ci);
            }
        });
        countryList.setAdapter(adapter);
        // The first fill runs immediately from the current search text instead of waiting for the
        // delayed handler.
        updateList();
    }

    private void updateList() {
        String str = searchText.getText().toString();
        // isOneKeyword is true for any non-empty text. The index is hidden while a query is
        // entered and shown again when the field is cleared.
        boolean isOneKeyword = !TextUtils.isEmpty(str);
        adapter.setCountries(CountryCodes.search(str));
        letterIndex.setVisibility(isOneKeyword ? View.GONE : View.VISIBLE);
    }

    private void finishWithCountry(CountryCodes.CountryInfo info) {
        // A row without a CountryInfo tag does nothing, and the screen stays open.
        if (info == null) {
            return;
        }
        Intent intent = new Intent();
        // The extra holds whatever LoginArgs.setCountry builds from the chosen code and name.
        intent.putExtra("COUNTRY_INFO", LoginArgs.setCountry(null, info.code, info.name));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLetterChanged(String str) {
        // The hint shows every touched letter, even a repeat; only the scroll below is skipped for
        // repeats.
        letterHint.setVisibility(View.VISIBLE);
        letterHint.setText(str);
        if (!currentLetter.equals(str)) {
            currentLetter = str;
            // Position stays -1 for a letter with no entry, so no scroll happens, while the star
            // and up-arrow entries jump to the top. Example: a letter mapped to 12 with 40 rows
            // puts row 12 at the top edge (offset 0), but 12 with only 5 rows, as after filtering,
            // is ignored.
            int position = -1;
            if (CountryCodes.letterPositions.containsKey(str)) {
                position = CountryCodes.letterPositions.get(str);
            } else if (str.equals("☆") || str.equals("↑")) {
                position = 0;
            }
            if (position >= 0 && position < adapter.getItemCount()) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public void onTouchReleased() {
        // INVISIBLE rather than GONE, so the hint keeps its layout space.
        letterHint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelView) {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Removing the pending message before posting a new one turns the delay into a debounce:
        // typing two letters within 200 ms gives one search for both, run 200 ms after the last
        // key.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 200);
    }
}
