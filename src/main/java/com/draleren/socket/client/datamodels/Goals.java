/*
 * Gson model for a goals response. Four JSON arrays, record0 to record3, map to consistency
 * stages, daily tasks, weekly tasks and a greeting. Only the consistency list is returned whole;
 * the daily, weekly and greeting getters each unwrap the first element of their array. The nested
 * classes keep the raw strings. Some getters convert them on read: booleans with
 * Boolean.parseBoolean and task amounts with Integer.parseInt.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draleren.socket.client.utils.UtilityMethods;

import java.util.ArrayList;

public class Goals extends BaseModel {

    /**
     * Read from record0 and returned as the full list, since it can hold several stages, unlike
     * the other three arrays.
     */
    @SerializedName("record0")
    @Expose
    private ArrayList<Consistency> consistency = null;

    @SerializedName("record1")
    @Expose
    private ArrayList<DailyTasks> dailyTasks = null;

    @SerializedName("record2")
    @Expose
    private ArrayList<WeeklyTasks> weeklyTasks = null;

    @SerializedName("record3")
    @Expose
    private ArrayList<GreetingMessage> greetingMessage = null;

    public ArrayList<Consistency> getConsistency() {
        return consistency;
    }

    public void setConsistency(ArrayList<Consistency> consistency) {
        this.consistency = consistency;
    }

    /**
     * Precondition: record1 must be present and non-empty. When the key was missing the field
     * stays null and get fails, and an empty array makes get(0) throw IndexOutOfBoundsException.
     */
    public DailyTasks getDailyTasks() {
        return dailyTasks.get(0);
    }

    public void setDailyTasks(ArrayList<DailyTasks> dailyTasks) {
        this.dailyTasks = dailyTasks;
    }

    /**
     * Same precondition for record2: only its first element is read, and a missing or empty array
     * makes the call fail.
     */
    public WeeklyTasks getWeeklyTasks() {
        return weeklyTasks.get(0);
    }

    public void setWeeklyTasks(ArrayList<WeeklyTasks> weeklyTasks) {
        this.weeklyTasks = weeklyTasks;
    }

    /**
     * Same precondition for record3: only its first element is returned.
     */
    public GreetingMessage getGreetingMessage() {
        return greetingMessage.get(0);
    }

    public void setGreetingMessage(ArrayList<GreetingMessage> greetingMessage) {
        this.greetingMessage = greetingMessage;
    }

    /**
     * One stage in the record0 list. Amounts, counts and login figures stay as text, while
     * eligible and stage_status are turned into booleans by their getters.
     */
    public class Consistency {

        @SerializedName("stage")
        @Expose
        private String stage;

        @SerializedName("eligible_amount")
        @Expose
        private String eligibleAmount;

        @SerializedName("min_login_ontime")
        @Expose
        private String minLoginOnTime;

        @SerializedName("max_allowed_missed")
        @Expose
        private String maxAllowedMissed;

        @SerializedName("eligible")
        @Expose
        private String eligible;

        @SerializedName("achieved_login_ontime")
        @Expose
        private String achievedLoginOnTime;

        /**
         * The JSON key is spelled achived_missed_count, and the value must come back under exactly
         * that spelling to be filled. The accessors use the spelling Achieved.
         */
        @SerializedName("achived_missed_count")
        @Expose
        private String achivedMissedCount;

        @SerializedName("stage_status")
        @Expose
        private String stageStatus;

        @SerializedName("achievable_amount")
        @Expose
        private String achievableAmount;

        public String getStage() {
            return stage;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }

        public String getMaxAllowedMissed() {
            return maxAllowedMissed;
        }

        public void setMaxAllowedMissed(String maxAllowedMissed) {
            this.maxAllowedMissed = maxAllowedMissed;
        }

        public String getAchievedMissedCount() {
            return achivedMissedCount;
        }

        public void setAchievedMissedCount(String achivedMissedCount) {
            this.achivedMissedCount = achivedMissedCount;
        }

        public String getMinLoginOnTime() {
            return minLoginOnTime;
        }

        public void setMinLoginOnTime(String minLoginOnTime) {
            this.minLoginOnTime = minLoginOnTime;
        }

        public String getAchievedLoginOnTime() {
            return achievedLoginOnTime;
        }

        public void setAchievedLoginOnTime(String achievedLoginOnTime) {
            this.achievedLoginOnTime = achievedLoginOnTime;
        }

        public String getEligibleAmount() {
            return eligibleAmount;
        }

        public void setEligibleAmount(String eligibleAmount) {
            this.eligibleAmount = eligibleAmount;
        }

        /**
         * Boolean.parseBoolean gives true only for the text true in any letter case, so TRUE gives
         * true, while yes, 1 or a null field all give false.
         */
        public boolean getEligible() {
            return Boolean.parseBoolean(eligible);
        }

        public void setEligible(String eligible) {
            this.eligible = eligible;
        }

        /**
         * Parsed the same way as eligible, so a missing stage_status reads as false.
         */
        public boolean getStageStatus() {
            return Boolean.parseBoolean(stageStatus);
        }

        public void setStageStatus(String stageStatus) {
            this.stageStatus = stageStatus;
        }

        public String getAchievableAmount() {
            return achievableAmount;
        }

        public void setAchievableAmount(String achievableAmount) {
            this.achievableAmount = achievableAmount;
        }
    }

    /**
     * The single daily task entry from record1. It pairs incentive_4, incentive_6 and incentive_8
     * with task_amount_4, task_amount_6 and task_amount_8. The incentives are returned as text,
     * but the task amounts are returned as int.
     */
    public class DailyTasks {

        @SerializedName("incentive_4")
        @Expose
        private String incentive4;

        @SerializedName("incentive_6")
        @Expose
        private String incentive6;

        @SerializedName("incentive_8")
        @Expose
        private String incentive8;

        @SerializedName("task_amount_4")
        @Expose
        private String taskAmount4;

        @SerializedName("task_amount_6")
        @Expose
        private String taskAmount6;

        @SerializedName("task_amount_8")
        @Expose
        private String taskAmount8;

        @SerializedName("taskcount")
        @Expose
        private String taskcount;

        @SerializedName("taskmessage")
        @Expose
        private String taskmessage;


        public String getTaskcount() {
            return taskcount;
        }

        public void setTaskcount(String taskcount) {
            this.taskcount = taskcount;
        }

        public String getIncentive4() {
            return incentive4;
        }

        public void setIncentive4(String incentive4) {
            this.incentive4 = incentive4;
        }

        /**
         * Returns 0 when UtilityMethods.checkNotNull rejects the string; otherwise the text is
         * parsed as a decimal int, so 12 gives 12. A value like 12.5 passes the check but makes
         * Integer.parseInt throw NumberFormatException.
         */
        public int getTaskAmount4() {
            return UtilityMethods.checkNotNull(taskAmount4) ? Integer.parseInt(taskAmount4) : 0;
        }

        public void setTaskAmount4(String taskAmount4) {
            this.taskAmount4 = taskAmount4;
        }

        public String getIncentive6() {
            return incentive6;
        }

        public void setIncentive6(String incentive6) {
            this.incentive6 = incentive6;
        }

        /**
         * Same conversion as getTaskAmount4, applied to task_amount_6.
         */
        public int getTaskAmount6() {
            return UtilityMethods.checkNotNull(taskAmount6) ? Integer.parseInt(taskAmount6) : 0;
        }

        public void setTaskAmount6(String taskAmount6) {
            this.taskAmount6 = taskAmount6;
        }

        public String getIncentive8() {
            return incentive8;
        }

        public void setIncentive8(String incentive8) {
            this.incentive8 = incentive8;
        }

        /**
         * Same conversion again, for task_amount_8.
         */
        public int getTaskAmount8() {
            return UtilityMethods.checkNotNull(taskAmount8) ? Integer.parseInt(taskAmount8) : 0;
        }

        public void setTaskAmount8(String taskAmount8) {
            this.taskAmount8 = taskAmount8;
        }

        public String getTaskmessage() {
            return taskmessage;
        }

        public void setTaskmessage(String taskmessage) {
            this.taskmessage = taskmessage;
        }
    }

    /**
     * The single weekly task entry from record2, with the 36 and 48 tiers in place of the daily 4,
     * 6 and 8.
     */
    public class WeeklyTasks {

        @SerializedName("incentive_36")
        @Expose
        private String incentive36;

        @SerializedName("incentive_48")
        @Expose
        private String incentive48;

        @SerializedName("task_amount_36")
        @Expose
        private String taskAmount36;

        @SerializedName("task_amount_48")
        @Expose
        private String taskAmount48;

        @SerializedName("taskcount")
        @Expose
        private String taskcount;

        @SerializedName("taskmessage")
        @Expose
        private String taskmessage;

        public String getTaskcount() {
            return taskcount;
        }

        public void setTaskcount(String taskcount) {
            this.taskcount = taskcount;
        }

        public String getIncentive36() {
            return incentive36;
        }

        public void setIncentive36(String incentive36) {
            this.incentive36 = incentive36;
        }

        /**
         * Converts like the daily amounts: 0 when the check fails, otherwise Integer.parseInt,
         * which throws on text that is not an integer.
         */
        public int getTaskAmount36() {
            return UtilityMethods.checkNotNull(taskAmount36) ? Integer.parseInt(taskAmount36) : 0;
        }

        public void setTaskAmount36(String taskAmount36) {
            this.taskAmount36 = taskAmount36;
        }

        public String getIncentive48() {
            return incentive48;
        }

        public void setIncentive48(String incentive48) {
            this.incentive48 = incentive48;
        }

        public int getTaskAmount48() {
            return UtilityMethods.checkNotNull(taskAmount48) ? Integer.parseInt(taskAmount48) : 0;
        }

        public void setTaskAmount48(String taskAmount48) {
            this.taskAmount48 = taskAmount48;
        }

        /**
         * The getter here is getTaskMessage, while DailyTasks uses getTaskmessage; the setter
         * keeps the lowercase form.
         */
        public String getTaskMessage() {
            return taskmessage;
        }

        public void setTaskmessage(String taskmessage) {
            this.taskmessage = taskmessage;
        }

    }

    /**
     * The single entry from record3, holding the greeting text and a state string, both passed
     * through unchanged.
     */
    public class GreetingMessage {

        @SerializedName("greeting_message")
        @Expose
        private String greetingMessage;

        @SerializedName("greeting_state")
        @Expose
        private String greetingState;

        public String getGreetingMessage() {
            return greetingMessage;
        }

        public void setGreetingMessage(String greetingMessage) {
            this.greetingMessage = greetingMessage;
        }

        public String getGreetingState() {
            return greetingState;
        }

        public void setGreetingState(String greetingState) {
            this.greetingState = greetingState;
        }
    }
}
