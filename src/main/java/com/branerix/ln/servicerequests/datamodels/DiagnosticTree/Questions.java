/*
 * Holds the list of Question objects behind a lazily created shared instance, plus a counter that
 * advances on every read.
 */
package com.branerix.ln.servicerequests.datamodels.DiagnosticTree;

import java.util.ArrayList;
import java.util.List;

public class Questions {

    private static Questions INSTANCE = null;
    private List<Question> Question = new ArrayList<Question>();
    /**
     * Package-private and starts at 0, so the first getCount call returns 1 and the second returns
     * 2.
     */
    int count=0;
    public static Questions getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new Questions();
        }
        return INSTANCE;

    }

    public List<Question> getQuestionList ()
    {
        return Question;
    }

    public void setQuestion (List<Question> Question)
    {
        this.Question = Question;
    }

    /**
     * Pre-increments before returning, so each call changes state and two reads give two different
     * values.
     */
    public int getCount() {
        return ++count;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Question = "+Question+"]";
    }
}
