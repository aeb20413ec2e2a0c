/*
 * Tests PrivacyActivity under Robolectric: on first launch it shows a dialog that back cannot
 * close and whose two links open documents, cancel finishes without saving agreement, and agree
 * saves the flag and opens MainActivity. Each test launches the activity, reads the most recent
 * dialog from ShadowDialog, and checks the "hasAgreedPrivacyPolicy" flag in the "MyPrefsFile"
 * preferences, which persists across launches within one test.
 */
package com.hy.shyxcezkb.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private Activity launch() {
        // setup() runs create, start and resume, so a dialog shown at launch is already recorded
        // by ShadowDialog when this returns.
        return Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    private boolean agreed(Activity activity) {
        // Defaults to false, so a flag that was never written counts as not agreed.
        return activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getBoolean("hasAgreedPrivacyPolicy", false);
    }

    @Test
    public void firstLaunchShowsDialogThatBackDoesNotClose() {
        Activity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must ignore back, so it stays open and nothing is saved.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(agreed(activity));
    }

    @Test
    public void linksOpenTheirDocumentsInColorPrimary() {
        Activity activity = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"《用户协议》", "《隐私政策》"};
        String[] urls = {"https://docs.example/doc/user-agreement", "https://docs.example/doc/privacy-policy"};
        // The loop pairs spans with titles and URLs by index, so it expects the agreement link
        // before the policy link.
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(content);
            // Robolectric records the click's intent instead of opening a browser; taking it here
            // leaves nothing queued for the next link.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
            TextPaint paint = new TextPaint();
            // Applies the span's styling to a fresh paint, which must come out in colorPrimary
            // with no underline.
            spans[i].updateDrawState(paint);
            assertEquals(activity.getResources().getColor(R.color.colorPrimary), paint.getColor());
            assertFalse(paint.isUnderlineText());
        }
    }

    @Test
    public void cancelClearsFlagAndFinishes() {
        Activity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(agreed(activity));
        // The flag is still unset after cancel, so a second launch must build and show a new
        // dialog.
        launch();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreeOpensMainActivity() {
        Activity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreed(activity));
    }

    @Test
    public void launchAfterAgreeGoesStraightToMainActivity() {
        Activity first = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        shadowOf(first).clearNextStartedActivities();
        // Clears the first launch's intents and dialogs, so any dialog or intent seen below comes
        // from the second launch.
        ShadowDialog.reset();
        Activity activity = launch();
        // No dialog here shows that the saved flag skips the prompt.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
