/*
 * Shows one service order read-only. onCreate copies string extras from the launching Intent into
 * labelled views, turning a status code, a priority number and UTC timestamps into display text.
 * Switches read from ApplicationProperties decide whether the urgency and site rows are visible.
 * The attachments button takes its count from the shared AttachmentsProperties list when the
 * screen is created. It opens AttachmentsActivity only when the network is up and that list is
 * non-empty; otherwise it shows an alert. dateFormatter is the one helper, used for the three date
 * fields.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderStatus;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SingleItemActivity extends BaseActivity {

    /**
     * All of these views are bound once in onCreate and are never reassigned, so they are only
     * valid after setContentView has run.
     */
    TextView m_header, m_status, m_handled, m_company, m_subject, m_urgency, m_site, m_SiteLabel,
            m_from, m_message, m_itemCode, m_serialNumber, m_plannedDate, m_earliestDate, m_latest_finish_time;
    TextView m_soldToBP;
    CheckBox m_appointment;
    Button m_backButton, m_attachments;
    private boolean appointment_bool;

    /**
     * Up closes the screen. Returning true for every item means any other menu item is consumed
     * with no action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        }
        return true;
    }//onOptionsItemSelected

    /**
     * Checked on every resume, so the log overlay appears whenever the debug flag is on, including
     * when it was switched on while this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.trackLogThread("Checking for Debug enable");
        if (SharedValues.getInstance(this).isDebugEnabled())
            showLogLayout(null);
        else
            SharedValues.getInstance(this).setDebugEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utils.trackLogThread("SingleItemActivity Created");

        setContentView(R.layout.activity_order_details_screen);
        AnalyticsService.getInstance().trackPage(AnalyticsService.ORDER_DETAILS_PAGE, getLifecycle());
        // getSupportActionBar returns null when the theme has no action bar. The catch lets the
        // screen load without a title or Up arrow instead of crashing.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.orderDetails));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e ) { e.printStackTrace(); }

        // Only the exact lowercase "true" checks the box; a missing flag leaves it unchecked.
        if ("true".equals(getIntent().getStringExtra("APPOINTMENT"))) {
            appointment_bool = true;
        } else {
            appointment_bool = false;
        }

        m_header = findViewById(R.id.singleItemActivity_textView_headTitle);
        m_status = findViewById(R.id.singleItemActivity_textView_status);
        m_handled = findViewById(R.id.singleItemActivity_textView_handled);
        m_from = findViewById(R.id.singleItemActivity_textView_from);
        m_company = findViewById(R.id.singleItemActivity_textView_company);
        m_soldToBP = findViewById(R.id.singleItemActivity_textView_soldToBP);
        m_plannedDate = findViewById(R.id.singleItemActivity_textView_planned);
        m_earliestDate = findViewById(R.id.singleItemActivity_textView_earliestDate);
        m_latest_finish_time = findViewById(R.id.singleItemActivity_textView_latestFinishTime);
        m_appointment = findViewById(R.id.singleItemActivity_checkbox_appointment);
        m_subject = findViewById(R.id.singleItemActivity_editText_subject);
        m_message = findViewById(R.id.singleItemActivity_editText_message);
        m_urgency = findViewById(R.id.singleItemActivity_editText_urgency);
        m_itemCode = findViewById(R.id.singleItemActivity_editText_itemCode);
        m_serialNumber = findViewById(R.id.singleItemActivity_editText_serialNumber);
        m_backButton = findViewById(R.id.singleItemActivity_button_back);
        m_attachments = findViewById(R.id.singleItemActivity_button_attachments);
        m_site = findViewById(R.id.singleItemActivity_editText_siteNumber);
        m_SiteLabel = findViewById(R.id.singleItemActivity_editText_site);

        // Only the presence of the "Forb" extra matters, not its value. A disabled button does not
        // deliver clicks, so the attachments listener set further down never runs in this case.
        if(getIntent().hasExtra("Forb")) {
            Utils.trackLogThread("Forbidden access for attachments    ");
            showAlert(SingleItemActivity.this, "", getString(R.string.forbiddenAccess_Attachments), getString(R.string.ok), null, null);
            m_attachments.setEnabled(false);
            m_attachments.setTextColor(ContextCompat.getColor(this, R.color.primary_text_disabled_material_light));
        }


        m_header.setText(getIntent().getStringExtra("ORDERID"));
        // When Utils.getStatus yields null, the status label keeps the text and background from
        // the layout.
        ServiceOrderStatus smartServiceStatus = Utils.getStatus(getIntent().getStringExtra("STATUS"), this);

        if (smartServiceStatus != null) {
            m_status.setText(smartServiceStatus.getStatusDescription());
            m_status.setBackgroundResource(smartServiceStatus.getStatusColor());
        }

        m_handled.setText(getIntent().getStringExtra("HANDLER"));
        m_from.setText(getIntent().getStringExtra("FROM_USER"));
        m_company.setText(getIntent().getStringExtra("COMPANY"));
        m_soldToBP.setText(getIntent().getStringExtra("SOLDTOBP"));
        // Empty or missing dates leave the layout's text. A value that cannot be parsed is
        // replaced with an empty string, because dateFormatter returns "" on failure.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("PLANNED")))
            m_plannedDate.setText(dateFormatter(getIntent().getStringExtra("PLANNED")));

        if (!TextUtils.isEmpty(getIntent().getStringExtra("EARLIEST")))
            m_earliestDate.setText(dateFormatter(getIntent().getStringExtra("EARLIEST")));

        if (!TextUtils.isEmpty(getIntent().getStringExtra("LATESTFINISHTIME")))
            m_latest_finish_time.setText(dateFormatter(getIntent().getStringExtra("LATESTFINISHTIME")));


        m_appointment.setChecked(appointment_bool);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("SUBJECT"))) {
            m_subject.setText(getIntent().getStringExtra("SUBJECT"));
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("MESSAGE"))) {
            // Only the message is trimmed. Leading and trailing whitespace in the subject is shown
            // as received.
            m_message.setText(getIntent().getStringExtra("MESSAGE").trim());
        }

        String urgency = getIntent().getStringExtra("URGENCY");

        // urgency is only shown when diagnostics are enabled
        if ("true".equalsIgnoreCase(ApplicationProperties.getInstance(this).getDiagnosticsIndicator())) {
            // URGENCY must parse as an integer. The first priority whose number equals it supplies
            // the text. If none matches, the rows are still made visible but the urgency text
            // stays as laid out. If diagnostics are on but urgency is empty, neither branch
            // touches visibility, so the rows keep the layout default.
            if (!TextUtils.isEmpty(urgency)) {
                for (ServiceOrderPriority priority : ApplicationProperties.getInstance(this).getPriorities()) {
                    if (priority.getPriorityNumber() == Integer.parseInt(urgency)) {
                        m_urgency.setText(priority.getPriorityDescription());
                        break;
                    }
                }

                findViewById(R.id.urgencyLinearLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.urgencyUnderLine).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.urgencyLinearLayout).setVisibility(View.GONE);
            findViewById(R.id.urgencyUnderLine).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("ITEMCODE"))) {
            m_itemCode.setText(getIntent().getStringExtra("ITEMCODE"));
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("SERIAL"))) {
            m_serialNumber.setText(getIntent().getStringExtra("SERIAL"));
        }

        // Only a sitesActive value equal to "true", in any case, shows the two site views. Null,
        // empty or any other value hides both.
        if (!TextUtils.isEmpty(ApplicationProperties.getInstance(this).getSitesActive()) && (ApplicationProperties.getInstance(this).getSitesActive() != null)) {
            if (ApplicationProperties.getInstance(this).getSitesActive().equalsIgnoreCase("true")) {
                m_site.setVisibility(View.VISIBLE);
                m_SiteLabel.setVisibility(View.VISIBLE);
            } else {
                m_site.setVisibility(View.GONE);
                m_SiteLabel.setVisibility(View.GONE);
            }
        } else {
            m_site.setVisibility(View.GONE);
            m_SiteLabel.setVisibility(View.GONE);
        }

        // The default site is filled in only when all three hold: the parser is not in its
        // older-version mode, sites are active, and no sold-to BP was passed. Otherwise m_site
        // keeps whatever the layout set.
        if (!XMLParser.getInstance(this).isOlderVersion() && "true".equalsIgnoreCase(ApplicationProperties.getInstance(this).getSitesActive()) && TextUtils.isEmpty(getIntent().getStringExtra("SOLDTOBP"))) {
            m_site.setText(getIntent().getStringExtra("DEFAULTSITE"));
        }

        m_backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label always reads as the attachments string followed by the count in brackets. For
        // example, three entries give "(3)" and an empty list gives "(0)".
        Utils.trackLogThread("Total attachments count :  " + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
        if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
            m_attachments.setText(getString(R.string.attachments) + " ("
                    + AttachmentsProperties.getINSTANCE().getAttachmentsList().size() + ")");
        } else {
            m_attachments.setText(getString(R.string.attachments) + " (" + 0 + ")");

        }

        m_attachments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.trackLogThread("Clicked:Attachments");

                // The network is tested before the list size, so an offline device sees the
                // connection error even when attachments exist. The listener's empty body means
                // the dialog simply closes.
                if (!Utils.isNetworkAvailable(SingleItemActivity.this)) {
                    showAlert(SingleItemActivity.this, "", SingleItemActivity.this.getString(R.string.networkConnectionError), SingleItemActivity.this.getString(R.string.ok), null, new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean confirmed) {
                        }
                    });
                } else if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                    Intent attachIntent = new Intent(SingleItemActivity.this, AttachmentsActivity.class);
                    startActivity(attachIntent);
                } else {
                    Utils.trackLogThread("no attachments found");

                    // Cancelable is true, so back or a tap outside also dismisses the dialog. OK
                    // does the same through cancel().
                    AlertDialog.Builder builder = new AlertDialog.Builder(SingleItemActivity.this);
                    builder.setMessage(R.string.noAttachmentsFound);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });


    }//onCreate


    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" as UTC. Because parse(String) stops after the pattern,
     * trailing text such as fractional seconds is ignored. The output formatter is a new instance,
     * so it uses the device's default zone. For example, 14:30:00 UTC shows as 16:30:00 on a
     * device at UTC+2, with two spaces between date and time. On ParseException it returns "".
     */
    private String dateFormatter(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        String formattedDate = "";
        try {
            date = sdf.parse(dateString);
            sdf.setTimeZone(TimeZone.getDefault());
            formattedDate = new SimpleDateFormat("MM/dd/yyyy  HH:mm:ss")
                    .format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }


}
