/*
 * A step view in a multi-step login flow: a plain class tied to a StepHost, not an Android
 * Fragment subclass. The constructor stores the activity and host, inflates the subclass layout
 * and passes the root to initViews. Subclasses supply the layout, the view wiring and their Step.
 * The lifecycle, back-press and event hooks do nothing here and are overridden as needed.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.login.fragment.BackHandler;
import im.yixin.family.ui.login.fragment.EntranceBaseFragment;

public abstract class BaseFragment implements YXFEventManager.Listener, BackHandler {
    private YXFBaseActivity activity;
    private StepHost host;
    private View rootView;
    private Bundle savedArgs;

    public BaseFragment(YXFBaseActivity baseActivity, StepHost host, ViewGroup group){
        this.activity = baseActivity;
        this.host = host;
        // getLayoutId and initViews run from this constructor, before any subclass constructor
        // body or field initializer, so they must not rely on subclass state. The view is inflated
        // against group for layout params but is not attached to it.
        rootView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), group, false);
        initViews(rootView);
    }

    public View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    public abstract Step getStep();

    protected StepHost getHost() {
        return host;
    }

    protected EntranceBaseFragment getEntranceFragment() {
        // Assumes the host passed to the constructor is an EntranceBaseFragment; any other
        // StepHost makes this cast throw.
        return (EntranceBaseFragment) host;
    }

    public YXFBaseActivity getActivity() {
        return activity;
    }

    void showLoading() {
        showLoadingMessage("");
    }

    void hideLoading() {
        DialogMaker.dismiss();
    }

    protected void showLoadingMessage(String message) {
        DialogMaker.showMessage(getActivity(), message);
    }

    public void restoreState(Bundle arguments){
        savedArgs = arguments;
    }

    public void release(){

    }

    public void onPause(){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void onEvent(YXFEvent yxfEvent) {

    }

    public enum Step {
        PHONE_NUMBER,
        VERIFY_CODE,
        NICKNAME_PWD
    }
}
