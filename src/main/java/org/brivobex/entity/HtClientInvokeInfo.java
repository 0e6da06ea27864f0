/*
 * A mutable bean: the constructor fixes the session id, each field has a plain getter and setter,
 * and the steps form an ordered list of HtStep entries. Nothing is checked or copied, so callers
 * share the objects they pass in and get back.
 */
package org.brivobex.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The record of one hidden-trace query, collected under its session id.
 */
public class HtClientInvokeInfo {

    /**
     * The only field set at construction; every other field stays null until a setter assigns it.
     */
    private String sessionId;
    private String aid;
    private String apiUrl;
    private String encryptType;
    /**
     * The Date is stored by reference, so changing the passed Date afterwards also changes this
     * record.
     */
    private Date startTime;
    private Date endTime;
    private String segment;
    /**
     * An Integer rather than an int, so the index stays null when it was never set.
     */
    private Integer hitIndex;
    /**
     * A Boolean that stays null until set; its getter is named getIsSuccess, not isSuccess.
     */
    private Boolean isSuccess;
    /**
     * Starts as an empty list, so steps can be added through getSteps without calling setSteps
     * first.
     */
    private List<HtStep> steps = new ArrayList<>();

    public HtClientInvokeInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public Integer getHitIndex() {
        return hitIndex;
    }

    public void setHitIndex(Integer hitIndex) {
        this.hitIndex = hitIndex;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Returns the live list, not a copy; additions made by the caller land in this record.
     */
    public List<HtStep> getSteps() {
        return steps;
    }

    /**
     * Replaces the list reference itself; after setSteps(null), getSteps returns null.
     */
    public void setSteps(List<HtStep> steps) {
        this.steps = steps;
    }

    /**
     * One step of the query: its name, its content and when it happened.
     */
    public static class HtStep implements Cloneable {

        private String stepName;
        private String content;
        private Date time;

        public HtStep() {
        }

        public String getStepName() {
            return stepName;
        }

        public void setStepName(String stepName) {
            this.stepName = stepName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Date getTime() {
            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }

        /**
         * Implementing Cloneable is what lets super.clone succeed; otherwise Object.clone throws
         * CloneNotSupportedException.
         */
        @Override
        public HtStep clone() throws CloneNotSupportedException {
            // The copy is shallow, so the original and the clone share the same time Date object.
            return (HtStep) super.clone();
        }
    }
}
