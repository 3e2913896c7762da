/*
 * Shows one question of a diagnostic tree with a tappable row per linked answer, and moves on when
 * a row is tapped. The question arrives as a Serializable under the data argument.
 * onActivityCreated looks up each related answer in the shared Answers list and adds a row built
 * by getAnswerLayout. A tap asks getNextQuestion for the follow-up question and places a new
 * QuestionFragment for it, or, when there is none, an ExpectationFragment carrying the question
 * and the answer ID; either replaces the contents of container_frame_back and joins the back
 * stack. addFragment and onDetach keep DTInputActivity.fragmentCount in step, and when the count
 * returns to zero the activity's main layout is shown again.
 */
package com.branerix.ln.servicerequests.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Answer;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.RelatedAnswer;
import com.branerix.ln.servicerequests.utilities.Utils;

/**
 * <h1>QuestionFragment</h1>
 * <p>
 * QuestionFragment displays the dynamically populated questions corresponding to the question object.
 */
public class QuestionFragment extends Fragment {


    private TextView questionText;
    /**
     * Captured in onCreate; addFragment depends on it, so rows can only place new screens after
     * onCreate has run.
     */
    FragmentManager manager;
    Question currentQuestion = null;
    LinearLayout m_parentLayout;
    /**
     * Host activity, set in onActivityCreated; addFragment and onDetach use it to keep the
     * fragment count.
     */
    private DTInputActivity dtInputActivity;

