/*
 * Pairs one Questions object with one Answers object; it holds whatever the setters receive,
 * whether or not those are the shared instances.
 */
package com.branerix.ln.servicerequests.datamodels.DiagnosticTree;

public class DiagnosticTree {
    private Questions Questions;

    private Answers Answers;

    public Questions getQuestions ()
    {
        return Questions;
    }

    public void setQuestions (Questions Questions)
    {
        this.Questions = Questions;
    }

    public Answers getAnswers ()
    {
        return Answers;
    }

    public void setAnswers (Answers Answers)
    {
        this.Answers = Answers;
    }

    /**
     * Both parts print through their own toString, and a part that was never set prints as "null".
     */
    @Override
    public String toString()
    {
        return "ClassPojo [Questions = "+Questions+", Answers = "+Answers+"]";
    }
}
