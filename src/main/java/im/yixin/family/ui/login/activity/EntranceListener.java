/*
 * Fragments use this to have the host show login or verify.
 */
package im.yixin.family.ui.login.activity;

import android.os.Bundle;

public interface EntranceListener {
    void showLogin(Bundle args);

    void showVerify(Bundle args);
}
