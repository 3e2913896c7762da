package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import com.branerix.ln.servicerequests.testsupport.ServerReplacementProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The diagnostic tree against the server replacement's seeded tree of PUMP01 (Q1, its follow-up Q2). */
@RunWith(RobolectricTestRunner.class)
public class DTInputActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        ServerReplacementProcess.get().pointAppAt(context);
        show();
    }

    /** The home list's Show, as HomeFragment loads it: it sets the company and state the screens read. */
    private String show() throws Exception {
        String[] body = new String[1];
        new NetworkAdapter(context).apiRequest("newget", XMLParser.getInstance(context).getOrderRequestBody(), new OnNetworkResponse() {
            public void onResponseCallback(ResponseData response) { body[0] = response.getResponseData(); }
            public void onErrorCallback() { }
            public void onAuthorizationFailedCallback() { }
            public void onNullResponse() { }
        });
        waitFor(() -> body[0] != null);
        XMLParser.getInstance(context).getServiceOrders(body[0]);
        return body[0];
    }

    /**
     * The tree as HomeFragment's tree button opens it: startActivity with a plain intent, no extras.
     * HomeFragment is not in the build yet; once it is, these tests may click its button instead.
     */
    private DTInputActivity openTree() {
        return Robolectric.buildActivity(DTInputActivity.class, new Intent(context, DTInputActivity.class)).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Types into the field, taps its search button and picks the first row the item list shows. */
    private static void search(DTInputActivity tree, int field, int button, String text) throws Exception {
        ((EditText) tree.findViewById(field)).setText(text);
        tree.findViewById(button).performClick();
        IntentForResult[] picker = new IntentForResult[1];
        waitFor(() -> picker[0] != null || (picker[0] = shadowOf(tree).getNextStartedActivityForResult()) != null);
        assertEquals(200, picker[0].requestCode);
        Activity list = Robolectric.buildActivity(ItemSearchActivity.class, picker[0].intent).setup().get();
        ((ListView) list.findViewById(R.id.company_list)).performItemClick(null, 0, 0);
        shadowOf(tree).receiveResult(picker[0].intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    /** Taps start and waits for the shown fragment to change. */
    private static Fragment start(DTInputActivity tree) throws Exception {
        tree.findViewById(R.id.dtInputActivity_startButton).performClick();
        waitFor(() -> shown(tree) != null);
        return shown(tree);
    }

    private static Fragment shown(DTInputActivity tree) {
        return tree.getSupportFragmentManager().findFragmentById(R.id.container_frame_back);
    }

    private static Fragment answer(DTInputActivity tree, String answer) throws Exception {
        Fragment before = shown(tree);
        buttons(before.getView(), new ArrayList<>()).stream().filter(b -> answer.contentEquals(b.getText()))
                .findFirst().get().performClick();
        waitFor(() -> shown(tree) != before && shown(tree).getView() != null);
        return shown(tree);
    }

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
    public void itemSearchAndStartShowTheFirstQuestionWithAButtonPerAnswer() throws Exception {
        DTInputActivity tree = openTree();
        assertEquals(context.getString(R.string.diagnosticsTitle), tree.getSupportActionBar().getTitle());
        search(tree, R.id.dtInputActivity_editText_itemCode, R.id.dtInputActivity_imageButton_search_item, "pump");

        Fragment question = start(tree);

        assertTrue(question instanceof QuestionFragment);
        assertEquals("Does the pump start?", text(question.getView(), R.id.questionID));
        ViewGroup rows = question.getView().findViewById(R.id.question_answer_linearLayout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Yes", buttons(rows.getChildAt(0), new ArrayList<>()).get(0).getText().toString());
        assertEquals("No", buttons(rows.getChildAt(1), new ArrayList<>()).get(0).getText().toString());
        assertEquals(View.GONE, tree.findViewById(R.id.dtinput_main_relative).getVisibility());
    }

    @Test
    public void answerWithAFollowUpShowsTheNextQuestion() throws Exception {
        DTInputActivity tree = openTree();
        ((EditText) tree.findViewById(R.id.dtInputActivity_editText_itemCode)).setText("PUMP01");
        start(tree);

        Fragment next = answer(tree, "Yes");

        assertTrue(next instanceof QuestionFragment);
        assertEquals("Is the pump noisy?", text(next.getView(), R.id.questionID));
    }

    @Test
    public void expectationOpensTheFormWhoseRequestCarriesTheEditedProblemAndSolution() throws Exception {
        DTInputActivity tree = openTree();
        // the serial's default site (S110) differs from the service office site the form offers otherwise
        search(tree, R.id.dtInputActivity_serial_number_edittext, R.id.dtInputActivity_imageButton_search_serial, "SN-1002");
        start(tree);
        Fragment expectation = answer(tree, "No");
        assertEquals("No power supply", text(expectation.getView(), R.id.problem));
        assertEquals("Check the fuse and the power cable", text(expectation.getView(), R.id.solution));

        expectation.getView().findViewById(R.id.expectation_button_newRequest).performClick();

        Intent create = shadowOf(tree).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("No power supply", create.getStringExtra("ExpectedProblem"));
        assertEquals("Check the fuse and the power cable", create.getStringExtra("ExpectedSolution"));
        assertEquals("PUMP01", create.getStringExtra("itemCodeFromExpectation"));
        assertEquals("S110", create.getStringExtra("siteFromExpectation"));
        assertTrue(tree.isFinishing());
        assertTrue(ApplicationProperties.getInstance(context).hasDiagnostics());

        CreateActivity form = Robolectric.buildActivity(CreateActivity.class, create).setup().get();
        assertEquals("PUMP01", text(form.getWindow().getDecorView(), R.id.createActivity_editText_itemCode));
        assertEquals("S110", text(form.getWindow().getDecorView(), R.id.createActivity_editText_site));
        ((EditText) form.findViewById(R.id.newRequest_editText_expectedProblem)).setText("No power & fuse <F1> blown");
        ((EditText) form.findViewById(R.id.createActivity_editText_subject)).setText("Pump does not start");
        ((EditText) form.findViewById(R.id.createActivity_editText_message)).setText("Found by the tree");
        form.findViewById(R.id.createActivity_create).performClick();
        waitFor(form::isFinishing);

        XMLParser parser = XMLParser.getInstance(context);
        NodeList orders = parser.getDocumentElement(show()).getElementsByTagName("ServiceOrder");
        Element order = null;
        for (int i = 0; i < orders.getLength(); i++)
            if ("Pump does not start".equals(parser.getValue((Element) orders.item(i), "Subject"))) order = (Element) orders.item(i);
        assertEquals("No power & fuse <F1> blown", parser.getValue(order, "ExpectedProblem"));
        assertEquals("Check the fuse and the power cable", parser.getValue(order, "ExpectedSolution"));
        assertEquals("PUMP01", parser.getValue(order, "Item"));
        assertEquals("S110", parser.getValue(order, "Site"));
    }

    @Test
    public void faultsStartWithoutAnItemOrForAnItemWithoutATree() throws Exception {
        DTInputActivity tree = openTree();
        tree.findViewById(R.id.dtInputActivity_startButton).performClick();
        assertEquals(context.getString(R.string.selectItem), ShadowToast.getTextOfLatestToast());

        ((EditText) tree.findViewById(R.id.dtInputActivity_editText_itemCode)).setText("VALVE02");
        tree.findViewById(R.id.dtInputActivity_startButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.noDataAvailable), text(alert.getWindow().getDecorView(), android.R.id.message));
        assertNull(shown(tree));
        assertEquals(View.VISIBLE, tree.findViewById(R.id.dtinput_main_relative).getVisibility());
    }
}
