/*
 * One option with answer text from the key answer and a question id, plus checked, isMandatory,
 * triggerAnswer and parentQuestionId values held on the object.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Options implements Serializable {
    @SerializedName("questionId")
    private int questionId;

    @SerializedName("answer")
    @Expose
    private String answerTitle;

    private boolean checked;

    String triggerAnswer;

    String parentQuestionId;

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    private String isMandatory;

    public String getTriggerAnswer() {
        return triggerAnswer;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    public void setTriggerAnswer(String triggerAnswer) {
        this.triggerAnswer = triggerAnswer;
    }
}
