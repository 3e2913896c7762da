package com.branerix.ln.servicerequests.datamodels.DiagnosticTree;

import java.io.Serializable;

/**
 * One answer of a diagnostic tree: the id that RelatedAnswer points to and the text shown on its
 * button.
 */
public class Answer implements Serializable {
    private String answerID;

    private String answerString;

    public String getAnswerID ()
    {
        return answerID;
    }

    public void setAnswerID (String answerID)
    {
        this.answerID = answerID;
    }

    public String getAnswerString ()
    {
        return answerString;
    }

    public void setAnswerString (String answerString)
    {
        this.answerString = answerString;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [answerID = "+answerID+", answerString = "+answerString+"]";
    }
}
