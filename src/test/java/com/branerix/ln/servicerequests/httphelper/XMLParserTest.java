/*
 * Feeds XMLParser.getServiceOrders a hand-built show answer and checks that each order keeps only
 * its own activity lines and their fields. The same call also stores the answer's priorities in
 * ApplicationProperties and its statuses where Utils.getStatus finds them. line builds one
 * ActivityLine element, and setUp resets the singletons so values from other tests cannot satisfy
 * the checks.
 */
package com.branerix.ln.servicerequests.httphelper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The message is "m" plus the line number; the start time's day digit is the number's first
     * character, so numbers must begin with 1 to 9.
     */
    private static String line(String number, String subject, int priority, String status) {
        return "<ActivityLine><LineNumber>" + number + "</LineNumber><Subject>" + subject + "</Subject>"
                + "<Message>m" + number + "</Message><Priority>" + priority + "</Priority><Status>" + status + "</Status>"
                + "<PlannedStartTime>2026-12-0" + number.charAt(0) + "T09:00:00</PlannedStartTime></ActivityLine>";
    }

    @Test
    public void showResponseKeepsEachOrdersOwnLinesStatusesAndPriorities() {
        String xml = "<Envelope><Body><ShowResponse><ServiceRequest_WT>"
                + "<UserName>jdoe</UserName><Company>100</Company><CompanyDescription>North</CompanyDescription>"
                + "<Year>2026</Year><Month>12</Month><SitesActive>true</SitesActive>"
                + "<ServiceOrderPriority><PriorityNumber>1</PriorityNumber><PriorityDescription>Urgent</PriorityDescription></ServiceOrderPriority>"
                + "<ServiceOrderPriority><PriorityNumber>5</PriorityNumber><PriorityDescription>Low</PriorityDescription></ServiceOrderPriority>"
                + "<ServiceOrderStatus><ID>free</ID><Description>Free</Description></ServiceOrderStatus>"
                + "<ServiceOrderStatus><ID>planned</ID><Description>Planned</Description></ServiceOrderStatus>"
                + "<DataArea>"
                + "<ServiceOrder><OrderID>SR001</OrderID><CreationDate>2026-12-01T08:00:00</CreationDate>"
                + line("10", "Pump leaks", 1, "free") + line("20", "Pump noise", 5, "planned") + "</ServiceOrder>"
                + "<ServiceOrder><OrderID>SR002</OrderID><CreationDate>2026-12-02T08:00:00</CreationDate>"
                + line("30", "Door stuck", 5, "planned") + "</ServiceOrder>"
                + "</DataArea></ServiceRequest_WT></ShowResponse></Body></Envelope>";

        ArrayList<ServiceOrder> orders = XMLParser.getInstance(context).getServiceOrders(xml);

        assertEquals(2, orders.size());
        assertEquals(2, orders.get(0).getActivityLines().size());
        assertEquals("Pump leaks", orders.get(0).getActivityLines().get(0).getSubject());
        assertEquals("20", orders.get(0).getActivityLines().get(1).getLineNumber());
        assertEquals("planned", orders.get(0).getActivityLines().get(1).getStatus());
        // The priority comes back as the text "5", not as a number.
        assertEquals("5", orders.get(0).getActivityLines().get(1).getPriority());
        assertEquals(1, orders.get(1).getActivityLines().size());
        assertEquals("Door stuck", orders.get(1).getActivityLines().get(0).getSubject());
        assertEquals("m30", orders.get(1).getActivityLines().get(0).getMessage());
        ApplicationProperties properties = ApplicationProperties.getInstance(context);
        // Exactly the answer's two priorities are stored, in answer order.
        assertEquals(2, properties.getPriorities().size());
        assertEquals("Urgent", properties.getPriorities().get(0).getPriorityDescription());
        // Looking up "PLANNED" finds the status with ID planned, so the ID match ignores case.
        assertEquals("Planned", Utils.getStatus("PLANNED", context).getStatusDescription());
    }
}
