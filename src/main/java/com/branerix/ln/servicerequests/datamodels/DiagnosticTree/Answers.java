/*
 * Holds a list of Answer objects behind a lazily created shared instance, so every caller reaching
 * it through getINSTANCE sees the same list.
 */
package com.branerix.ln.servicerequests.datamodels.DiagnosticTree;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    public static Answers INSTANCE = null;

    private List<Answer> Answer = new ArrayList<Answer>();

    public static Answers getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new Answers();
        }
        return INSTANCE;

    }

    /**
     * Returns the live list, so edits made through it reach every holder of the instance.
     */
    public List<Answer> getAnswerList ()
    {
        return Answer;
    }

    public void setAnswer (List<Answer> Answer)
    {
        this.Answer = Answer;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Answer = "+Answer+"]";
    }
}
