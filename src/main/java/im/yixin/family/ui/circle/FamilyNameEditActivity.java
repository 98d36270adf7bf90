/*
 * Lets the user rename a family. The family id and current name come from the launching intent.
 * The name is shown in an input limited to 15 characters, with a live character count, and tapping
 * the toolbar save action sends the trimmed name to the current session's FamilyService. The
 * activity stays open until onEvent receives the result event: it closes on success and passes any
 * error code to ErrorCodeHelper. onCreate must call readIntentExtras before setupInput, because
 * the input is filled from familyName, and setupToolbar before setupInput, because the text
 * watcher uses saveMenuItem.
 */
package im.yixin.family.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyInfoResultEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.ClearEditText;
import im.yixin.stat.StatTracker;
import im.yixin.util.ToastUtils;

public class FamilyNameEditActivity extends YXFBaseActivity {

    private ClearEditText nameInput;
    private TextView lengthTip;

    private MenuItem saveMenuItem;

    private String familyId;
    private String familyName;

    /**
     * Callers pass the current name before the family id, although the extras are written id
     * first.
     */
    public static void start(Context context, String oldName, String groupId) {
        Intent intent = new Intent(context, FamilyNameEditActivity.class);
        intent.putExtra("FAMILY_ID", groupId);
        intent.putExtra("FAMILY_NAME", oldName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_name_edit);

        readIntentExtras();
        bindViews();
        setupToolbar();
        setupInput();
    }

    /**
     * A missing id only shows a toast and returns early, which leaves familyName null, so the
     * input starts empty.
     */
    public void readIntentExtras() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.show(this, getString(R.string.load_fail_try_again));
            return;
        }
        familyName = getIntent().getStringExtra("FAMILY_NAME");
    }

    private void bindViews() {
        nameInput = (ClearEditText) findViewById(R.id.nick_input_box);
        lengthTip = (TextView) findViewById(R.id.input_length_tip);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.family_name);
        toolbar.inflateMenu(R.menu.setting_save_menu);
        saveMenuItem = toolbar.getMenu().findItem(R.id.action_save);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_save:
                        saveName();
                        return true;
                }
                return false;
            }
        });
    }

    private void setupInput() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                showLength(length);
            }
        });
        // The filter is set before setText, and TextView applies filters to setText as well as to
        // typing, so a stored 20-character name appears cut to its first 15 characters.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        // setText fires afterTextChanged through the watcher added above, so the count and the
        // save item start in step with the text. A 4-character name shows 4 and enables save; a
        // null name gives length 0 and disables it.
        nameInput.setText(familyName);
        // Puts the cursor at the end of the prefilled name, or at 0 when there is none.
        nameInput.setSelection(TextUtils.isEmpty(familyName) ? 0 : nameInput.getText().length());
    }

    private void showLength(int length) {
        lengthTip.setText(getString(R.string.fifteen_length_tip, length));
        // Save is enabled by the raw length, so text made only of spaces enables it. saveName then
        // trims that text to empty and shows the empty-name toast.
        saveMenuItem.setEnabled(length > 0);
    }

    private void saveName() {
        // The trimmed value also overwrites familyName, so "  Home " is sent as "Home".
        familyName = nameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(familyName)) {
            StatTracker.track("ManageChangeNameSave", "Home");
            FamilyService service = getFamilyService();
            if (service != null) {
                // The request only starts the change; the activity stays open until onEvent
                // receives the reply.
                service.modifyFamilyName(familyId, familyName, 2);
            } else {
                ToastUtils.show(this, getString(R.string.network_failed_unavailable));
            }
        } else {
            ToastUtils.show(this, getString(R.string.family_name_cannot_empty));
        }
    }

    /**
     * Returns null when no session is current, and saveName reports that as the network being
     * unavailable.
     */
    private FamilyService getFamilyService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session == null ? null : session.getFamilyService();
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            // Only this event code is handled, and the cast below requires every event with this
            // code to be a FamilyInfoResultEvent.
            case -2147287038: {
                // The activity finishes on success. Otherwise the error code goes to
                // ErrorCodeHelper.
                FamilyInfoResultEvent resultEvent = (FamilyInfoResultEvent) event;
                if (resultEvent.hasCause()) {
                    ErrorCodeHelper.handleCode(this, resultEvent.getErrorCode());
                } else  {
                    finish();
                }
            }
            break;
        }
    }
}
