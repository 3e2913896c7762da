/*
 * Lets the user pick a status filter and a priority filter, then returns both to the launching
 * screen. onCreate reads the current choices from the incoming intent. It builds index-aligned
 * label/id arrays for statuses and label/number arrays for priorities from ApplicationProperties,
 * each with a "no filter" entry at index 0, and shows the matching labels. Status is chosen in an
 * in-place single-choice dialog, while priority is chosen in PriorityListActivity and comes back
 * through onActivityResult. Apply writes selectedStatusId and selectedUrgencyNumber back under the
 * keys they were read from, and Clear resets them to "" and -1.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.PriorityEnum;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderStatus;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

/** Activity for letting users filter their service requests. */
public class FilterRequestActivity extends BaseActivity implements View.OnClickListener {

  private TextView urgencyTextView, statusTextView;
  ServiceOrderPriority serviceOrderPriority;
  /**
   * Request code for the PriorityListActivity launch; onActivityResult only accepts a priority
   * when this code comes back.
   */
  private static final int PRIORITY_RESULT_CODE = 786;
  /**
   * Status labels and ids, index-aligned; index 0 is the "no filter" entry with id "".
   */
  private String[] statusArray;
  private String[] statusIdArray;

  private int priorityNumber = -1;
  private String statusId = "";
  /**
   * Current status and priority choice sent back on Apply; "" and -1 mean no filter, matching the
   * index 0 entries of the arrays.
   */
  private String selectedStatusId = "";
  private int selectedUrgencyNumber = -1;

  /**
   * Priority labels and numbers, index-aligned; index 0 is "no filter" with number -1.
   */
  private String[] urgencyArray;

  private int[] urgencyNumber;

  /**
   * Index of the status shown as checked when the status dialog opens.
   */
  private int statusPosition;
  private int urgPosition;

