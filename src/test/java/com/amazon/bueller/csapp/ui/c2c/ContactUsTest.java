/*
 * Exercises the contact-us flow under Robolectric: the issue tree in IssueListActivity, what a
 * leaf opens (PhoneListActivity or an inline other-number form), and the number rules that form
 * applies per marketplace. Each test begins with TestServer.setUp, then builds settings and loads
 * issue and account content before it creates an activity. The helpers read preference titles,
 * press back and fill in the form, and drain the main looper where the app posts work.
 */
package com.amazon.bueller.csapp.ui.c2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.TestServer;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.ui.c2c.dialog.OtherPhoneNumForm;
import com.amazon.tv.util.AmazonMarketplace;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
    }

    /**
     * Settings come first, then issues and account data, so an activity built afterwards finds
     * both already loaded.
     */
    private static void load() {
        TestServer.settings();
        TestServer.load(RestUtils.ISSUES_CONTENT_URI);
        TestServer.load(RestUtils.ACCOUNT_CONTENT_URI);
    }

    private static List<String> titles(PreferenceScreen screen) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            titles.add(screen.getPreference(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Idling the main looper after the key press lets any screen change posted by the back key
     * happen before the caller asserts.
     */
    private static void back(IssueListActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types number into the other-number form shown in parent and presses its button.
     */
    private static void enter(ViewGroup parent, String number) {
        // The form is taken to be the last child of parent, which is where a leaf choice appends
        // it.
        ViewGroup form = (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
        // Children are handled in order, so the text is in place for the click only when the
        // EditText comes before the Button; every EditText gets the same number.
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setText(number);
            } else if (child instanceof Button) {
                child.performClick();
            }
        }
    }

    @Test
    public void issueTreeOpensChildrenAndBackReturnsToTheParentWithTheIssueSelected() {
        load();
        IssueListActivity activity = Robolectric.buildActivity(IssueListActivity.class).setup().get();
        assertEquals(List.of("Device", "Network", "Billing"), titles(activity.getPreferenceScreen()));
        // Idling delivers the selection, which updates the description text under the list.
        activity.getListView().setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Choose a topic and we will call you. You can also get help at http://us.tv-support.example/help",
                ((TextView) activity.findViewById(R.id.issuetextView)).getText().toString());

        TestServer.choose(activity, 0);
        assertEquals(List.of("Will not turn on", "Remote"), titles(activity.getPreferenceScreen()));
        TestServer.choose(activity, 1);
        assertEquals(List.of("Remote does not pair", "Voice search does not work"), titles(activity.getPreferenceScreen()));

        // Each back steps one level up and reselects the entry that was opened (Remote at 1, then
        // Device at 0); at the top level back finishes the activity.
        back(activity);
        assertEquals(List.of("Will not turn on", "Remote"), titles(activity.getPreferenceScreen()));
        assertEquals(1, activity.getListView().getSelectedItemPosition());
        back(activity);
        assertEquals(List.of("Device", "Network", "Billing"), titles(activity.getPreferenceScreen()));
        assertEquals(0, activity.getListView().getSelectedItemPosition());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leafOpensTheAccountsPhoneListOrWithoutNumbersTheOtherNumberForm() throws Exception {
        TestServer.signIn("G070L81234567890");
        load();
        IssueListActivity issues = Robolectric.buildActivity(IssueListActivity.class).setup().get();
        // Position 2 is a leaf; with a signed-in account it starts the phone settings action
        // instead of showing anything inline.
        TestServer.choose(issues, 2);
        Intent phone = shadowOf(issues).getNextStartedActivity();
        assertEquals("com.amazon.device.settings.action.PHONE", phone.getAction());
        PhoneListActivity phones = Robolectric.buildActivity(PhoneListActivity.class, phone).setup().get();
        assertEquals(List.of("206-555-0100", "206-555-0123", "425-555-0199", "Other phone number"),
                titles(phones.getPreferenceScreen()));

        // Resetting and loading again without signing in leaves an account with no numbers, so the
        // same leaf starts nothing and adds one view to the root instead.
        TestServer.setUp();
        load();
        issues = Robolectric.buildActivity(IssueListActivity.class).setup().get();
        ViewGroup root = issues.findViewById(R.id.root_view);
        int before = root.getChildCount();
        TestServer.choose(issues, 2);
        assertNull(shadowOf(issues).getNextStartedActivity());
        assertEquals(before + 1, root.getChildCount());
    }

    @Test
    public void otherNumberFormRejectsABadNumberAndHandsOnTheNormalizedOne() {
        load();
        IssueListActivity issues = Robolectric.buildActivity(IssueListActivity.class).setup().get();
        TestServer.choose(issues, 2);
        ViewGroup root = issues.findViewById(R.id.root_view);
        ViewGroup form = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Phone number", ((TextView) form.getChildAt(0)).getText().toString());
        assertEquals("Ready to call", ((TextView) form.getChildAt(1)).getText().toString());

        // Seven digits are rejected: the error text appears at child 3 and no confirmation dialog
        // is created.
        enter(root, "555-0100");
        assertEquals("Please enter a valid phone number.", ((TextView) form.getChildAt(3)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestDialog());

        // The country code and punctuation are dropped, and the number comes back in dashed form
        // in the confirmation message.
        enter(root, "+1 (206) 555-0100");
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Customer service will call you at 206-555-0100.", shadowOf(confirmation).getMessage());
    }

    /**
     * The number the form hands on for typed, or null when it shows its error.
     */
    private static String formResult(String typed) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda store the result, since a lambda cannot assign a
        // local variable.
        String[] handedOn = new String[1];
        // The form is built in a bare FrameLayout, outside any activity; the callback fires only
        // for a number the form accepts.
        OtherPhoneNumForm.invokeWizard(parent, pref -> handedOn[0] = pref.getPhoneNum());
        enter(parent, typed);
        return handedOn[0];
    }

    @Test
    public void numberRulesForUsAndGermany() throws Exception {
        TestServer.settings();
        // US cases: spaces and a leading 1 are stripped to ten digits; an area code starting with
        // 1, nine digits, or letters all leave the result null.
        assertEquals("2065550100", formResult("206 555 0100"));
        assertEquals("2065550100", formResult("1-206-555-0100"));
        assertNull(formResult("106 555 0100"));
        assertNull(formResult("11065550100"));
        assertNull(formResult("206555010"));
        assertNull(formResult("abc"));

        // Changing the property and signing in again makes the rebuilt settings apply the German
        // rules.
        System.setProperty("amazon.account.PFM", AmazonMarketplace.DE);
        TestServer.signIn("G070L81234567890");
        TestServer.settings();
        // German cases: a +49 prefix is dropped but a typed leading 0 is kept; the other four
        // inputs are rejected.
        assertEquals("30123456", formResult("+49 30 123456"));
        assertEquals("030123456", formResult("030 123456"));
        assertNull(formResult("49 12345"));
        assertNull(formResult("1234567890123"));
        assertNull(formResult("12345"));
        assertNull(formResult("2065550100123456"));
    }
}
