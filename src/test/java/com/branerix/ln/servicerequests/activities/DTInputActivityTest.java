/*
 * Robolectric tests drive the diagnostic-tree screen from the signed-in home screen to its end
 * states. Each test opens the tree and chooses an item, either by typing its code or through the
 * item search list, then taps start. It then answers by clicking the button whose text matches,
 * and checks the question or expectation fragment placed in the tree's container. The expectation
 * path continues into the request form, submits it and reads the order back from the server. The
 * helpers share one AppRunner, and setUp clears the singletons before signing in, so no test sees
 * state left by another.
 */
package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.testsupport.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/** The diagnostic tree from the home screen's tree button, against the server replacement's seeded tree of PUMP01 (Q1, its follow-up Q2). */
@RunWith(RobolectricTestRunner.class)
public class DTInputActivityTest {

    /**
     * Application context, used to resolve the expected string resources and to reach the
     * ApplicationProperties singleton.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        // Runs before signIn so the sign-in works on fresh singletons rather than on what the
        // previous test left in them.
        TestSupport.resetSingletons();
        runner.signIn();
    }

    private DTInputActivity openTree() {
        runner.click(R.id.mainActivity_imageButton_tree);
        // Returns the tree screen once the runner has reached it, so callers can look up its views
        // straight away.
        return runner.until(DTInputActivity.class);
    }

    /** Types into the field, taps its search button and picks the first row the item list shows. */
    private void search(DTInputActivity tree, int field, int button, String text) {
        ((EditText) tree.findViewById(field)).setText(text);
        runner.click(button);
        ((ListView) runner.until(ItemSearchActivity.class).findViewById(R.id.company_list)).performItemClick(null, 0, 0);
        // Waits until the tree screen is back so the chosen item is in place before the caller
        // taps start.
        runner.until(DTInputActivity.class);
    }

    /** Taps start and waits for the shown fragment to change. */
    private Fragment start(DTInputActivity tree) {
        runner.click(R.id.dtInputActivity_startButton);
        // The lambda yields null while the container is empty, so the wait ends at the first
        // fragment placed there.
        return runner.until("a question", () -> shown(tree));
    }

    private static Fragment shown(DTInputActivity tree) {
        // The tree's fragments are placed in container_frame_back; this is null until one is
        // shown, which the fault test relies on.
        return tree.getSupportFragmentManager().findFragmentById(R.id.container_frame_back);
    }

    private Fragment answer(DTInputActivity tree, String answer) {
        // The fragment is captured before the click so the wait below can tell its replacement
        // from it.
        Fragment before = shown(tree);
        // findFirst().get() throws when no button carries that text, which fails the test at the
        // wrong answer rather than later.
        buttons(before.getView(), new ArrayList<>()).stream().filter(b -> answer.contentEquals(b.getText()))
                .findFirst().get().performClick();
        // Also requires the new fragment's view, so callers can read its text fields at once.
        return runner.until("the next fragment", () -> shown(tree) != before && shown(tree).getView() != null ? shown(tree) : null);
    }

