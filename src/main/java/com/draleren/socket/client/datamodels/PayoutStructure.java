/*
 * Models a payout-structure response for Gson. Key record0 holds the task amount rates, record1
 * the qualitative inputs and record2 the highlight rows. The record0 and record1 lists are exposed
 * through getters that return just their first element or null, while the highlights come back as
 * the full list. Payout is a separate holder that groups a header, an id and a list of PayoutItem.
 * It has no Gson annotations, so it is filled through its setters. All amounts and flags stay as
 * raw strings.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PayoutStructure extends BaseModel {

    /**
     * Declared as a list, but getTaskAmount returns only element 0, and no getter returns the list
     * itself, so any later elements are not reachable through this class.
     */
    @Expose
    @SerializedName("record0")
    private ArrayList<TaskAmount> taskAmount = null;

    @Expose
    @SerializedName("record1")
    private ArrayList<QualitativeInputs> qualitativeInputs = null;

    /**
     * Highlight rows. The getter returns this list itself, so changes a caller makes to it show up
     * here too.
     */
    @Expose
    @SerializedName("record2")
    private ArrayList<PayoutItem> highLightsList = null;


    public static class Payout{

        public void setHeader(String header) {
            this.header = header;
        }
        public String getHeader() {
            return header;
        }

        private String header;
        private String id;


        public void setPayoutList(ArrayList<PayoutItem> payoutList) {
            this.payoutList = payoutList;
        }

        public ArrayList<PayoutItem> getPayoutList() {
            return payoutList;
        }

        private ArrayList<PayoutItem> payoutList;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
    /**
     * Returns element 0 of record0, or null when the record was absent or an empty array. For
     * example, a one-object array gives that object and [] gives null.
     */
    public TaskAmount getTaskAmount() {
        if(taskAmount!=null && taskAmount.size()>0)
            return taskAmount.get(0);
        else return null;

    }

    public void setTaskAmount(ArrayList<TaskAmount> taskAmount) {
        this.taskAmount = taskAmount;
    }

    /**
     * Applies the same first-element-or-null rule as getTaskAmount, here to record1.
     */
    public QualitativeInputs getQualitativeInputs() {
        if(qualitativeInputs!=null && qualitativeInputs.size()>0)
            return qualitativeInputs.get(0);
        else return null;
    }

    public void setQualitativeInputs(ArrayList<QualitativeInputs> qualitativeInputs) {
        this.qualitativeInputs = qualitativeInputs;
    }

    public ArrayList<PayoutItem> getHighLightsList() {
        return highLightsList;
    }

    public void setHighLightsList(ArrayList<PayoutItem> highLightsList) {
        this.highLightsList = highLightsList;
    }

    /**
     * Static nested, so it can be built without an enclosing instance. The fields header and
     * description are filled from highlight_name and second_highlight, so their names differ from
     * the JSON keys.
     */
    public static class PayoutItem {

        @SerializedName("highlight_order")
        @Expose
        private String highlightOrder;

        public String getHighlightOrder() {
            return highlightOrder;
        }

        public void setHighlightOrder(String highlightOrder) {
            this.highlightOrder = highlightOrder;
        }

        @SerializedName("highlight_name")
        @Expose
        private String header;

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        private String type;

        @SerializedName("second_highlight")
        @Expose
        private String description;

        @SerializedName("amount")
        @Expose
        private String amount;

        public void setType(String type) {
            this.type = type;

        }
        public String getType() {
            return type;

        }
    }

    /**
     * Non-static inner class holding the single record1 row, with all values kept as strings.
     */
    public class QualitativeInputs {

        @SerializedName("login_consistency")
        @Expose
        private String loginConsistency;

        @SerializedName("quality_consistency")
        @Expose
        private String qualityConsistency;

        /**
         * The keys 4_tasks, 6_tasks and 8_tasks start with a digit and cannot be Java identifiers.
         * They therefore map onto fourTasks, sixTasks and eightTasks, with accessors named in the
         * get4Tasks style.
         */
        @SerializedName("4_tasks")
        @Expose
        private  String fourTasks;

        public String get4Tasks() {
            return fourTasks;
        }

        public void set4Tasks(String fourTasks) {
            this.fourTasks = fourTasks;
        }

        public String get6Tasks() {
            return sixTasks;
        }

        public void set6Tasks(String sixTasks) {
            this.sixTasks = sixTasks;
        }

        public String get8Tasks() {
            return eightTasks;
        }

        public void set8Tasks(String eightTasks) {
            this.eightTasks = eightTasks;
        }

        @SerializedName("6_tasks")
        @Expose
        private  String sixTasks;

        @SerializedName("8_tasks")
        @Expose
        private  String eightTasks;

        public String getConsistency36() {
            return consistency36;
        }

        public void setConsistency36(String consistency36) {
            this.consistency36 = consistency36;
        }

        public String getConsistency48() {
            return consistency48;
        }

        public void setConsistency48(String consistency48) {
            this.consistency48 = consistency48;
        }

        /**
         * The keys consistency_36 and consistency_48 map onto these fields, whose names only drop
         * the underscore.
         */
        @SerializedName("consistency_36")
        @Expose
        private  String consistency36;

        @SerializedName("consistency_48")
        @Expose
        private  String consistency48;

        public String getLoginConsistency() {
            return loginConsistency;
        }

        public void setLoginConsistency(String loginConsistency) {
            this.loginConsistency = loginConsistency;
        }

        public String getQualityConsistency() {
            return qualityConsistency;
        }

        public void setQualityConsistency(String qualityConsistency) {
            this.qualityConsistency = qualityConsistency;
        }
    }

    /**
     * Non-static inner class for the record0 row. Each rate or amount is a separate string field
     * mapped from a snake_case key, and the getter and setter pairs do no conversion or checking.
     */
    public class TaskAmount {

        @SerializedName("early_task")
        @Expose
        private String earlyTask;

        @SerializedName("late_task")
        @Expose
        private String lateTask;

        public String getNightTime() {
            return nightTime;
        }

        public void setNightTime(String nightTime) {
            this.nightTime = nightTime;
        }

        public String getEarlyTask() {
            return earlyTask;
        }

        public void setEarlyTask(String earlyTask) {
            this.earlyTask = earlyTask;
        }

        public String getLateTask() {
            return lateTask;
        }

        public void setLateTask(String lateTask) {
            this.lateTask = lateTask;
        }

        @SerializedName("night_time")
        @Expose
        private  String nightTime;

        public String getMorningTime() {
            return morningTime;
        }

        public void setMorningTime(String morningTime) {
            this.morningTime = morningTime;
        }

        @SerializedName("morning_time")
        @Expose
        private  String morningTime;

        public String getEarlyDropOut() {
            return earlyDropOut;
        }

        public void setEarlyDropOut(String earlyDropOut) {
            this.earlyDropOut = earlyDropOut;
        }

        /**
         * Unlike its neighbours, the key earlydropout has no underscore, and the annotation must
         * keep that exact spelling for the value to be parsed.
         */
        @SerializedName("earlydropout")
        @Expose
        private  String earlyDropOut;

        public String getMgAmount() {
            return mgAmount;
        }

        public void setMgAmount(String mgAmount) {
            this.mgAmount = mgAmount;
        }

        @SerializedName("mg_amount")
        @Expose
        private  String mgAmount;

        public String getChangeTask() {
            return changeTask;
        }

        public void setChangeTask(String changeTask) {
            this.changeTask = changeTask;
        }

        public String getMissedTask() {
            return missedTask;
        }

        public void setMissedTask(String missedTask) {
            this.missedTask = missedTask;
        }

        @SerializedName("change_task")
        @Expose
        private  String changeTask;

        @SerializedName("missed_task")
        @Expose
        private  String missedTask;

        public String getNoShowOnTime() {
            return noShowOnTime;
        }

        public void setNoShowOnTime(String noShowOnTime) {
            this.noShowOnTime = noShowOnTime;
        }

        public String getNoShowDelay() {
            return noShowDelay;
        }

        public void setNoShowDelay(String noShowDelay) {
            this.noShowDelay = noShowDelay;
        }

        /**
         * The key no_show_late is read into noShowDelay, and task_late below is read into
         * delayedTaskAmount, so these Java names do not mirror their keys.
         */
        @SerializedName("no_show_ontime")
        @Expose
        private  String noShowOnTime;

        @SerializedName("no_show_late")
        @Expose
        private  String noShowDelay;

        public String getTaskOnTime() {
            return taskOnTime;
        }

        public void setTaskOnTime(String taskOnTime) {
            this.taskOnTime = taskOnTime;
        }

        @SerializedName("task_ontime")
        @Expose
        private  String taskOnTime;

        public String getTaskDoubleOnTime() {
            return taskDoubleOnTime;
        }

        public void setTaskDoubleOnTime(String taskDoubleOnTime) {
            this.taskDoubleOnTime = taskDoubleOnTime;
        }

        public String getDoubleTaskDelay() {
            return doubleTaskDelay;
        }

        public void setDoubleTaskDelay(String doubleTaskDelay) {
            this.doubleTaskDelay = doubleTaskDelay;
        }
        /**
         * These fields are declared in a different order from the accessors above. This has no
         * effect, because Gson matches values by key, not by position.
         */
        @SerializedName("double_task_late")
        @Expose
        private  String doubleTaskDelay;

        @SerializedName("task_double_ontime")
        @Expose
        private  String taskDoubleOnTime;

        public String getDelayedTaskAmount() {
            return delayedTaskAmount;
        }

        public void setDelayedTaskAmount(String delayedTaskAmount) {
            this.delayedTaskAmount = delayedTaskAmount;
        }

        @SerializedName("task_late")
        @Expose
        private  String delayedTaskAmount;

        public String getDoubleTaskDistance() {
            return doubleTaskDistance;
        }

        public void setDoubleTaskDistance(String doubleTaskDistance) {
            this.doubleTaskDistance = doubleTaskDistance;
        }

        @SerializedName("double_task_distance")
        @Expose
        private  String doubleTaskDistance;
        /**
         * Unlike the amounts around it, plan_name holds a name, yet it is read from the same
         * record0 row.
         */
        @SerializedName("plan_name")
        @Expose
        private  String planName;

        public String getPlanName() {
            return planName;
        }

        public void setPlanName(String planName) {
            this.planName = planName;
        }

        public String getSystemConv() {
            return systemConv;
        }

        public void setSystemConv(String systemConv) {
            this.systemConv = systemConv;
        }

        @SerializedName("system_conv")
        @Expose
        private  String systemConv;

    }



}
