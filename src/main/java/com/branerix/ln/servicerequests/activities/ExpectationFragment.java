/*
 * Shows the expected problem and solution stored for the answer the user reached in the diagnostic
 * tree, and lets the user open CreateActivity with them. The question and answer id come from the
 * arguments "data" and "answer", and the matching related answer fills the two text views. The
 * button forwards problem, solution, item code and site, clears the back stack and finishes the
 * host. onDetach lowers the host's fragmentCount and shows its input form again at zero.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.RelatedAnswer;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.utilities.Utils;

public class ExpectationFragment extends Fragment {

    private DTInputActivity dtInputActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.expectation, container, false);
        TextView problem = rootView.findViewById(R.id.problem);
        TextView solution = rootView.findViewById(R.id.solution);
        Button button = rootView.findViewById(R.id.expectation_button_newRequest);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), CreateActivity.class);

                    // An empty problem only shows a toast; CreateActivity still starts, just
                    // without the two expectation extras.
                    if (problem.getText() != null && !problem.getText().toString().isEmpty()) {
                        intent.putExtra("ExpectedProblem", problem.getText().toString());
                        intent.putExtra("ExpectedSolution", solution.getText().toString());
                    } else if (problem.getText().toString().isEmpty() && solution.getText() != null) {
                        Toast.makeText(getActivity(), R.string.invalidDetails, Toast.LENGTH_SHORT).show();
                    }
                    // Read from the host at click time; the site is null unless an item was chosen
                    // through a search.
                    intent.putExtra("itemCodeFromExpectation", dtInputActivity.m_itemCodeFromExpectation);
                    intent.putExtra("siteFromExpectation", dtInputActivity.m_siteFromExpectation);

                    startActivityForResult(intent, 10);
                    ApplicationProperties.getInstance(getContext()).setHasDiagnostics(true);
                    // Pops every back stack entry, including the first, before the host finishes.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    dtInputActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Question currentQuestion = (Question) getArguments().getSerializable("data");
        String relatedAnswerId = (String) getArguments().getSerializable("answer");
        // If several related answers match, the last one wins; if none match, both views keep
        // their layout text.
        for (RelatedAnswer relatedAnswer : currentQuestion.getRelatedAnswers().getRelatedAnswerList()) {
            if (relatedAnswer.getRelatedAnswerID().equals(relatedAnswerId)) {
                problem.setText(relatedAnswer.getExpectedProblem());
                solution.setText(relatedAnswer.getExpectedSolution());
            }
        }

        Utils.trackLogThread("problem  " + problem.getText().toString());
        Utils.trackLogThread("solution  " + solution.getText().toString());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Casts without a check, so this fragment may only be hosted by DTInputActivity.
        dtInputActivity = (DTInputActivity)getActivity();

        Utils.trackLogThread("Expectation Fragment Placed");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dtInputActivity.fragmentCount--;

        // Only when the last added fragment detaches does the input form become visible again.
        if (dtInputActivity.fragmentCount == 0)
            dtInputActivity.dtinput_main_relative.setVisibility(View.VISIBLE);
    }
}
