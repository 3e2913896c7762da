/*
 * Wraps the list of RelatedAnswer entries for one Question, so the whole group serializes along
 * with it.
 */
package com.branerix.ln.servicerequests.datamodels.DiagnosticTree;

import java.io.Serializable;
import java.util.List;

public class RelatedAnswers implements Serializable {
    
    /**
     * Not initialised, so getRelatedAnswerList returns null until setRelatedAnswer is called, and
     * callers must check before iterating.
     */
    private List<RelatedAnswer> relatedAnswer;

    public List<RelatedAnswer> getRelatedAnswerList ()
    {
        return relatedAnswer;
    }

    public void setRelatedAnswer (List<RelatedAnswer> relatedAnswer)
    {
        this.relatedAnswer = relatedAnswer;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [relatedAnswer = "+relatedAnswer+"]";
    }
    
}
