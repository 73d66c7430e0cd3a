/*
 * Shows the goals screen: daily task tiers, weekly task tiers and a four-stage consistency ladder,
 * all filled from one server response. onCreate sends a payout query through
 * AmbassadorApp.bindService and watches DataViewModel. When the JSON response arrives, setData
 * parses it with Gson into a Goals object and colours the progress bars, unlocks icons, and
 * collapses consistency columns for stages that were not earned. The fields mInput and mReload
 * carry the last request and a pending-retry flag between the observers and onResume. The
 * connectivity receiver is registered in onResume and unregistered in onPause, so the two calls
 * stay paired.
 */
package com.draleren.socket.client.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Goals;
import com.draleren.socket.client.listeners.OnMockLocationDetected;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class GoalsActivity extends NavigationDrawerActivity implements ServerRunningListener, OnMockLocationDetected {

    /**
     * Values of the greeting state in the response; the switch in setData matches them to the
     * morning, afternoon and night drawables.
     */
    private static final String GOOD_MORNING = "1";
    private static final String GOOD_AFTERNOON = "2";
    private static final String GOOD_NIGHT = "3";
    /**
     * Stage tags expected on the consistency entries, one per position in the list; setData checks
     * entry 0 against STAGE1, entry 1 against STAGE2, and so on.
     */
    private static final String STAGE1 = "stage1";
    private static final String STAGE2 = "stage2";
    private static final String STAGE3 = "stage3";
    private static final String STAGE4 = "stage4";
    /**
     * Request string last sent to the server. The connection observer resends it on reload, and
     * onResume may replace the payout query with a login request, so later resends use whichever
     * value was stored last.
     */
    private String mInput;
    /**
     * Created in onCreate; registered in onResume and unregistered in onPause, so it only receives
     * broadcasts while the activity is in the foreground.
     */
    private BroadcastReceiver mConnectivityReceiver;
    private ProgressBar mDailyTasksPb;
    private ProgressBar mWeeklyTasksPb;
    private ProgressBar mConsistencyPb;
    private TextView mDailyTasksProgressTv;
    private TextView mWeeklyTasksProgressTv;
    private TextView mLoginDaysTv;
    private TextView mMissedTasksTv;
    private TextView mExceededMissedTasksTv;
    private TextView mConsistencyCongratulationsTv;
    private TextView mFourTasksIncentiveTv;
    private TextView mSixTasksIncentiveTv;
    private TextView mEightTasksIncentiveTv;
    private TextView mDailyTasksCountTv;
    private TextView mWeeklyTasksCountTv;
    private TextView mThirtySixTasksIncentiveTv;
    private TextView mFortyEightTasksIncentiveTv;
    private TextView mWeekOneIncentiveTv;
    private TextView mWeekTwoIncentiveTv;
    private TextView mWeekThreeIncentiveTv;
    private TextView mWeekFourIncentiveTv;
    private TextView mDailyTaskMsgTv;
    private TextView mWeeklyTaskMsgTv;
    private TextView mWeekOneTv;
    private TextView mWeekTwoTv;
    private TextView mWeekThreeTv;
    private TextView mWeekFourTv;
    private LinearLayout mConsistencyCongratulationsTextLl;
    private TextView mStageGreetingsTv;
    private ImageView mSmileyIv;
    private ImageView mFourTasksLockIv;
    private ImageView mSixTasksLockIv;
    private ImageView mEightTasksLockIv;
    private ImageView mThirtySixTasksLockIv;
    private ImageView mFortyEightTasksLockIv;
    private ImageView mStageTwoLockIv;
    private ImageView mStageThreeLockIv;
    private ImageView mStageFourLockIv;
    private ImageView mStageFiveLockIv;
    private ImageView mStageOneMedalIv;
    private ImageView mStageTwoMedalIv;
    private ImageView mStageThreeMedalIv;
    private ImageView mStageFourMedalIv;
    private LinearLayout mConsistencyLockLl;
    private LinearLayout mConsistencyAmountLl;
    private LinearLayout mConsistencyMedalLl;
    private LinearLayout mConsistencyWeekLl;
    private RelativeLayout mConsistencyTwoLockRl;
    private RelativeLayout mConsistencyThreeLockRl;
    private RelativeLayout mConsistencyFourLockRl;
    /**
     * Set when the data observer gets an error reply instead of goals data. It is consumed the
     * next time the connection status becomes "set_connection", which resends mInput once and
     * clears the flag.
     */
    private boolean mReload;

    /**
     * Builds the screen, hooks the observers and sends the first payout request. The screen's
     * layout is inflated into the drawer parent's content view, so setViews must run after that
     * inflation or every findViewById would return null. The observers are registered before the
     * response can arrive, and the progress bar shown here is hidden by whichever observer fires
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Attaches the goals layout to the container provided by NavigationDrawerActivity rather
        // than calling setContentView, which keeps the drawer and toolbar from the parent.
        getLayoutInflater().inflate(R.layout.activity_goals, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.goals_menu_lbl));
        // Only constructed here; the registration with its intent filter happens in onResume.
        mConnectivityReceiver = new ConnectivityReceiver();

        // Registers this activity with the app singleton so that onMockDetected is called when a
        // mock location is reported.
        AmbassadorApp.getInstance().setMockLocationListener(this);

        // Caches every view the response handlers touch; it must follow the inflate call above.
        setViews();

        // The connection-status observer is the retry path. mReload starts false, so a status
        // delivered at startup does nothing beyond clearing the value.
        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String connectionStatus) {

                if (connectionStatus != null && connectionStatus.equals("set_connection")) {

                    // Resends only if an earlier reply was an error. The flag is cleared right
                    // after, so one status change triggers at most one resend.
                    if (mReload) {

                        AmbassadorApp.getInstance().bindService(mInput, GoalsActivity.this);

                        showProgressBar();

                        mReload = false;
                    }

                    // Resetting the status to an empty string stops the same "set_connection"
                    // value from being handled again when the LiveData re-delivers its latest
                    // value, for example after the activity becomes active again.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });

        // The payout query takes the form GETAMBPAYOUTV2|id|, with the ambassador id from the
        // session. Passing this as the ServerRunningListener ties the request to this activity.
        mInput = String.format("GETAMBPAYOUTV2|%s|", SessionManager.INSTANCE.getAmbassadorId());
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();

        // Error messages from the server or socket layer are shown as a toast, and the stored
        // message is then reset so it is not shown twice.
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getErrorMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String errorMsg) {

                // Hidden before the null check, so the spinner stops even when the delivered
                // message is empty.
                hideProgressBar();

                if (UtilityMethods.checkNotNull(errorMsg)) {

                    UtilityMethods.showToast(GoalsActivity.this, errorMsg);
                    dataViewModel.setErrorMsg("");
                }
            }
        });
        // Main response path: a non-empty payload is either an error reply or goals JSON, and only
        // the latter reaches setData.
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {

                if (UtilityMethods.checkNotNull(data)) {

                    // An error reply does not change the screen; it marks a reload for the next
                    // "set_connection" status, which resends mInput.
                    if (UtilityMethods.checkErrorMessage(data))
                        mReload = true;
                    else
                        setData(data);

                    // Clearing the stored payload keeps the same response from being parsed and
                    // rendered again on a later re-delivery.
                    dataViewModel.setData("");
                }

                // Runs for every delivery, including an empty one, so the spinner always stops
                // once the data channel reports anything.
                hideProgressBar();
            }
        });

        // The observer is registered with an empty body, so notifications delivered while this
        // screen is open have no effect here.
        dataViewModel.getNotification().observe(this, new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(@Nullable Pair<String, String> stringStringPair) {

            }
        });

        // Started last, after the request has gone out and all observers are in place.
        startEndShiftTimer(GoalsActivity.this);
    }

    /**
     * Registers the connectivity receiver and, if the app was flagged for a push refresh, sends a
     * request at once. The flag is reset to 0 after sending, so each refresh sends one request.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // The receiver listens only for this single custom action; onPause unregisters it, so the
        // two calls must stay paired to avoid a leaked or double registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        registerReceiver(mConnectivityReceiver, intentFilter);

        // after a push refresh, the login request is sent again with the stored credentials

        if (AmbassadorApp.getAppPushRefresh() == 1) {

            // The login request is built only for a logged-in user. If any credential or either
            // coordinate is missing, mInput keeps its previous value, usually the payout query,
            // and that value is what gets sent below.
            if (SessionManager.INSTANCE.isUserLoggedIn()) {

                String mobile, password, uuid;

                mobile = SessionManager.INSTANCE.getUserMobile();
                password = SessionManager.INSTANCE.getUserPassword();
                uuid = SessionManager.INSTANCE.getUuid();

                // Every field that goes into the login request must pass checkNotNull, including
                // the app-wide latitude and longitude.
                if (SessionManager.INSTANCE.isUserLoggedIn() &&
                        UtilityMethods.checkNotNull(mobile) &&
                        UtilityMethods.checkNotNull(password) &&
                        UtilityMethods.checkNotNull(uuid) &&
                        UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) &&
                        UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {

                    // Fills the seven-argument request template with the login command, the stored
                    // mobile, password and uuid, a fixed "0", and the current coordinates. This
                    // overwrites mInput, so a later reload resends this login request rather than
                    // the payout query.
                    mInput = getString(R.string.seven_input_server_request,
                            "V3AMBLOGIN", mobile, password, uuid, "0",
                            AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
                }
            }

            // The one-argument bindService passes no listener, unlike the calls in onCreate.
            // Clearing the flag afterwards keeps the next resume from sending again.
            AmbassadorApp.getInstance().bindService(mInput);
            AmbassadorApp.setAppPushRefresh(0);
        }
    }

    /**
     * Undoes the registration made in onResume; unregistering a receiver that was never registered
     * would throw, which is why the two calls mirror each other.
     */
    @Override
    protected void onPause() {

        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Parses the JSON payload into Goals and renders it in four sections: greeting, daily tasks,
     * weekly tasks, then consistency. Each section is skipped when its part of the response is
     * null. Any exception, such as malformed JSON, a non-numeric count or a short consistency
     * list, lands in the catch at the end, leaving the sections already drawn in place.
     */
    private void setData(String data) {

        try {

            // A null result, which Gson returns for input such as the literal null, goes to the
            // else branch at the end, which shows a toast and requests the data again.
            Goals goalsData = new Gson().fromJson(data, Goals.class);
            if (goalsData != null) {

                // Looked up on each call rather than cached by setViews.
                TextView greetingsTv = findViewById(R.id.greetingsTv);
                if (goalsData.getGreetingMessage() != null) {

                    greetingsTv.setText(goalsData.getGreetingMessage().getGreetingMessage());

                    // A switch on a String throws NullPointerException when the state is null; the
                    // outer catch absorbs it, and the task and consistency sections are then not
                    // drawn.
                    switch (goalsData.getGreetingMessage().getGreetingState()) {

                        case GOOD_MORNING:

                            greetingsTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.good_morning), null, null, null);
                            break;

                        case GOOD_AFTERNOON:

                            greetingsTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.good_afternoon), null, null, null);
                            break;

                        case GOOD_NIGHT:

                            greetingsTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.good_night), null, null, null);
                            break;

                        // Any state other than "1", "2" or "3" falls back to the morning drawable.
                        default:

                            greetingsTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.good_morning), null, null, null);
                            break;
                    }
                }

                // The daily goal has tiers at 4, 6 and 8 tasks; eight is the full bar.
                Goals.DailyTasks dailyTasks = goalsData.getDailyTasks();
                if (dailyTasks != null) {

                    // Incentive labels are cumulative: the six-task label shows the four-task
                    // amount plus the six-task amount, and the eight-task label shows all three
                    // tiers added together.
                    mFourTasksIncentiveTv.setText(getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencyShortForm(), String.valueOf(dailyTasks.getTaskAmount4())));
                    mSixTasksIncentiveTv.setText(getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencyShortForm(), String.valueOf(dailyTasks.getTaskAmount4() + dailyTasks.getTaskAmount6())));
                    mEightTasksIncentiveTv.setText(getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencyShortForm(), String.valueOf(dailyTasks.getTaskAmount4() + dailyTasks.getTaskAmount6() + dailyTasks.getTaskAmount8())));
                    mDailyTaskMsgTv.setText(dailyTasks.getTaskmessage());

                    // A missing or empty count is treated as zero: bronze colour, 8 pending and an
                    // empty bar. The progress label below still shows the raw string.
                    float dailyTaskCount = 0;
                    if (UtilityMethods.checkNotNull(dailyTasks.getTaskcount()))
                        dailyTaskCount = Float.parseFloat(dailyTasks.getTaskcount());

                    // The percent of eight drives the bar. For example, 5 tasks gives 5/8*100 =
                    // 62.5, which becomes 62 when cast below, and 8 - 5 = 3 tasks pending.
                    float dailyTasksPercent = (dailyTaskCount / 8) * 100;
                    float dailyPendingTasks = 8 - dailyTaskCount;


                    // Colour tiers: below 4 tasks is bronze, 4 to under 6 is silver with the
                    // four-task lock opened, 6 to under 8 is gold with two locks opened, and 8 or
                    // more is gold with all three locks opened.
                    if (dailyTaskCount < 4) {

                        mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                        mDailyTasksCountTv.setTextColor(ContextCompat.getColor(GoalsActivity.this, R.color.bronze));
                    }
                    else if (dailyTaskCount < 6) {

                        mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.silver), PorterDuff.Mode.SRC_IN);
                        mFourTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mDailyTasksCountTv.setTextColor(ContextCompat.getColor(GoalsActivity.this, R.color.silver));
                    }
                    else if (dailyTaskCount < 8) {

                        mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.gold), PorterDuff.Mode.SRC_IN);
                        mFourTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mSixTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mDailyTasksCountTv.setTextColor(ContextCompat.getColor(GoalsActivity.this, R.color.gold));
                    }
                    else if (dailyTaskCount >= 8) {

                        mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.gold), PorterDuff.Mode.SRC_IN);
                        mFourTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mSixTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mEightTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mDailyTasksCountTv.setTextColor(ContextCompat.getColor(GoalsActivity.this, R.color.gold));
                        // The pending count is clamped to zero so a count above 8 does not show a
                        // negative number.
                        dailyPendingTasks = 0;
                    }

                    // Pending tasks are truncated to a whole number, so a fractional count such as
                    // 5.5 shows 2.
                    mDailyTasksCountTv.setText(String.valueOf((int) dailyPendingTasks));
                    mDailyTasksProgressTv.setText(dailyTasks.getTaskcount());
                    mDailyTasksPb.setProgress((int) dailyTasksPercent);
                }

                // The weekly goal has tiers at 36 and 48 tasks. The bar is split so that the first
                // half represents the first 36 tasks and the second half the remaining 12.
                Goals.WeeklyTasks weeklyTasks = goalsData.getWeeklyTasks();
                if (weeklyTasks != null) {

                    float weeklyTaskCount = 0;
                    if (UtilityMethods.checkNotNull(weeklyTasks.getTaskcount()))
                        weeklyTaskCount = Float.parseFloat(weeklyTasks.getTaskcount());

                    mWeeklyTaskMsgTv.setText(weeklyTasks.getTaskMessage());

                    mThirtySixTasksIncentiveTv.setText(getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencyShortForm(), String.valueOf(weeklyTasks.getTaskAmount36())));
                    mFortyEightTasksIncentiveTv.setText(getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencyShortForm(), String.valueOf(weeklyTasks.getTaskAmount48())));

                    float weeklyTasksPercent;
                    float weeklyPendingTasks;

                    // Two-part scale: up to 36 tasks fill 0 to 50, and above 36 the percent is
                    // taken of 48. For example, 18 gives 18/36*50 = 25, 36 gives exactly 50, and
                    // 42 gives 42/48*100 = 87.5, which becomes 87.
                    if (weeklyTaskCount > 36) {

                        weeklyTasksPercent = weeklyTaskCount / 48 * 100;
                        weeklyPendingTasks = 48 - weeklyTaskCount;
                    }
                    else {

                        weeklyTasksPercent = weeklyTaskCount / 36 * 50;
                        weeklyPendingTasks = 48 - weeklyTaskCount;
                    }

                    // Colours and unlocks by tier: below 36 is silver, 36 to under 48 is gold with
                    // the 36-task lock opened, and 48 or more opens both locks.
                    if (weeklyTaskCount < 36) {

                        mWeeklyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.silver), PorterDuff.Mode.SRC_IN);
                        mWeeklyTasksCountTv.setTextColor(ContextCompat.getColor(GoalsActivity.this, R.color.silver));
                    }
                    else if (weeklyTaskCount < 48) {

                        mWeeklyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.gold), PorterDuff.Mode.SRC_IN);
                        mThirtySixTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mWeeklyTasksCountTv.setTextColor(ContextCompat.getColor(GoalsActivity.this, R.color.gold));
                    }
                    else if (weeklyTaskCount >= 48) {

                        mWeeklyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.gold), PorterDuff.Mode.SRC_IN);
                        mThirtySixTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mFortyEightTasksLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mWeeklyTasksCountTv.setTextColor(ContextCompat.getColor(GoalsActivity.this, R.color.gold));
                        // Clamped like the daily count, so a count over 48 does not show negative
                        // pending tasks.
                        weeklyPendingTasks = 0;
                    }

                    mWeeklyTasksCountTv.setText(String.valueOf((int) weeklyPendingTasks));
                    mWeeklyTasksProgressTv.setText(weeklyTasks.getTaskcount());
                    mWeeklyTasksPb.setProgress((int) weeklyTasksPercent);
                }

                // With no consistency data the method ends here, after the greeting and task
                // sections are already drawn.
                if (goalsData.getConsistency() == null)
                    return;

                // The four stages are filled by position only; an entry whose tag does not match
                // its slot leaves that slot null.
                Goals.Consistency consistencyStageOne = null;
                Goals.Consistency consistencyStageTwo = null;
                Goals.Consistency consistencyStageThree = null;
                Goals.Consistency consistencyStageFour = null;

                // The list must hold at least four entries in stage order. A shorter list throws
                // IndexOutOfBoundsException, and a null tag throws NullPointerException; both are
                // caught at the end of the method.
                if (goalsData.getConsistency().get(0).getStage().equals(STAGE1))
                    consistencyStageOne = goalsData.getConsistency().get(0);
                if (goalsData.getConsistency().get(1).getStage().equals(STAGE2))
                    consistencyStageTwo = goalsData.getConsistency().get(1);
                if (goalsData.getConsistency().get(2).getStage().equals(STAGE3))
                    consistencyStageThree = goalsData.getConsistency().get(2);
                if (goalsData.getConsistency().get(3).getStage().equals(STAGE4))
                    consistencyStageFour = goalsData.getConsistency().get(3);

                // If any stage is missing or out of order, the consistency section stays as laid
                // out in the XML.
                if (consistencyStageOne == null ||
                        consistencyStageTwo == null ||
                        consistencyStageThree == null ||
                        consistencyStageFour == null)
                    return;

                // Each stage's achievable amount goes into its week column before the branches
                // below may hide some of those columns.
                mWeekOneIncentiveTv.setText(getString(R.string.rs_amount,
                        SessionManager.INSTANCE.getCurrencyShortForm(),
                        consistencyStageOne.getAchievableAmount()));
                mWeekTwoIncentiveTv.setText(getString(R.string.rs_amount,
                        SessionManager.INSTANCE.getCurrencyShortForm(),
                        consistencyStageTwo.getAchievableAmount()));
                mWeekThreeIncentiveTv.setText(getString(R.string.rs_amount,
                        SessionManager.INSTANCE.getCurrencyShortForm(),
                        consistencyStageThree.getAchievableAmount()));
                mWeekFourIncentiveTv.setText(getString(R.string.rs_amount,
                        SessionManager.INSTANCE.getCurrencyShortForm(),
                        consistencyStageFour.getAchievableAmount()));

                // The first stage with a true status, checked in order from one to four, is
                // treated as the current stage, and only that branch runs. The bar uses 0 to 100
                // with 25 points per stage when all columns are shown; when earlier stages were
                // not earned, their columns are hidden and the progress is rescaled to the
                // remaining columns.
                if (consistencyStageOne.getStageStatus()) {

                    mStageGreetingsTv.setText(getString(R.string.all_the_best_text, getString(R.string.first_text)));

                    // Counts are parsed with Integer.parseInt into floats so the login ratio below
                    // uses floating-point division; a missing value stays 0.
                    float stageOneAchievedMissedCount = 0, stageOneMaxAllowedMissed = 0, stageOneAchievedLogin = 0, stageOneMinLoginOnTime = 0;

                    if (UtilityMethods.checkNotNull(consistencyStageOne.getAchievedMissedCount()))
                        stageOneAchievedMissedCount = Integer.parseInt(consistencyStageOne.getAchievedMissedCount());
                    if (UtilityMethods.checkNotNull(consistencyStageOne.getMaxAllowedMissed()))
                        stageOneMaxAllowedMissed = Integer.parseInt(consistencyStageOne.getMaxAllowedMissed());
                    if (UtilityMethods.checkNotNull(consistencyStageOne.getAchievedLoginOnTime()))
                        stageOneAchievedLogin = Integer.parseInt(consistencyStageOne.getAchievedLoginOnTime());
                    if (UtilityMethods.checkNotNull(consistencyStageOne.getMinLoginOnTime()))
                        stageOneMinLoginOnTime = Integer.parseInt(consistencyStageOne.getMinLoginOnTime());

                    // MISSED COUNT

                    if (stageOneAchievedMissedCount > stageOneMaxAllowedMissed) {

                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.not_achieved_count, consistencyStageOne.getAchievedMissedCount(), consistencyStageOne.getMaxAllowedMissed())));
                        mExceededMissedTasksTv.setVisibility(View.VISIBLE);
                    }
                    else
                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.achieved_count, consistencyStageOne.getAchievedMissedCount(), consistencyStageOne.getMaxAllowedMissed())));

                    // LOGIN DAYS

                    mLoginDaysTv.setText(Html.fromHtml(getString(R.string.achieved_login_count, consistencyStageOne.getAchievedLoginOnTime(), consistencyStageOne.getMinLoginOnTime())));

                    // Bronze is the default colour for stage one. The not-eligible path may
                    // replace it with red when the missed-task limit is exceeded.
                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                    // An earned stage one fills the first quarter of the bar, shows the
                    // congratulation row and opens the stage-two lock.
                    if (consistencyStageOne.getEligible()) {

                        mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), consistencyStageOne.getAchievableAmount()));
                        mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);
                        mConsistencyPb.setProgress(25);
                        mStageTwoLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        // Overwrites the missed-tasks text set above with the "achieved" wording,
                        // even when the missed count is over the limit, because the stage has been
                        // earned.
                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.achieved_count, consistencyStageOne.getAchievedMissedCount(), consistencyStageOne.getMaxAllowedMissed())));
                    }
                    else {

                        // Progress is the share of required on-time logins scaled to the first
                        // quarter. For example, 3 of 5 logins gives 0.6*25 = 15.
                        float progress = (stageOneAchievedLogin / stageOneMinLoginOnTime) * 25;

                        // every missed task over the allowed count takes a little off the progress
                        int penalty = 0;
                        if (stageOneAchievedMissedCount > stageOneMaxAllowedMissed) {

                            // Each missed task over the limit costs 0.06 of a point, truncated to
                            // an int, so the penalty stays 0 until the excess reaches 17. For
                            // example, 20 missed against an allowance of 3 gives 17*0.06 = 1.02,
                            // so the penalty is 1 and the bar shows 14.
                            penalty = (int) ((stageOneAchievedMissedCount - stageOneMaxAllowedMissed) * 0.06);
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                        }

                        // The subtraction is done in float and then cast, so 15 - 1 gives 14 and
                        // 14.7 would show as 14.
                        mConsistencyPb.setProgress((int) (progress - penalty));

                        if (stageOneAchievedMissedCount > stageOneMaxAllowedMissed)
                            mSmileyIv.setVisibility(View.VISIBLE);
                    }

                }
                else if (consistencyStageTwo.getStageStatus()) {

                    // Stage two is current. The layout depends on whether stage one was earned: if
                    // it was, all four columns stay and the bar starts at 25; if not, the week-one
                    // column is removed and the bar is rescaled to three columns.
                    mStageGreetingsTv.setText(getString(R.string.all_the_best_text, getString(R.string.second_text)));

                    float stageTwoAchievedMissedCount = 0, stageTwoMaxAllowedMissed = 0, stageTwoAchievedLogin = 0, stageTwoMinLoginOnTime = 0;

                    if (UtilityMethods.checkNotNull(consistencyStageTwo.getAchievedMissedCount()))
                        stageTwoAchievedMissedCount = Integer.parseInt(consistencyStageTwo.getAchievedMissedCount());
                    if (UtilityMethods.checkNotNull(consistencyStageTwo.getMaxAllowedMissed()))
                        stageTwoMaxAllowedMissed = Integer.parseInt(consistencyStageTwo.getMaxAllowedMissed());
                    if (UtilityMethods.checkNotNull(consistencyStageTwo.getAchievedLoginOnTime()))
                        stageTwoAchievedLogin = Integer.parseInt(consistencyStageTwo.getAchievedLoginOnTime());
                    if (UtilityMethods.checkNotNull(consistencyStageTwo.getMinLoginOnTime()))
                        stageTwoMinLoginOnTime = Integer.parseInt(consistencyStageTwo.getMinLoginOnTime());

                    // LOGIN DAYS

                    mLoginDaysTv.setText(Html.fromHtml(getString(R.string.achieved_login_count, consistencyStageTwo.getAchievedLoginOnTime(), consistencyStageTwo.getMinLoginOnTime())));

                    // MISSED COUNT

                    if (stageTwoAchievedMissedCount > stageTwoMaxAllowedMissed) {

                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.not_achieved_count, consistencyStageTwo.getAchievedMissedCount(), consistencyStageTwo.getMaxAllowedMissed())));
                        mExceededMissedTasksTv.setVisibility(View.VISIBLE);
                    }
                    else
                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.achieved_count, consistencyStageTwo.getAchievedMissedCount(), consistencyStageTwo.getMaxAllowedMissed())));

                    // CONSISTENCY

                    if (consistencyStageOne.getEligible()) {

                        // With stage one earned, its quarter stays filled, and the congratulation
                        // row is shown whether or not stage two is earned.
                        mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                        mStageTwoLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);

                        if (consistencyStageTwo.getEligible()) {

                            String twoWeeksTotal = "0";

                            // Both amounts must be present before they are added; otherwise the
                            // total shown is "0". A non-numeric amount throws and is caught at the
                            // end.
                            if (UtilityMethods.checkNotNull(consistencyStageOne.getAchievableAmount()) && UtilityMethods.checkNotNull(consistencyStageTwo.getAchievableAmount()))
                                twoWeeksTotal = String.valueOf(Integer.parseInt(consistencyStageOne.getAchievableAmount()) + Integer.parseInt(consistencyStageTwo.getAchievableAmount()));

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), twoWeeksTotal));
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyPb.setProgress(50);
                        }
                        else {

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), consistencyStageOne.getAchievableAmount()));

                            // The stage-two share is added on top of stage one's quarter. For
                            // example, 4 of 5 logins gives 0.8*25 = 20, and 20 + 25 = 45.
                            float progress = (stageTwoAchievedLogin / stageTwoMinLoginOnTime) * 25;

                            int penalty = 0;
                            if (stageTwoAchievedMissedCount > stageTwoMaxAllowedMissed)
                                penalty = (int) ((stageTwoAchievedMissedCount - stageTwoMaxAllowedMissed) * 0.06);

                            // The penalty is taken off before stage one's 25 points are added; in
                            // this path the bar keeps the bronze colour even when over the limit.
                            mConsistencyPb.setProgress((int) (progress - penalty + 25));
                        }
                    }
                    else {

                        // Stage one was not earned, so stage two's in-progress logins fill up to
                        // 50 points. For example, 2 of 4 logins gives 0.5*50 = 25.
                        float progress = (stageTwoAchievedLogin / stageTwoMinLoginOnTime) * 50;

                        // Removes the week-one amount, the stage-two medal and its lock, and
                        // shifts the medals so that stage three shows bronze and stage four
                        // silver.
                        mWeekOneIncentiveTv.setVisibility(View.GONE);
                        mStageTwoMedalIv.setVisibility(View.GONE);
                        mConsistencyTwoLockRl.setVisibility(View.GONE);
                        mStageThreeMedalIv.setImageResource(R.drawable.bronze_star);
                        mStageFourMedalIv.setImageResource(R.drawable.silver_star);
                        // The four rows share a weight sum of 3 so the three remaining columns
                        // fill the width; all four rows must match or the columns would no longer
                        // line up.
                        mConsistencyLockLl.setWeightSum(3);
                        mConsistencyAmountLl.setWeightSum(3);
                        mConsistencyMedalLl.setWeightSum(3);
                        mConsistencyWeekLl.setWeightSum(3);
                        mWeekOneTv.setVisibility(View.GONE);

                        mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                        if (consistencyStageTwo.getEligible()) {

                            mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);
                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), consistencyStageTwo.getAchievableAmount()));

                            // An earned stage two in the three-column layout fills the first
                            // column, set here as 34 points.
                            mConsistencyPb.setProgress(34);

                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        }
                        else {

                            int penalty = 0;
                            if (stageTwoAchievedMissedCount > stageTwoMaxAllowedMissed) {

                                penalty = (int) ((stageTwoAchievedMissedCount - stageTwoMaxAllowedMissed) * 0.06);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                            }

                            // Same penalty rule as stage one: 0.06 points per missed task over the
                            // limit, truncated, with red replacing bronze when over.
                            mConsistencyPb.setProgress((int) (progress - penalty));
                        }
                    }

                    // The smiley shows for any current stage two whose missed count exceeds the
                    // allowance, whichever branch above ran.
                    if (stageTwoAchievedMissedCount > stageTwoMaxAllowedMissed)
                        mSmileyIv.setVisibility(View.VISIBLE);
                }
                else if (consistencyStageThree.getStageStatus()) {

                    // Stage three is current. Each sub-branch depends on how many of stages one
                    // and two were earned (both, neither or exactly one), which decides how many
                    // columns stay visible and where the bar starts.
                    mStageGreetingsTv.setText(getString(R.string.all_the_best_text, getString(R.string.third_text)));

                    float stageThreeAchievedMissedCount = 0, stageThreeMaxAllowedMissed = 0, stageThreeAchievedLogin = 0, stageThreeMinLoginOnTime = 0;

                    if (UtilityMethods.checkNotNull(consistencyStageThree.getAchievedMissedCount()))
                        stageThreeAchievedMissedCount = Integer.parseInt(consistencyStageThree.getAchievedMissedCount());
                    if (UtilityMethods.checkNotNull(consistencyStageThree.getMaxAllowedMissed()))
                        stageThreeMaxAllowedMissed = Integer.parseInt(consistencyStageThree.getMaxAllowedMissed());
                    if (UtilityMethods.checkNotNull(consistencyStageThree.getAchievedLoginOnTime()))
                        stageThreeAchievedLogin = Integer.parseInt(consistencyStageThree.getAchievedLoginOnTime());
                    if (UtilityMethods.checkNotNull(consistencyStageThree.getMinLoginOnTime()))
                        stageThreeMinLoginOnTime = Integer.parseInt(consistencyStageThree.getMinLoginOnTime());

                    if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed) {

                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.not_achieved_count, consistencyStageThree.getAchievedMissedCount(), consistencyStageThree.getMaxAllowedMissed())));
                        mExceededMissedTasksTv.setVisibility(View.VISIBLE);
                    }
                    else
                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.achieved_count, consistencyStageThree.getAchievedMissedCount(), consistencyStageThree.getMaxAllowedMissed())));

                    // LOGIN DAYS

                    mLoginDaysTv.setText(Html.fromHtml(getString(R.string.achieved_login_count, consistencyStageThree.getAchievedLoginOnTime(), consistencyStageThree.getMinLoginOnTime())));

                    // An earned stage three always shows the congratulation row; the three
                    // sub-branches differ in the total shown and the layout.
                    if (consistencyStageThree.getEligible()) {

                        mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);

                        // All three earned: the total is the sum of the three amounts ("0" if any
                        // is missing), stages two to four are unlocked and the bar is filled to 75
                        // in silver.
                        if (consistencyStageOne.getEligible() && consistencyStageTwo.getEligible()) {

                            int threeWeeksTotal = 0;

                            if (UtilityMethods.checkNotNull(consistencyStageOne.getAchievableAmount())
                                    &&
                                    UtilityMethods.checkNotNull(consistencyStageTwo.getAchievableAmount())
                                    &&
                                    UtilityMethods.checkNotNull(consistencyStageThree.getAchievableAmount()))

                                threeWeeksTotal = Integer.parseInt(consistencyStageOne.getAchievableAmount()) +
                                        Integer.parseInt(consistencyStageTwo.getAchievableAmount()) +
                                        Integer.parseInt(consistencyStageThree.getAchievableAmount());

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), String.valueOf(threeWeeksTotal)));

                            mStageTwoLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyPb.setProgress(75);

                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.silver), PorterDuff.Mode.SRC_IN);
                            // Returns early, so the smiley check that the other branches run does
                            // not apply when all three stages are earned.
                            return;
                        }
                        else if (!consistencyStageOne.getEligible() && !consistencyStageTwo.getEligible()) {

                            // Neither earlier stage was earned, so only the week-three and
                            // week-four columns stay; the weight sums drop to 2, and stage four's
                            // medal becomes bronze.
                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), consistencyStageThree.getAchievableAmount()));
                            mStageFourMedalIv.setImageResource(R.drawable.bronze_star);
                            mWeekTwoIncentiveTv.setVisibility(View.GONE);
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mWeekOneIncentiveTv.setVisibility(View.GONE);
                            mStageThreeMedalIv.setVisibility(View.GONE);
                            mConsistencyThreeLockRl.setVisibility(View.GONE);
                            mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyLockLl.setWeightSum(2);
                            mConsistencyAmountLl.setWeightSum(2);
                            mConsistencyMedalLl.setWeightSum(2);
                            mConsistencyWeekLl.setWeightSum(2);
                            mWeekOneTv.setVisibility(View.GONE);
                            mWeekTwoTv.setVisibility(View.GONE);
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                            // In the two-column layout, an earned stage three fills the first
                            // column, which is half the bar.
                            mConsistencyPb.setProgress(50);

                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed)
                                mSmileyIv.setVisibility(View.VISIBLE);
                        }
                        else {

                            // Exactly one of stages one and two was earned. earnedAmount sums only
                            // the earned stages, and the ternary below hides the amount of the
                            // week that was not earned: week two when stage one was earned,
                            // otherwise week one.
                            String twoWeeksTotal = earnedAmount(consistencyStageOne, consistencyStageTwo, consistencyStageThree);

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), twoWeeksTotal));
                            (consistencyStageOne.getEligible() ? mWeekTwoIncentiveTv : mWeekOneIncentiveTv).setVisibility(View.GONE);
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mStageThreeMedalIv.setImageResource(R.drawable.bronze_star);
                            mStageFourMedalIv.setImageResource(R.drawable.silver_star);
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mConsistencyLockLl.setWeightSum(3);
                            mConsistencyAmountLl.setWeightSum(3);
                            mConsistencyMedalLl.setWeightSum(3);
                            mConsistencyWeekLl.setWeightSum(3);
                            // Three columns remain, so an earned stage three fills two of them,
                            // set here as 66 points.
                            mConsistencyPb.setProgress(66);

                            // Hides the week label of whichever earlier stage was not earned;
                            // exactly one applies in this branch.
                            if (!consistencyStageOne.getEligible())
                                mWeekOneTv.setVisibility(View.GONE);
                            else if (!consistencyStageTwo.getEligible())
                                mWeekTwoTv.setVisibility(View.GONE);

                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed)
                                mSmileyIv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {

                        // Stage three is not earned yet but both earlier stages were: the
                        // four-column layout stays and the two-week total is shown.
                        if (consistencyStageOne.getEligible() && consistencyStageTwo.getEligible()) {

                            mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);

                            String twoWeeksTotal = "0";

                            if (UtilityMethods.checkNotNull(consistencyStageOne.getAchievableAmount()) && UtilityMethods.checkNotNull(consistencyStageTwo.getAchievableAmount()))
                                twoWeeksTotal = String.valueOf(Integer.parseInt(consistencyStageOne.getAchievableAmount()) + Integer.parseInt(consistencyStageTwo.getAchievableAmount()));

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), twoWeeksTotal));
                            mStageTwoLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));

                            // Stage three's share is added on top of the first two quarters. For
                            // example, 3 of 6 logins gives 12.5, and 12.5 + 50 = 62.5, which
                            // becomes 62.
                            float progress = (stageThreeAchievedLogin / stageThreeMinLoginOnTime) * 25;

                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                            int penalty = 0;
                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed) {

                                penalty = (int) ((stageThreeAchievedMissedCount - stageThreeMaxAllowedMissed) * 0.06);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                            }

                            mConsistencyPb.setProgress((int) (progress - penalty + 50));

                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed)
                                mSmileyIv.setVisibility(View.VISIBLE);
                        }
                        else if (!consistencyStageOne.getEligible() && !consistencyStageTwo.getEligible()) {

                            // Neither earlier stage was earned: a two-column layout with stage
                            // three's logins scaled to 50. For example, 1 of 4 logins gives 12.5,
                            // which becomes 12.
                            float progress = (stageThreeAchievedLogin / stageThreeMinLoginOnTime) * 50;

                            mWeekTwoIncentiveTv.setVisibility(View.GONE);
                            mStageFourMedalIv.setImageResource(R.drawable.bronze_star);
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mWeekOneIncentiveTv.setVisibility(View.GONE);
                            mStageThreeMedalIv.setVisibility(View.GONE);
                            mConsistencyThreeLockRl.setVisibility(View.GONE);
                            mConsistencyLockLl.setWeightSum(2);
                            mConsistencyAmountLl.setWeightSum(2);
                            mConsistencyMedalLl.setWeightSum(2);
                            mConsistencyWeekLl.setWeightSum(2);
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                            mWeekOneTv.setVisibility(View.GONE);
                            mWeekTwoTv.setVisibility(View.GONE);

                            int penalty = 0;
                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed) {

                                penalty = (int) ((stageThreeAchievedMissedCount - stageThreeMaxAllowedMissed) * 0.06);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                            }

                            mConsistencyPb.setProgress((int) (progress - penalty));
                            // Nothing has been earned in this case, so the congratulation row is
                            // hidden.
                            mConsistencyCongratulationsTextLl.setVisibility(View.GONE);

                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed)
                                mSmileyIv.setVisibility(View.VISIBLE);
                        }
                        else {

                            mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);

                            // Exactly one earlier stage was earned: three columns, with stage
                            // three's share scaled to about a third and added to 33. For example,
                            // 3 of 6 logins gives 16.5, and 16.5 + 33 = 49.5, which becomes 49.
                            float progress = (stageThreeAchievedLogin / stageThreeMinLoginOnTime) * 33;

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), earnedAmount(consistencyStageOne, consistencyStageTwo)));
                            (consistencyStageOne.getEligible() ? mWeekTwoIncentiveTv : mWeekOneIncentiveTv).setVisibility(View.GONE);
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mStageThreeMedalIv.setImageResource(R.drawable.bronze_star);
                            mStageFourMedalIv.setImageResource(R.drawable.silver_star);
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyLockLl.setWeightSum(3);
                            mConsistencyAmountLl.setWeightSum(3);
                            mConsistencyMedalLl.setWeightSum(3);
                            mConsistencyWeekLl.setWeightSum(3);
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                            int penalty = 0;
                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed) {

                                penalty = (int) ((stageThreeAchievedMissedCount - stageThreeMaxAllowedMissed) * 0.06);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                            }

                            // Only the first stage found not earned has its week label hidden,
                            // which matches this branch, where exactly one of the two was not
                            // earned.
                            if (!consistencyStageOne.getEligible())
                                mWeekOneTv.setVisibility(View.GONE);
                            else if (!consistencyStageTwo.getEligible())
                                mWeekTwoTv.setVisibility(View.GONE);

                            // The penalty is subtracted before the 33 points for the earned column
                            // are added, and the sum is then truncated.
                            mConsistencyPb.setProgress((int) (progress - penalty + 33));

                            if (stageThreeAchievedMissedCount > stageThreeMaxAllowedMissed)
                                mSmileyIv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if (consistencyStageFour.getStageStatus()) {

                    // Stage four is current. The three booleans below capture which earlier stages
                    // were earned, and the branches split first on whether stage four itself is
                    // earned, then on how many of the first three were: all, none, exactly one or
                    // exactly two.
                    mStageGreetingsTv.setText(getString(R.string.all_the_best_text, getString(R.string.fourth_text)));

                    float stageFourAchievedMissedCount = 0, stageFourMaxAllowedMissed = 0, stageFourAchievedLogin = 0, stageFourMinLoginOnTime = 0;

                    if (UtilityMethods.checkNotNull(consistencyStageFour.getAchievedMissedCount()))
                        stageFourAchievedMissedCount = Integer.parseInt(consistencyStageFour.getAchievedMissedCount());
                    if (UtilityMethods.checkNotNull(consistencyStageFour.getMaxAllowedMissed()))
                        stageFourMaxAllowedMissed = Integer.parseInt(consistencyStageFour.getMaxAllowedMissed());
                    if (UtilityMethods.checkNotNull(consistencyStageFour.getAchievedLoginOnTime()))
                        stageFourAchievedLogin = Integer.parseInt(consistencyStageFour.getAchievedLoginOnTime());
                    if (UtilityMethods.checkNotNull(consistencyStageFour.getMinLoginOnTime()))
                        stageFourMinLoginOnTime = Integer.parseInt(consistencyStageFour.getMinLoginOnTime());

                    // MISSED COUNT

                    if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed) {

                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.not_achieved_count, consistencyStageFour.getAchievedMissedCount(), consistencyStageFour.getMaxAllowedMissed())));
                        mExceededMissedTasksTv.setVisibility(View.VISIBLE);
                    }
                    else
                        mMissedTasksTv.setText(Html.fromHtml(getString(R.string.achieved_count, consistencyStageFour.getAchievedMissedCount(), consistencyStageFour.getMaxAllowedMissed())));

                    // LOGIN DAYS

                    mLoginDaysTv.setText(Html.fromHtml(getString(R.string.achieved_login_count, consistencyStageFour.getAchievedLoginOnTime(), consistencyStageFour.getMinLoginOnTime())));

                    // Cached once so the compound conditions below read the same values
                    // throughout.
                    boolean stageOneEligible = consistencyStageOne.getEligible();
                    boolean stageTwoEligible = consistencyStageTwo.getEligible();
                    boolean stageThreeEligible = consistencyStageThree.getEligible();

                    if (consistencyStageFour.getEligible()) {

                        mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);
                        // An earned stage four fills the bar regardless of the layout chosen
                        // below.
                        mConsistencyPb.setProgress(100);

                        // All four earned: the sum of all four amounts ("0" if any is missing),
                        // every lock opened and a gold bar.
                        if (stageOneEligible && stageTwoEligible && stageThreeEligible) {

                            String fourWeeksTotal = "0";

                            if (UtilityMethods.checkNotNull(consistencyStageOne.getAchievableAmount())
                                    && UtilityMethods.checkNotNull(consistencyStageTwo.getAchievableAmount())
                                    && UtilityMethods.checkNotNull(consistencyStageThree.getAchievableAmount())
                                    && UtilityMethods.checkNotNull(consistencyStageFour.getAchievableAmount()))
                                fourWeeksTotal = String.valueOf(Integer.parseInt(consistencyStageOne.getAchievableAmount())
                                        + Integer.parseInt(consistencyStageTwo.getAchievableAmount())
                                        + Integer.parseInt(consistencyStageThree.getAchievableAmount())
                                        + Integer.parseInt(consistencyStageFour.getAchievableAmount()));

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), fourWeeksTotal));
                            mStageTwoLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageFiveLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.gold), PorterDuff.Mode.SRC_IN);
                        }
                        else if (!stageOneEligible && !stageTwoEligible || !stageThreeEligible && !(stageOneEligible && stageTwoEligible)) {

                            // The enclosing test holds when at most one of the first three stages
                            // was earned. This inner test is true only when none were, so the
                            // single-column layout runs for that case and the else handles exactly
                            // one earned stage.
                            if ((!stageOneEligible && !stageTwoEligible || stageThreeEligible)
                                    && (stageOneEligible || stageTwoEligible || !stageThreeEligible)) {

                                // Nothing before stage four was earned: every column except week
                                // four is hidden, the weight sums drop to 1, and stage one's medal
                                // slot shows bronze.
                                if (!stageOneEligible && !stageTwoEligible && !stageThreeEligible) {

                                    mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), consistencyStageFour.getAchievableAmount()));
                                    mStageOneMedalIv.setImageResource(R.drawable.bronze_star);
                                    mWeekTwoIncentiveTv.setVisibility(View.GONE);
                                    mStageTwoMedalIv.setVisibility(View.GONE);
                                    mConsistencyTwoLockRl.setVisibility(View.GONE);
                                    mWeekThreeIncentiveTv.setVisibility(View.GONE);
                                    mStageThreeMedalIv.setVisibility(View.GONE);
                                    mConsistencyThreeLockRl.setVisibility(View.GONE);
                                    mWeekOneIncentiveTv.setVisibility(View.GONE);
                                    mStageFourMedalIv.setVisibility(View.GONE);
                                    mConsistencyFourLockRl.setVisibility(View.GONE);
                                    mStageFiveLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                                    // A weight sum of 1 lets the single remaining column span the
                                    // full width in all four rows.
                                    mConsistencyLockLl.setWeightSum(1);
                                    mConsistencyAmountLl.setWeightSum(1);
                                    mConsistencyMedalLl.setWeightSum(1);
                                    mConsistencyWeekLl.setWeightSum(1);
                                    mWeekOneTv.setVisibility(View.GONE);
                                    mWeekTwoTv.setVisibility(View.GONE);
                                    mWeekThreeTv.setVisibility(View.GONE);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                                    if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed)
                                        mSmileyIv.setVisibility(View.VISIBLE);
                                }
                            }
                            else {

                                // Exactly one of the first three was earned: the total counts only
                                // earned stages, two columns remain, and the visibility of each
                                // week's amount follows its own eligibility flag.
                                String twoWeeksTotal = earnedAmount(consistencyStageOne, consistencyStageTwo, consistencyStageThree, consistencyStageFour);

                                mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), twoWeeksTotal));
                                mStageFourMedalIv.setImageResource(R.drawable.bronze_star);
                                // VISIBLE is set as well as GONE, so the earned week's amount is
                                // shown even if something earlier hid it.
                                mWeekOneIncentiveTv.setVisibility(stageOneEligible ? View.VISIBLE : View.GONE);
                                mWeekTwoIncentiveTv.setVisibility(stageTwoEligible ? View.VISIBLE : View.GONE);
                                mStageTwoMedalIv.setVisibility(View.GONE);
                                mConsistencyTwoLockRl.setVisibility(View.GONE);
                                mWeekThreeIncentiveTv.setVisibility(stageThreeEligible ? View.VISIBLE : View.GONE);
                                mStageThreeMedalIv.setVisibility(View.GONE);
                                mConsistencyThreeLockRl.setVisibility(View.GONE);
                                mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                                mStageFiveLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                                mConsistencyLockLl.setWeightSum(2);
                                mConsistencyAmountLl.setWeightSum(2);
                                mConsistencyMedalLl.setWeightSum(2);
                                mConsistencyWeekLl.setWeightSum(2);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                                if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed)
                                    mSmileyIv.setVisibility(View.VISIBLE);

                                // Independent checks rather than else-if: two of the three labels
                                // are hidden in this branch.
                                if (!stageOneEligible)
                                    mWeekOneTv.setVisibility(View.GONE);
                                if (!stageTwoEligible)
                                    mWeekTwoTv.setVisibility(View.GONE);
                                if (!stageThreeEligible)
                                    mWeekThreeTv.setVisibility(View.GONE);
                            }
                        }
                        else {

                            // Exactly two of the first three were earned: three columns, with the
                            // first non-earned week's amount hidden by the nested ternary below
                            // and a silver bar.
                            String threeWeeksTotal = earnedAmount(consistencyStageOne, consistencyStageTwo, consistencyStageThree, consistencyStageFour);

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), threeWeeksTotal));
                            (!stageOneEligible ? mWeekOneIncentiveTv : !stageTwoEligible ? mWeekTwoIncentiveTv : mWeekThreeIncentiveTv).setVisibility(View.GONE);
                            // The medals are shifted so that the first remaining column after the
                            // removed one reads bronze and stage four's medal reads silver.
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mStageThreeMedalIv.setImageResource(R.drawable.bronze_star);
                            mStageFourMedalIv.setImageResource(R.drawable.silver_star);
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageFiveLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyLockLl.setWeightSum(3);
                            mConsistencyAmountLl.setWeightSum(3);
                            mConsistencyMedalLl.setWeightSum(3);
                            mConsistencyWeekLl.setWeightSum(3);

                            if (!stageOneEligible)
                                mWeekOneTv.setVisibility(View.GONE);
                            else if (!stageTwoEligible)
                                mWeekTwoTv.setVisibility(View.GONE);
                            else if (!stageThreeEligible)
                                mWeekThreeTv.setVisibility(View.GONE);

                            // The bar stays at the 100 set above; only its colour changes to
                            // silver here.
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.silver), PorterDuff.Mode.SRC_IN);

                            if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed)
                                mSmileyIv.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (stageOneEligible && stageTwoEligible && stageThreeEligible) {

                        // Stage four is in progress and all three earlier stages were earned: the
                        // four-column layout with a three-week total.
                        mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);

                        String threeWeeksTotal = "0";

                        if (UtilityMethods.checkNotNull(consistencyStageOne.getAchievableAmount())
                                && UtilityMethods.checkNotNull(consistencyStageTwo.getAchievableAmount())
                                && UtilityMethods.checkNotNull(consistencyStageThree.getAchievableAmount()))
                            threeWeeksTotal = String.valueOf(Integer.parseInt(consistencyStageOne.getAchievableAmount())
                                    + Integer.parseInt(consistencyStageTwo.getAchievableAmount())
                                    + Integer.parseInt(consistencyStageThree.getAchievableAmount()));

                        mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), threeWeeksTotal));
                        mStageTwoLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                        mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));

                        // Stage four's share is added to three full quarters. For example, 2 of 4
                        // logins gives 12.5, and 12.5 + 75 = 87.5, which becomes 87.
                        float progress = (stageFourAchievedLogin / stageFourMinLoginOnTime) * 25;

                        mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.silver), PorterDuff.Mode.SRC_IN);

                        int penalty = 0;
                        if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed) {

                            penalty = (int) ((stageFourAchievedMissedCount - stageFourMaxAllowedMissed) * 0.06);
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                        }

                        // The penalty is subtracted before the 75 points are added, so a large
                        // excess can only pull the bar back within the last quarter.
                        mConsistencyPb.setProgress((int) (progress - penalty + 75));

                        if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed)
                            mSmileyIv.setVisibility(View.VISIBLE);
                    }
                    else if ((!stageOneEligible && !stageTwoEligible || !stageThreeEligible)
                            && (!stageOneEligible && !stageTwoEligible || stageThreeEligible)
                            && (stageOneEligible || stageTwoEligible || !stageThreeEligible)) {

                        // The enclosing condition holds only when none of the first three stages
                        // were earned, so this inner test always passes there. The layout is a
                        // single column with stage four's logins scaled to the full bar.
                        if (!stageOneEligible && !stageTwoEligible && !stageThreeEligible) {

                            // For example, 3 of 4 logins gives 0.75*100 = 75.
                            float progress = (stageFourAchievedLogin / stageFourMinLoginOnTime) * 100;

                            mWeekTwoIncentiveTv.setVisibility(View.GONE);
                            mStageOneMedalIv.setImageResource(R.drawable.bronze_star);
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mWeekThreeIncentiveTv.setVisibility(View.GONE);
                            mStageThreeMedalIv.setVisibility(View.GONE);
                            mConsistencyThreeLockRl.setVisibility(View.GONE);
                            mWeekOneIncentiveTv.setVisibility(View.GONE);
                            mStageFourMedalIv.setVisibility(View.GONE);
                            mConsistencyFourLockRl.setVisibility(View.GONE);
                            mConsistencyLockLl.setWeightSum(1);
                            mConsistencyAmountLl.setWeightSum(1);
                            mConsistencyMedalLl.setWeightSum(1);
                            mConsistencyWeekLl.setWeightSum(1);
                            mWeekOneTv.setVisibility(View.GONE);
                            mWeekTwoTv.setVisibility(View.GONE);
                            mWeekThreeTv.setVisibility(View.GONE);
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                            int penalty = 0;
                            if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed) {

                                penalty = (int) ((stageFourAchievedMissedCount - stageFourMaxAllowedMissed) * 0.06);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                            }

                            mConsistencyPb.setProgress((int) (progress - penalty));

                            if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed)
                                mSmileyIv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {

                        // The remaining cases have one or two earlier stages earned. The login
                        // share is scaled to 33 and offset by 66 or 50 below, depending on how
                        // many columns remain.
                        float progress = (stageFourAchievedLogin / stageFourMinLoginOnTime) * 33;

                        mConsistencyCongratulationsTextLl.setVisibility(View.VISIBLE);
                        mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.bronze), PorterDuff.Mode.SRC_IN);

                        int penalty = 0;
                        if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed) {

                            penalty = (int) ((stageFourAchievedMissedCount - stageFourMaxAllowedMissed) * 0.06);
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(GoalsActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                        }

                        // Exactly two earlier stages earned: three columns, with the earned total
                        // from earnedAmount. For example, 2 of 4 logins gives 16.5, and 16.5 + 66
                        // = 82.5, which becomes 82.
                        if (stageOneEligible && stageTwoEligible && !stageThreeEligible
                                || (stageOneEligible || stageTwoEligible) && stageThreeEligible) {

                            String twoWeeksTotal = earnedAmount(consistencyStageOne, consistencyStageTwo, consistencyStageThree);

                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), twoWeeksTotal));
                            mStageThreeMedalIv.setImageResource(R.drawable.bronze_star);
                            mStageFourMedalIv.setImageResource(R.drawable.silver_star);
                            (!stageOneEligible ? mWeekOneIncentiveTv : !stageTwoEligible ? mWeekTwoIncentiveTv : mWeekThreeIncentiveTv).setVisibility(View.GONE);
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mStageThreeLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyLockLl.setWeightSum(3);
                            mConsistencyAmountLl.setWeightSum(3);
                            mConsistencyMedalLl.setWeightSum(3);
                            mConsistencyWeekLl.setWeightSum(3);

                            if (!stageOneEligible)
                                mWeekOneTv.setVisibility(View.GONE);
                            else if (!stageTwoEligible)
                                mWeekTwoTv.setVisibility(View.GONE);
                            else if (!stageThreeEligible)
                                mWeekThreeTv.setVisibility(View.GONE);

                            // Uses the 33-based share computed above, offset by the two earned
                            // columns.
                            mConsistencyPb.setProgress((int) (progress - penalty + 66));
                        }
                        else if (!stageOneEligible && !stageTwoEligible && stageThreeEligible
                                || (stageOneEligible || stageTwoEligible) && !stageThreeEligible) {

                            // Exactly one earlier stage earned: two columns, and each week's
                            // amount visibility follows its own flag. The 33-scaled share is
                            // offset by 50, so 2 of 4 logins gives 66.5, which becomes 66.
                            mConsistencyCongratulationsTv.setText(getString(R.string.congratulations_consistency_text, SessionManager.INSTANCE.getCurrencyShortForm(), earnedAmount(consistencyStageOne, consistencyStageTwo, consistencyStageThree)));
                            mWeekOneIncentiveTv.setVisibility(stageOneEligible ? View.VISIBLE : View.GONE);
                            mWeekTwoIncentiveTv.setVisibility(stageTwoEligible ? View.VISIBLE : View.GONE);
                            mStageFourMedalIv.setImageResource(R.drawable.bronze_star);
                            mStageTwoMedalIv.setVisibility(View.GONE);
                            mConsistencyTwoLockRl.setVisibility(View.GONE);
                            mWeekThreeIncentiveTv.setVisibility(stageThreeEligible ? View.VISIBLE : View.GONE);
                            mStageThreeMedalIv.setVisibility(View.GONE);
                            mConsistencyThreeLockRl.setVisibility(View.GONE);
                            mStageFourLockIv.setImageDrawable(ContextCompat.getDrawable(GoalsActivity.this, R.drawable.unlock));
                            mConsistencyLockLl.setWeightSum(2);
                            mConsistencyAmountLl.setWeightSum(2);
                            mConsistencyMedalLl.setWeightSum(2);
                            mConsistencyWeekLl.setWeightSum(2);

                            if (!stageOneEligible)
                                mWeekOneTv.setVisibility(View.GONE);
                            if (!stageTwoEligible)
                                mWeekTwoTv.setVisibility(View.GONE);
                            if (!stageThreeEligible)
                                mWeekThreeTv.setVisibility(View.GONE);

                            // The penalty is taken off before the 50-point offset is added.
                            mConsistencyPb.setProgress((int) (progress - penalty + 50));
                        }

                        // Applies to both of the sub-branches above whenever stage four's missed
                        // count exceeds its allowance.
                        if (stageFourAchievedMissedCount > stageFourMaxAllowedMissed)
                            mSmileyIv.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {

                // Parsing gave null: the user is told, and the payout query is rebuilt and sent
                // again with this activity as the listener. This also resets mInput from any login
                // request stored in onResume.
                UtilityMethods.showToast(this, getString(R.string.data_not_loaded));
                mInput = String.format("GETAMBPAYOUTV2|%s|", SessionManager.INSTANCE.getAmbassadorId());
                AmbassadorApp.getInstance().bindService(mInput, this);
                showProgressBar();
            }
        }
        catch (Exception e) {

            // Any failure in parsing or rendering stops here with only a stack trace, and the
            // spinner has already been hidden by the observer.
            e.printStackTrace();
        }
    }

    /** The sum of the achievable amounts of the stages that were earned. */
    private static String earnedAmount(Goals.Consistency... stages) {

        // Stages that are not earned, or whose amount fails checkNotNull, add nothing. With no
        // arguments the result is "0". For example, earned 100, unearned 150 and earned 200 give
        // "300". A non-numeric amount throws NumberFormatException to the caller.
        int total = 0;
        for (Goals.Consistency stage : stages)
            if (stage.getEligible() && UtilityMethods.checkNotNull(stage.getAchievableAmount()))
                total += Integer.parseInt(stage.getAchievableAmount());
        return String.valueOf(total);
    }

    /**
     * Caches every view that setData and the observers change. It must run after the layout is
     * inflated in onCreate; an id missing from activity_goals would leave its field null and cause
     * a failure on first use.
     */
    private void setViews() {

        mDailyTasksPb = findViewById(R.id.dailyTasksProgressbar);
        mWeeklyTasksPb = findViewById(R.id.weeklyTasksProgressbar);
        mConsistencyPb = findViewById(R.id.consistencyProgressbar);
        mDailyTasksProgressTv = findViewById(R.id.dailyTasksProgressTv);
        mWeeklyTasksProgressTv = findViewById(R.id.weeklyTasksProgressTv);
        mDailyTasksCountTv = findViewById(R.id.dailyTasksCountTv);
        mWeeklyTasksCountTv = findViewById(R.id.weeklyTasksCountTv);
        mLoginDaysTv = findViewById(R.id.loginDaysTv);
        mMissedTasksTv = findViewById(R.id.missedTasksTv);
        mExceededMissedTasksTv = findViewById(R.id.exceededMissedTasksTv);
        mConsistencyCongratulationsTv = findViewById(R.id.consistencyCongratulationsTv);

        mFourTasksIncentiveTv = findViewById(R.id.fourthTaskIncentiveTv);
        mSixTasksIncentiveTv = findViewById(R.id.sixthTaskIncentiveTv);
        mEightTasksIncentiveTv = findViewById(R.id.eighthTaskIncentiveTv);

        mThirtySixTasksIncentiveTv = findViewById(R.id.thirtySixthTaskIncentiveTv);
        mFortyEightTasksIncentiveTv = findViewById(R.id.fortyEighthTaskIncentiveTv);

        mWeekOneIncentiveTv = findViewById(R.id.weekOneAmountTv);
        mWeekTwoIncentiveTv = findViewById(R.id.weekTwoAmountTv);
        mWeekThreeIncentiveTv = findViewById(R.id.weekThreeAmountTv);
        mWeekFourIncentiveTv = findViewById(R.id.weekFourAmountTv);

        mWeekOneTv = findViewById(R.id.weekOneTv);
        mWeekTwoTv = findViewById(R.id.weekTwoTv);
        mWeekThreeTv = findViewById(R.id.weekThreeTv);
        mWeekFourTv = findViewById(R.id.weekFourTv);

        mDailyTaskMsgTv = findViewById(R.id.dailyTasksMsgTv);
        mWeeklyTaskMsgTv = findViewById(R.id.weeklyTasksMsgTv);

        mConsistencyCongratulationsTextLl = findViewById(R.id.consistencyCongratulationsTextLl);
        mConsistencyLockLl = findViewById(R.id.consistencyLockLl);
        mConsistencyAmountLl = findViewById(R.id.consistencyAmountLl);
        mConsistencyMedalLl = findViewById(R.id.consistencyMedalLl);
        mConsistencyWeekLl = findViewById(R.id.consistencyWeekLl);

        mConsistencyTwoLockRl = findViewById(R.id.consistencyTwoLockRl);
        mConsistencyThreeLockRl = findViewById(R.id.consistencyThreeLockRl);
        mConsistencyFourLockRl = findViewById(R.id.consistencyFourLockRl);

        mStageGreetingsTv = findViewById(R.id.stageGreetingsTv);

        mSmileyIv = findViewById(R.id.smileyIv);
        mFourTasksLockIv = findViewById(R.id.fourTasksLockIv);
        mSixTasksLockIv = findViewById(R.id.sixTasksLockIv);
        mEightTasksLockIv = findViewById(R.id.eightTasksLockIv);

        mThirtySixTasksLockIv = findViewById(R.id.thirtySixTasksLockIv);
        mFortyEightTasksLockIv = findViewById(R.id.fortyEightTasksLockIv);

        mStageTwoLockIv = findViewById(R.id.stageTwoLockIv);
        mStageThreeLockIv = findViewById(R.id.stageThreeLockIv);
        mStageFourLockIv = findViewById(R.id.stageFourLockIv);
        mStageFiveLockIv = findViewById(R.id.stageFiveLockIv);

        mStageOneMedalIv = findViewById(R.id.stageOneMedalIv);
        mStageTwoMedalIv = findViewById(R.id.stageTwoMedalIv);
        mStageThreeMedalIv = findViewById(R.id.stageThreeMedalIv);
        mStageFourMedalIv = findViewById(R.id.stageFourMedalIv);
    }

    /**
     * The activity finishes whenever it stops, so returning to the goals screen creates a new
     * instance that sends a fresh payout request from onCreate.
     */
    @Override
    protected void onStop() {

        super.onStop();
        // Called after super.onStop so the normal stop work completes before the activity is torn
        // down.
        finish();
    }

    /**
     * Called through the listener registered in onCreate when the app reports a mock location.
     */
    @Override
    public void onMockDetected() {

        // Location updates to the server stop before any dialog is shown, so they stop even when
        // this activity is already finishing.
        AmbassadorApp.getInstance().stopServerLocationUpdates();

        // The dialog is skipped for a finishing activity, since a window attached to it can no
        // longer be shown reliably.
        if (!isFinishing()) {

            UtilityMethods.mockLocationsDialog(this);
        }
    }
}