    /**
     * Walks the tree depth-first and collects Buttons in layout order, so get(0) on a row is that
     * row's first button.
     */
    private static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button) found.add((Button) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void itemSearchAndStartShowTheFirstQuestionWithAButtonPerAnswer() {
        DTInputActivity tree = openTree();
        // The action bar shows the diagnostics title from the moment the screen opens.
        assertEquals(context.getString(R.string.diagnosticsTitle), tree.getSupportActionBar().getTitle());
        search(tree, R.id.dtInputActivity_editText_itemCode, R.id.dtInputActivity_imageButton_search_item, "pump");

        Fragment question = start(tree);

        assertTrue(question instanceof QuestionFragment);
        assertEquals("Does the pump start?", text(question.getView(), R.id.questionID));
        ViewGroup rows = question.getView().findViewById(R.id.question_answer_linearLayout);
        // One row per answer of Q1: row 0 holds "Yes" and row 1 holds "No".
        assertEquals(2, rows.getChildCount());
        assertEquals("Yes", buttons(rows.getChildAt(0), new ArrayList<>()).get(0).getText().toString());
        assertEquals("No", buttons(rows.getChildAt(1), new ArrayList<>()).get(0).getText().toString());
        // The item input panel is hidden while a question is shown.
        assertEquals(View.GONE, tree.findViewById(R.id.dtinput_main_relative).getVisibility());
    }

    @Test
    public void answerWithAFollowUpShowsTheNextQuestion() {
        DTInputActivity tree = openTree();
        ((EditText) tree.findViewById(R.id.dtInputActivity_editText_itemCode)).setText("PUMP01");
        start(tree);

        // "Yes" leads to Q2, the follow-up question, not to an expectation.
        Fragment next = answer(tree, "Yes");

        assertTrue(next instanceof QuestionFragment);
        assertEquals("Is the pump noisy?", text(next.getView(), R.id.questionID));
    }

    @Test
    public void expectationOpensTheFormWhoseRequestCarriesTheEditedProblemAndSolution() {
        DTInputActivity tree = openTree();
        // the serial's default site (S110) differs from the service office site the form offers otherwise
        search(tree, R.id.dtInputActivity_serial_number_edittext, R.id.dtInputActivity_imageButton_search_serial, "SN-1002");
        start(tree);
        // "No" ends in an expectation fragment whose problem and solution are asserted below.
        Fragment expectation = answer(tree, "No");
        assertEquals("No power supply", text(expectation.getView(), R.id.problem));
        assertEquals("Check the fuse and the power cable", text(expectation.getView(), R.id.solution));

        expectation.getView().findViewById(R.id.expectation_button_newRequest).performClick();

        CreateActivity form = runner.until(CreateActivity.class);
        Intent create = form.getIntent();
        assertEquals("No power supply", create.getStringExtra("ExpectedProblem"));
        assertEquals("Check the fuse and the power cable", create.getStringExtra("ExpectedSolution"));
        assertEquals("PUMP01", create.getStringExtra("itemCodeFromExpectation"));
        assertEquals("S110", create.getStringExtra("siteFromExpectation"));
        // Opening the form finishes the tree screen, so Back does not return to it.
        assertTrue(tree.isFinishing());
        assertTrue(ApplicationProperties.getInstance(context).hasDiagnostics());

        assertEquals("PUMP01", text(form.getWindow().getDecorView(), R.id.createActivity_editText_itemCode));
        assertEquals("S110", text(form.getWindow().getDecorView(), R.id.createActivity_editText_site));
        ((EditText) form.findViewById(R.id.newRequest_editText_expectedProblem)).setText("No power & fuse <F1> blown");
        ((EditText) form.findViewById(R.id.createActivity_editText_subject)).setText("Pump does not start");
        ((EditText) form.findViewById(R.id.createActivity_editText_message)).setText("Found by the tree");
        form.findViewById(R.id.createActivity_create).performClick();
        runner.until(MainActivity.class);

        // the home list reloads and shows it; the server keeps what the form sent
        runner.until("the new request", () -> runner.homeList().stream()
                .anyMatch(o -> "Pump does not start".equals(o.getActivityLines().get(0).getSubject())));
        // One-element array so the anonymous callback can hand its result out; only
        // onResponseCallback fills it, so the other callbacks leave it null and the later wait
        // gets no body.
        String[] body = new String[1];
        new NetworkAdapter(context).apiRequest("newget", XMLParser.getInstance(context).getOrderRequestBody(), new OnNetworkResponse() {
            public void onResponseCallback(ResponseData response) { body[0] = response.getResponseData(); }
            public void onErrorCallback() { }
            public void onAuthorizationFailedCallback() { }
            public void onNullResponse() { }
        });
        XMLParser parser = XMLParser.getInstance(context);
        // Waits until the response body has arrived, then parses it and takes every ServiceOrder
        // element.
        NodeList orders = parser.getDocumentElement(runner.until("the requests", () -> body[0])).getElementsByTagName("ServiceOrder");
        Element order = null;
        // Picks the order by the subject entered in the form; if several match, the last one wins.
        for (int i = 0; i < orders.getLength(); i++)
            if ("Pump does not start".equals(parser.getValue((Element) orders.item(i), "Subject"))) order = (Element) orders.item(i);
        assertEquals("No power & fuse <F1> blown", parser.getValue(order, "ExpectedProblem"));
        assertEquals("Check the fuse and the power cable", parser.getValue(order, "ExpectedSolution"));
        assertEquals("PUMP01", parser.getValue(order, "Item"));
        assertEquals("S110", parser.getValue(order, "Site"));
    }

    @Test
    public void faultsStartWithoutAnItemOrForAnItemWithoutATree() {
        DTInputActivity tree = openTree();
        tree.findViewById(R.id.dtInputActivity_startButton).performClick();
        // With no item chosen, start only shows a toast and places no fragment.
        assertEquals(context.getString(R.string.selectItem), ShadowToast.getTextOfLatestToast());

        ((EditText) tree.findViewById(R.id.dtInputActivity_editText_itemCode)).setText("VALVE02");
        runner.click(R.id.dtInputActivity_startButton);
        // Waits until the alert is showing and its message view exists before its text is read.
        runner.until("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.noDataAvailable), text(alert.getWindow().getDecorView(), android.R.id.message));
        // The failed start places no fragment and leaves the item panel visible.
        assertNull(shown(tree));
        assertEquals(View.VISIBLE, tree.findViewById(R.id.dtinput_main_relative).getVisibility());
    }
}
