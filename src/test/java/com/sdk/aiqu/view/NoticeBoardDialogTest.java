/*
 * Shows NoticeBoardDialog on a bare Robolectric Activity with content and noticeId arguments, then
 * checks three things: the content lands in dialog_tv_text2, each tap of iv_is_show flips the
 * notice_is_show_n7 flag in the AiquSPUtils.SP_NAME preferences, and only dialog_btn_close calls
 * the click listener.
 */
package com.sdk.aiqu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.sdk.aiqu.R;
import com.sdk.aiqu.util.AiquSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoardDialogTest {

    @Test
    public void showsTheNoticeSavesItsEyeToggleAndTellsTheListenerOnClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeBoardDialog notice = new NoticeBoardDialog();
        Bundle args = new Bundle();
        args.putString("content", "今晚维护两小时");
        args.putString("noticeId", "n7");
        notice.setArguments(args);
        // A one-element array, because the lambda can capture only effectively final locals; the
        // listener sets its slot.
        boolean[] known = {false};
        notice.setClicklistener(() -> known[0] = true);
        notice.show(activity.getFragmentManager(), "notice");
        // Runs the show transaction and the queued main-looper work, so getDialog and its views
        // exist before the asserts.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("今晚维护两小时", ((TextView) notice.getDialog().findViewById(R.id.dialog_tv_text2)).getText().toString());
        SharedPreferences sp = activity.getSharedPreferences(AiquSPUtils.SP_NAME, Context.MODE_PRIVATE);
        // Each read passes the default opposite to the expected value, so a key that was never
        // written fails the assert.
        notice.getDialog().findViewById(R.id.iv_is_show).performClick();
        assertTrue(sp.getBoolean("notice_is_show_n7", false));
        notice.getDialog().findViewById(R.id.iv_is_show).performClick();
        assertFalse(sp.getBoolean("notice_is_show_n7", true));

        // Toggling must not have fired the listener.
        assertFalse(known[0]);
        notice.getDialog().findViewById(R.id.dialog_btn_close).performClick();
        assertTrue(known[0]);
    }
}
