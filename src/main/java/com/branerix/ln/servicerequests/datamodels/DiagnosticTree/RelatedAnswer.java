/*
 * One possible answer to a question as a serializable bean of five strings: an ID, diagnostic
 * text, an expected problem, an expected solution and a follow-up question value.
 */
package com.branerix.ln.servicerequests.datamodels.DiagnosticTree;

import java.io.Serializable;

public class RelatedAnswer implements Serializable {
    /**
     * A plain String, so any link to a next Question is by value only; nothing here checks that it
     * matches an existing questionID.
     */
    private String followUpQuestion;

    private String diagnosticText;

    /**
     * Only a stored value: the class defines no equals or hashCode, so two answers with the same
     * ID are still distinct objects in collections.
     */
    private String relatedAnswerID;

    private String expectedProblem;

    private String expectedSolution;

    public String getFollowUpQuestion ()
    {
        return followUpQuestion;
    }

    public void setFollowUpQuestion (String followUpQuestion)
    {
        this.followUpQuestion = followUpQuestion;
    }

    public String getDiagnosticText ()
    {
        return diagnosticText;
    }

    public void setDiagnosticText (String diagnosticText)
    {
        this.diagnosticText = diagnosticText;
    }

    public String getRelatedAnswerID ()
    {
        return relatedAnswerID;
    }

    public void setRelatedAnswerID (String relatedAnswerID)
    {
        this.relatedAnswerID = relatedAnswerID;
    }

    public String getExpectedProblem ()
    {
        return expectedProblem;
    }

    public void setExpectedProblem (String expectedProblem)
    {
        this.expectedProblem = expectedProblem;
    }

    public String getExpectedSolution ()
    {
        return expectedSolution;
    }

    public void setExpectedSolution (String expectedSolution)
    {
        this.expectedSolution = expectedSolution;
    }

    @Override
    public String toString()
    {
        // Fields that were never set print as "null".
        return "ClassPojo [followUpQuestion = "+followUpQuestion+", diagnosticText = "+diagnosticText+", relatedAnswerID = "+relatedAnswerID+", expectedProblem = "+expectedProblem+", expectedSolution = "+expectedSolution+"]";
    }
}
