/*
 * One question in the diagnostic tree as a serializable bean, made of its text, an ID, a sequence
 * ID and the RelatedAnswers group that can follow it.
 */
package com.branerix.ln.servicerequests.datamodels.DiagnosticTree;

import java.io.Serializable;

public class Question implements Serializable {
    /**
     * Serializing a Question walks into this field, which works because RelatedAnswers is
     * Serializable too.
     */
    private RelatedAnswers relatedAnswers;

    private String questionString;

    private String questionID;

    /**
     * Held as text, like questionID; nothing here parses or checks it.
     */
    private String sequenceID;

    public RelatedAnswers getRelatedAnswers ()
    {
        return relatedAnswers;
    }

    public void setRelatedAnswers (RelatedAnswers relatedAnswers)
    {
        this.relatedAnswers = relatedAnswers;
    }

    public String getQuestionString ()
    {
        return questionString;
    }

    public void setQuestionString (String questionString)
    {
        this.questionString = questionString;
    }

    public String getQuestionID ()
    {
        return questionID;
    }

    public void setQuestionID (String questionID)
    {
        this.questionID = questionID;
    }

    public String getSequenceID ()
    {
        return sequenceID;
    }

    public void setSequenceID (String sequenceID)
    {
        this.sequenceID = sequenceID;
    }

    @Override
    public String toString()
    {
        // relatedAnswers prints through its own toString, which in turn lists each RelatedAnswer
        // it holds.
        return "ClassPojo [relatedAnswers = "+relatedAnswers+", questionString = "+questionString+", questionID = "+questionID+", sequenceID = "+sequenceID+"]";
    }
}
