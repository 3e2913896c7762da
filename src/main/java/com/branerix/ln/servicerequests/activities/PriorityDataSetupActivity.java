/*
 * Edits which service order priorities form the high group and which form the medium group. On
 * creation it copies the shared priority list, tags each copy from the saved high and medium
 * selections, and labels each group with its chosen descriptions. Tapping a group sends the whole
 * working list to PriorityMultiSelectionActivity. The list that comes back replaces the working
 * list, refreshes that group's label and is stored as JSON in SharedValues.
 */
package com.branerix.ln.servicerequests.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.PriorityEnum;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user choose which priorities count as high and which as medium. editedPriorities is the
 * working list; it is written back to ApplicationProperties on Back or Up.
 */
public class PriorityDataSetupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes telling onActivityResult which group the selection screen answered for.
     */
    private static final int PRIORITY_HIGH_RESULT_CODE = 896;
    private static final int PRIORITY_MEDIUM_RESULT_CODE = 886;
    private TextView hpText;
    private TextView mpText;
    private ArrayList<ServiceOrderPriority> priorities = new ArrayList<>();
    /**
     * Holds each priority's group tag and checked state; onActivityResult replaces the whole list,
     * not its items.
     */
    ArrayList<ServiceOrderPriority> editedPriorities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priority_data_setup);
        Utils.trackLogThread("PriorityDataSetupActivity Created");
        try {
            // With no action bar the NullPointerException is caught, and the screen opens without
            // title or Up button.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.priorityDataSetup));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }


        // Copies, unchecked and NONE, so the tags set below stay off the shared objects held by
        // ApplicationProperties.
        for (int i = 0; i < ApplicationProperties.getInstance(this).getPriorities().size(); i++) {
            ServiceOrderPriority priority = ApplicationProperties.getInstance(this).getPriorities().get(i);
            editedPriorities.add(new ServiceOrderPriority(priority.priorityNumber, priority.priorityDescription));
        }

        initPrioArray();

        // Tags each copy whose number appears in the saved high set; matching is by priorityNumber
        // only, not by description.
        for (int i = 0; i < editedPriorities.size(); i++) {
            for (int j = 0; j < Utils.getSelectedHighPriorities(this).size(); j++) {
                if (editedPriorities.get(i).priorityNumber == Utils.getSelectedHighPriorities(this).get(j).priorityNumber) {
                    editedPriorities.get(i).priorityEnum = PriorityEnum.HIGH;
                    editedPriorities.get(i).isChecked = true;
                }
            }
        }

        // Runs after the high pass, so a number found in both saved sets ends as MEDIUM. Example:
        // priority 3 in both sets is set to HIGH and then overwritten to MEDIUM.
        for (int i = 0; i < editedPriorities.size(); i++) {
            for (int j = 0; j < Utils.getSelectedMediumPriorities(this).size(); j++) {
                if (editedPriorities.get(i).priorityNumber == Utils.getSelectedMediumPriorities(this).get(j).priorityNumber) {
                    editedPriorities.get(i).priorityEnum = PriorityEnum.MEDIUM;
                    editedPriorities.get(i).isChecked = true;
                }
            }
        }

        findViewById(R.id.hpSetUpLayout).setOnClickListener(this);
        findViewById(R.id.mpSetUpLayout).setOnClickListener(this);

        hpText = findViewById(R.id.hpText);
        mpText = findViewById(R.id.mpText);

        // Both labels are filled once from the tags set above; later they change only in
        // onActivityResult.
        updateNoneText(PriorityEnum.HIGH);
        updateNoneText(PriorityEnum.MEDIUM);
    }

    private void initPrioArray() {
        for (ServiceOrderPriority priority : priorities) {
            priorities.add(priority);
        }
    }

    private void initMediumPrioDialog() {
        try {
            // With no shared priorities the tap does nothing. The full working list is sent, so
            // the selection screen also sees the other group's tags.
            if (ApplicationProperties.getInstance(PriorityDataSetupActivity.this).getPriorities().size() > 0) {
                Intent intent = new Intent(this, PriorityMultiSelectionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("priority_list", editedPriorities);
                intent.putExtras(bundle);
                intent.putExtra("enum_prio", PriorityEnum.MEDIUM);
                startActivityForResult(intent, PRIORITY_MEDIUM_RESULT_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHighPrioDialog() {
        try {
            // Same launch as the medium group, with HIGH as the group being edited.
            if (ApplicationProperties.getInstance(PriorityDataSetupActivity.this).getPriorities().size() > 0) {
                Intent intent = new Intent(this, PriorityMultiSelectionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("priority_list", editedPriorities);
                intent.putExtras(bundle);
                intent.putExtra("enum_prio", PriorityEnum.HIGH);
                startActivityForResult(intent, PRIORITY_HIGH_RESULT_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button writes back; other menu items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            // Up and Back both copy editedPriorities into the shared list, so any change to one path
            // must also be made in the other.
            ApplicationProperties.getInstance(PriorityDataSetupActivity.this).getPriorities().clear();
            if (editedPriorities!=null) {
                for (ServiceOrderPriority priority : editedPriorities) {
                    ApplicationProperties.getInstance(PriorityDataSetupActivity.this).getPriorities().add(priority);
                }
            }
            Utils.trackLogThread("clicked home");
            onClosing();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onClosing() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the shared list's contents with the working copies. The later Back handling
        // does not run, since onClosing finishes directly.
        ApplicationProperties.getInstance(PriorityDataSetupActivity.this).getPriorities().clear();
        if (editedPriorities!=null){
        for(ServiceOrderPriority priority: editedPriorities){
            ApplicationProperties.getInstance(PriorityDataSetupActivity.this).getPriorities().add(priority);
        }}

        Utils.trackLogThread("clicked back");
        onClosing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hpSetUpLayout:
                Utils.trackLogThread("Clicked High priority layout");
                initHighPrioDialog();
                break;
            case R.id.mpSetUpLayout:
                Utils.trackLogThread("Clicked medium priority layout");
                initMediumPrioDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing Intent leaves the working list and both stored sets as
        // they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case PRIORITY_HIGH_RESULT_CODE:
                    try {
                        // The returned list replaces editedPriorities entirely, so earlier edits
                        // survive only if the selection screen sent them back.
                        editedPriorities = data.getParcelableArrayListExtra("priority_list");
                        // Only the high label and the stored high set are refreshed here.
                        updateNoneText(PriorityEnum.HIGH);
                        saveSelectedHighPriorities(PriorityEnum.HIGH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PRIORITY_MEDIUM_RESULT_CODE:
                    try {
                        editedPriorities = data.getParcelableArrayListExtra("priority_list");
                        updateNoneText(PriorityEnum.MEDIUM);
                        saveSelectedMediumPriorities(PriorityEnum.MEDIUM);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    /**
     * Stores an empty set first and then the rebuilt one, so a JSONException partway leaves the
     * stored high set empty. Example: working list [1 HIGH "Urgent", 2 MEDIUM, 3 NONE] stores one
     * object with id 1, desc "Urgent", its isChecked value and prioEnum HIGH.
     */
    private void saveSelectedHighPriorities(PriorityEnum priorityEnum) {
        try{
            SharedValues.getInstance(this).saveSelectedHighPriorities(new JSONArray());
            JSONArray priorityArr = new JSONArray();
            for (int i = 0; i < editedPriorities.size(); i++) {
                if (priorityEnum.equals(editedPriorities.get(i).priorityEnum)) {
                    ServiceOrderPriority priority = editedPriorities.get(i);
                    JSONObject priorityObj = new JSONObject();
                    priorityObj.put("id", priority.priorityNumber);
                    priorityObj.put("desc", priority.priorityDescription);
                    priorityObj.put("ischecked", priority.isChecked);
                    priorityObj.put("prioEnum", priority.priorityEnum);

                    priorityArr.put(priorityObj);
                }
            }
            SharedValues.getInstance(this).saveSelectedHighPriorities(priorityArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same store sequence and object format as the high set, filtered to the given group, usually
     * MEDIUM.
     */
    private void saveSelectedMediumPriorities(PriorityEnum priorityEnum) {
        try{
            SharedValues.getInstance(this).saveSelectedMediumPriorities(new JSONArray());
            JSONArray priorityArr = new JSONArray();
            for (int i = 0; i < editedPriorities.size(); i++) {
                if (priorityEnum.equals(editedPriorities.get(i).priorityEnum)) {
                    ServiceOrderPriority priority = editedPriorities.get(i);
                    JSONObject priorityObj = new JSONObject();
                    priorityObj.put("id", priority.priorityNumber);
                    priorityObj.put("desc", priority.priorityDescription);
                    priorityObj.put("ischecked", priority.isChecked);
                    priorityObj.put("prioEnum", priority.priorityEnum);

                    priorityArr.put(priorityObj);
                }
            }
            SharedValues.getInstance(this).saveSelectedMediumPriorities(priorityArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the descriptions in the given group with commas and drops the trailing comma. Example:
     * "Urgent" and "Critical" give "Urgent,Critical,", then "Urgent,Critical"; no match gives "".
     */
    private String updateText(PriorityEnum priorityEnum, ArrayList<ServiceOrderPriority> priorityArrayList) {
        String prioritiesSelected = "";
        for (int i = 0; i < priorityArrayList.size(); i++) {
            if (priorityEnum.equals(priorityArrayList.get(i).priorityEnum))
                prioritiesSelected += priorityArrayList.get(i).priorityDescription + ",";
        }
        if (prioritiesSelected.endsWith(",")) {
            prioritiesSelected = prioritiesSelected.substring(0, prioritiesSelected.length() - 1);
        }
        return prioritiesSelected;
    }

    /**
     * An empty join shows the noFilter text; any group other than HIGH or MEDIUM leaves both
     * labels unchanged.
     */
    private void updateNoneText(PriorityEnum priorityEnum) {
        if (priorityEnum == PriorityEnum.HIGH) {
            String highPrioText = updateText(PriorityEnum.HIGH, editedPriorities);
            if (!highPrioText.isEmpty()) {
                hpText.setText(highPrioText);
            } else {
                hpText.setText(getString(R.string.noFilter));
            }
        } else if (priorityEnum == PriorityEnum.MEDIUM) {
            String mediumPrioText = updateText(PriorityEnum.MEDIUM, editedPriorities);
            if (!mediumPrioText.isEmpty()) {
                mpText.setText(mediumPrioText);
            } else {
                mpText.setText(getString(R.string.noFilter));
            }
        }
    }
}