    public QuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = getFragmentManager();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.trackLogThread("QuestionFragment Placed");
        // This sets the questionText field that onActivityCreated writes to; the lookup in
        // onCreateView goes into a local variable only.
        questionText = view.findViewById(R.id.questionID);
        m_parentLayout = view.findViewById(R.id.question_answer_linearLayout);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.question, container, false);
        TextView questionText = rootView.findViewById(R.id.questionID);
        m_parentLayout = rootView.findViewById(R.id.question_answer_linearLayout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.trackLogThread("Fragment placed ");

        // The cast means this fragment works only inside DTInputActivity; any other host throws
        // ClassCastException here.
        dtInputActivity = (DTInputActivity) getActivity();

        // The data argument is required; without arguments, getArguments returns null and this
        // line throws.
        currentQuestion = (Question) getArguments().getSerializable("data");

        questionText.setText(currentQuestion.getQuestionString());

        Utils.trackLogThread("Diagnostic treequestions-");

        // A question without related answers shows only its text and no answer rows.
        if(currentQuestion.getRelatedAnswers() != null)
        {
           for (RelatedAnswer relatedAnswer : currentQuestion.getRelatedAnswers().getRelatedAnswerList())
           {
               String answerID = relatedAnswer.getRelatedAnswerID();

               boolean isFollowUpQuestionPresent = false;

               if (relatedAnswer.getFollowUpQuestion() != null)
               {
                   isFollowUpQuestionPresent = true;
               }

               // Each related answer ID is checked against every entry of the shared Answers list.
               // An ID present twice there produces two rows, and an ID not present produces none.
               for (Answer answer : Answers.getINSTANCE().getAnswerList()) {
                   if (answerID.equals(answer.getAnswerID())) {
                       m_parentLayout.addView(getAnswerLayout(answer.getAnswerString(), answer.getAnswerID(), isFollowUpQuestionPresent));
                   }
               }
           }
        }


    }


    /**
     * Add new fragment dynamically
     *
     * @param fragment       Fragment to add
     * @param addToBackStack Flag to add fragment to back stack
     * @param tag            Tag of the fragment
     */

    public void addFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // Each call raises the host's count by one even when addToBackStack is false; onDetach
        // lowers it again.
        FragmentTransaction ft = manager.beginTransaction();
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }

        ft.replace(R.id.container_frame_back, fragment, tag);
        // commitAllowingStateLoss lets the replace go through even after the host has saved its
        // state, but the change is then lost if that saved state is restored.
        ft.commitAllowingStateLoss();
        dtInputActivity.fragmentCount++;

    }

    /**
     * Returns the next question object corresponding to it's answer ID
     *
     * @param answerId Answer ID of the current question object
     * @return Next questions object
     */
    public Question getNextQuestion(String answerId) {
        // Keeps the follow-up ID of the last related answer whose ID equals answerId, then returns
        // the last question in the shared Questions list with that ID, or null. An answer whose
        // follow-up is null leaves the ID null, so no question matches and the result is null.
        // Rows exist only when getRelatedAnswers is non-null, which this loop relies on.
        String followUpQuestionID = "";
        for (RelatedAnswer relatedAnswer : currentQuestion.getRelatedAnswers().getRelatedAnswerList()) {

            if (relatedAnswer.getRelatedAnswerID().equals(answerId)) {

                followUpQuestionID = relatedAnswer.getFollowUpQuestion();
            }
        }

        Question followUpQuestion = null;
        for (Question question : Questions.getINSTANCE().getQuestionList()) {
            if (question.getQuestionID().equals(followUpQuestionID)) {
                followUpQuestion = question;

            }
        }
        return followUpQuestion;
    }

    /**
     * Returns the button layout from dynamically populated answers.
     *
     * @param answerString   Answer for the question
     * @param answerID       ID of the answer
     * @param isFollowUpQuestionPresent Followup question is present in the answer
     * @return Button layout of the answer
     */

    public LinearLayout getAnswerLayout(String answerString, String answerID, boolean isFollowUpQuestionPresent) {

        // Builds a vertical wrapper holding a horizontal row. That row holds a vertical column
        // with the answer button, its right-aligned arrow and a 3-pixel grey divider underneath.
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);


        final LinearLayout horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        final LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        final RelativeLayout btnLayout = new RelativeLayout(getContext());

        ImageView imageView = new ImageView(getContext());

        final Button btn = new Button(getContext());
        btn.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        btn.setText(answerString);
        btn.setTag(answerString);
        btnLayout.addView(btn);

        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);

        btnLayout.addView(imageView);
        imageView.setImageResource(R.drawable.ic_answer_arrow);
        imageView.setLayoutParams(arrowParams);

        // The row container gets the same handling as the button, so a tap on the arrow area leads
        // to the same next screen as a tap on the text.
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.trackLogThread("button layout");
                Bundle bundle = new Bundle();

                // A non-null follow-up question opens a new QuestionFragment. Otherwise the flow
                // ends with an ExpectationFragment that receives the current question under data
                // and the chosen answer ID under answer.
                if (getNextQuestion(answerID) != null) {

                    //answerIDs contains one or multiple follow up questions
                    bundle.putSerializable("data", getNextQuestion(answerID));

                    QuestionFragment fragment = new QuestionFragment();
                    fragment.setArguments(bundle);

                    addFragment(fragment, true, "one");
                }

                if (getNextQuestion(answerID) == null && getNextQuestion(answerID) == null) {
                    bundle.putSerializable("data", currentQuestion);
                    bundle.putSerializable("answer", answerID);

                    ExpectationFragment fragment = new ExpectationFragment();


                    fragment.setArguments(bundle);
                    addFragment(fragment, true, "one");

                }
            }
        });

        // The Button consumes its own clicks instead of passing them to btnLayout, so it needs
        // this listener for taps on the text to work.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.trackLogThread("next question");
                Bundle bundle = new Bundle();

                if (getNextQuestion(answerID) != null) {

                    //answerIDs contains one or multiple follow up questions
                    bundle.putSerializable("data", getNextQuestion(answerID));

                    QuestionFragment fragment = new QuestionFragment();
                    fragment.setArguments(bundle);

                    addFragment(fragment, true, "one");
                }

                if ((getNextQuestion(answerID)) == null && (getNextQuestion(answerID)) == null) {
                    bundle.putSerializable("data", currentQuestion);
                    bundle.putSerializable("answer", answerID);
                    ExpectationFragment fragment = new ExpectationFragment();
                    fragment.setArguments(bundle);
                    addFragment(fragment, true, "one");

                }

            }

        });

        innerLayout.addView(btnLayout);

        horizontalLayout.addView(innerLayout);

        layout.addView(horizontalLayout);

        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
        divider.setBackgroundColor(Color.parseColor("#B3B3B3"));
        innerLayout.addView(divider);

        return layout;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Utils.trackLogThread("onDetach");
        // The count drops on every detach. When it reaches zero, the activity's main relative
        // layout is made visible again; for example, backing out of the only placed fragment takes
        // the count from 1 to 0.
        dtInputActivity.fragmentCount--;
        if (dtInputActivity.fragmentCount == 0) {
            dtInputActivity.dtinput_main_relative.setVisibility(View.VISIBLE);
        }
    }
}
