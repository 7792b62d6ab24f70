/*
 * Drives the consent screen in one Robolectric activity. It taps each clickable span in the clause
 * text and checks which WebViewActivity address is started, then agrees, then disagrees through
 * the confirmation dialog. Finally it checks back presses on a fresh instance. Each
 * getNextStartedActivity call removes one intent from the shadow's queue, so the assertions have
 * to follow the clicks in exactly this order.
 */
package com.melrovo.ldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melrovo.common.GlobarVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.files.PreferenceStore;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class PermissionApplyActivityTest {
    @Test
    public void clauseLinksAgreeDisagreeAndBack() {
        PermissionApplyActivity apply = Robolectric.buildActivity(PermissionApplyActivity.class).setup().get();
        TextView clause = apply.findViewById(R.id.permission_clause);
        // Spans come back in text order, so index 0 must be the service rules link and index 1 the
        // privacy clause link; reordering the clause text would swap these assertions.
        ClickableSpan[] links = ((Spanned) clause.getText()).getSpans(0, clause.length(), ClickableSpan.class);
        links[0].onClick(clause);
        Intent rules = shadowOf(apply).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(GlobarVar.BaseUrl + "servicerules.html", rules.getStringExtra("URL"));
        links[1].onClick(clause);
        assertEquals(GlobarVar.BaseUrl + "privacyclause.html", shadowOf(apply).getNextStartedActivity().getStringExtra("URL"));

        apply.findViewById(R.id.btn_permission_agree).performClick();
        assertTrue(PreferenceStore.getBoolean(apply, "isAgree"));
        assertEquals(MainActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());

        apply.findViewById(R.id.btn_permission_disagree).performClick();
        // The same activity is reused after agreeing. The positive button is clicked inside
        // Support.exits, and the main looper is idled so posted work runs before the result is
        // read.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认不同意并退出软件吗？", shadowOf(ask).getMessage());
        assertTrue(Support.exits(() -> {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(apply.isFinishing());

        // A new instance is built because the first one is finishing. Two presses in a row are
        // expected: Support.exits reports nothing for the first and reports the second.
        PermissionApplyActivity again = Robolectric.buildActivity(PermissionApplyActivity.class).setup().get();
        assertFalse(Support.exits(again::onBackPressed));
        assertTrue(Support.exits(again::onBackPressed));
    }
}