  /**
   * Shows the log layout whenever debug mode is on; otherwise the flag is written back as false.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (SharedValues.getInstance(this).isDebugEnabled()) {

      showLogLayout(null);
    } else {
      SharedValues.getInstance(this).setDebugEnabled(false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_filter_request);
    Utils.trackLogThread("FilterRequest Activity Created");

    // A missing action bar is only printed, so the screen still opens without its title.
    try {
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar()
          .setTitle(getResources().getString(R.string.filter) + " " + getString(R.string.requests));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException exception) {
      exception.printStackTrace();
    }

    // getStatusPosition calls equalsIgnoreCase on this value, so the launching intent is expected
    // to carry a selectedStatus string; a missing priority falls back to -1, which is no filter.
    selectedStatusId = getIntent().getStringExtra("selectedStatus");
    selectedUrgencyNumber = getIntent().getIntExtra("selectedPriority", -1);

    Utils.trackLogThread("selected status : " + selectedStatusId);
    Utils.trackLogThread("selected urgency : " + selectedUrgencyNumber);

    findViewById(R.id.statusSetupLayout).setOnClickListener(this);
    findViewById(R.id.urgencySetupLayout).setOnClickListener(this);
    findViewById(R.id.filterActivity_button_clear).setOnClickListener(this);
    findViewById(R.id.filterActivity_button_apply).setOnClickListener(this);

    urgencyTextView = findViewById(R.id.urgencyEditText);
    statusTextView = findViewById(R.id.statusEditText);
    urgencyTextView.setFocusable(false);
    urgencyTextView.setFocusableInTouchMode(false);
    statusTextView.setFocusable(false);
    statusTextView.setFocusableInTouchMode(false);

    ArrayList<ServiceOrderStatus> statusList = new ArrayList<>();
    statusList.addAll(ApplicationProperties.getInstance(FilterRequestActivity.this).getStatuses());

    // Prepended so index 0 always means no status filter; its empty id is what Clear sets and what
    // the fallback position shows.
    ServiceOrderStatus allStatus = new ServiceOrderStatus();
    allStatus.setStatusDescription(getString(R.string.noFilter));
    allStatus.setStatusId("");
    statusList.add(0, allStatus);

    Utils.trackLogThread("status list size-"
        + ApplicationProperties.getInstance(this).getStatuses().size());
    // Copy into index-aligned arrays: for statuses A ("10") and B ("20") this gives labels [no
    // filter, A, B] and ids ["", "10", "20"].
    statusArray = new String[statusList.size()];
    statusIdArray = new String[statusList.size()];
    for (int i = 0; i < statusList.size(); i++) {
      statusArray[i] = statusList.get(i).getStatusDescription();
      statusIdArray[i] = statusList.get(i).getStatusId();
    }

    ArrayList<ServiceOrderPriority> priorityList = new ArrayList<>();

    for (int i = 0; i < priorityList.size(); i++) {

      for (int j = 0; j < Utils.getSelectedHighPriorities(this).size(); j++) {

        if (priorityList.get(i).priorityNumber == Utils.getSelectedHighPriorities(this).get(j).priorityNumber) {
          priorityList.get(i).priorityEnum = PriorityEnum.HIGH;

          priorityList.get(i).isChecked = true;
        }
      }
    }

    for (int i = 0; i < priorityList.size(); i++) {

      for (int j = 0; j < Utils.getSelectedMediumPriorities(this).size(); j++) {

        if (priorityList.get(i).priorityNumber == Utils.getSelectedMediumPriorities(this).get(j).priorityNumber) {
          priorityList.get(i).priorityEnum = PriorityEnum.MEDIUM;

          priorityList.get(i).isChecked = true;
        }
      }
    }

    // Priorities are added before the no-filter entry is inserted at 0, so every configured
    // priority sits one index higher than in ApplicationProperties.
    priorityList.addAll(ApplicationProperties.getInstance(FilterRequestActivity.this).getPriorities());
    priorityList.add(0, new ServiceOrderPriority(-1, getString(R.string.noFilter)));
    Utils.trackLogThread("priorities list size-"
        + ApplicationProperties.getInstance(this).getPriorities().size());
    urgencyArray = new String[priorityList.size()];
    urgencyNumber = new int[priorityList.size()];

    for (int i = 0; i < priorityList.size(); i++) {
      urgencyArray[i] = priorityList.get(i).getPriorityDescription();
      urgencyNumber[i] = priorityList.get(i).getPriorityNumber();
    }

    // Map the incoming values to array indexes to show their labels; an unknown status id or
    // priority number falls back to 0 and shows no filter.
    statusPosition = getStatusPosition(selectedStatusId);
    urgPosition = getUrgencyPosition(selectedUrgencyNumber);
    statusTextView.setText(statusArray[statusPosition]);
    urgencyTextView.setText(urgencyArray[urgPosition]);
  }

  /**
   * Case-insensitive linear search over statusIdArray; with ids ["", "10", "20"], "20" returns 2
   * and "30" returns 0.
   */
  private int getStatusPosition(String selectedStatusId) {

    for (int i = 0; i < statusIdArray.length; i++) {
      if (selectedStatusId.equalsIgnoreCase(statusIdArray[i])) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Linear search for an exact priority number; the first match wins and no match returns 0, the
   * no-filter entry.
   */
  private int getUrgencyPosition(int selectedUrgencyNumber) {
    for (int i = 0; i < urgencyArray.length; i++) {
      if (selectedUrgencyNumber == urgencyNumber[i]) {
        return i;
      }
    }
    return 0;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {
      Utils.trackLogThread("Clicked:home");
      finish();
    }
    return true;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.statusSetupLayout:
        Utils.trackLogThread("Clicked:Status");
        showStatusDialog();
        break;

      case R.id.urgencySetupLayout:

        Utils.trackLogThread("Clicked:Urgency");
        showUrgencyDialog();
        break;

      // Also resets the stored priority in ApplicationProperties, because showUrgencyDialog
      // reloads the selection from there.
      case R.id.filterActivity_button_clear:
        Utils.trackLogThread("Clicked:Clear");
        selectedStatusId = "";
        statusPosition = 0;
        selectedUrgencyNumber = -1;
        ApplicationProperties.getInstance(this).setPriorityFromRes(-1);
        statusTextView.setText(R.string.noFilter);
        urgencyTextView.setText(R.string.noFilter);
        break;

      // Reuses the launching intent so its other extras travel back, overwriting the two filter
      // keys it was started with.
      case R.id.filterActivity_button_apply:
        Utils.trackLogThread("Clicked:Apply");
        Intent resultIntent = getIntent();
        resultIntent.putExtra("selectedStatus", selectedStatusId);
        resultIntent.putExtra("selectedPriority", selectedUrgencyNumber);
        setResult(RESULT_OK, resultIntent);
        finish();

        break;
    }
  }

  /**
   * Opens the priority picker only when priorities are configured; otherwise the tap does nothing.
   */
  private void showUrgencyDialog() {

    try {

      if (ApplicationProperties.getInstance(FilterRequestActivity.this).getPriorities().size() > 0) {
        Intent priorityListIntent = new Intent(this, PriorityListActivity.class);
        Bundle bundle = new Bundle();
        // The choice is replaced by the stored priority before the picker opens, so it changes
        // even if the picker closes without a result.
        selectedUrgencyNumber = ApplicationProperties.getInstance(this).getPriorityFromRes();
        bundle.putInt(
            "UserPriority",
            ApplicationProperties.getInstance(this).getPriorityFromRes() != -1
                ? ApplicationProperties.getInstance(this).getPriorityFromRes() : -1);
        bundle.putBoolean("isFromFilter", true);
        priorityListIntent.putExtras(bundle);
        startActivityForResult(priorityListIntent, PRIORITY_RESULT_CODE);
      }
    } catch (Exception e) {
      // Any failure while reading properties or starting the picker is only printed.
      e.printStackTrace();
    }
  }

  /**
   * Single-choice dialog pre-checked at statusPosition; tapping a row applies it at once and
   * closes the dialog, so there is no OK button.
   */
  private void showStatusDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(FilterRequestActivity.this);
    builder.setSingleChoiceItems(
        statusArray,
        statusPosition,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The 'which' argument contains the index
            // position
            // of the selected item
            statusId = statusIdArray[which];
            selectedStatusId = statusId;
            statusTextView.setText(
                statusArray[((AlertDialog) dialog).getListView().getCheckedItemPosition()]);
            statusPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            Utils.trackLogThread("selected status from dialog : "
                + statusArray[((AlertDialog) dialog).getListView().getCheckedItemPosition()]);
            dialog.dismiss();
          }
        });
    builder.setCancelable(true);
    builder.setTitle(R.string.status);
    // Cancel leaves the previous choice, label and statusPosition untouched.
    builder.setNegativeButton(
        R.string.cancel,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {}
        });

    builder.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results from the priority picker that carry data are handled; a cancelled picker leaves
    // the label as it was.
    if (resultCode == RESULT_OK && requestCode == PRIORITY_RESULT_CODE && data != null) {
      serviceOrderPriority = data.getExtras().getParcelable("extraPriority");
      // A result without the extraPriority parcelable is ignored.
      if (serviceOrderPriority != null) {
        urgencyTextView.setText(serviceOrderPriority.getPriorityDescription());
        selectedUrgencyNumber = serviceOrderPriority.getPriorityNumber();
        Utils.trackLogThread("selected priority  " + serviceOrderPriority.getPriorityDescription());
      }
    }
  }
}
