/*
 * Runs a step-by-step review questionnaire and hands the answers to a signature screen. A JSON
 * payload arrives through the launching intent, onNewIntent or the shared DataViewModel, and
 * setData either forwards it to another screen or builds the question list adapter. The arrow
 * buttons and onValueChanged share mPosition, the progress bar and the arrow enabled state, and
 * move the list one question at a time through a layout manager that blocks manual scrolling. When
 * the progress reaches 100, submitReview packs every answer into a JSON array and starts
 * SignatureActivity with it and the last accepted payload.
 */
package com.draleren.socket.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.adapters.ReviewAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.Review;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends NavigationDrawerActivity implements ReviewAdapter.OnChoiceRatingChangeListener, ServerRunningListener {

    private static final String TAG = ReviewActivity.class.getSimpleName();

    /**
     * One Review per question, in the order of the review_questions array, so a list index is also
     * the adapter position passed to onValueChanged.
     */
    private ArrayList<Review> mReviewList;
    private RecyclerView mReviewRv;
    /**
     * Index of the question currently scrolled into view. Both arrows and onValueChanged change it
     * and then scroll to it.
     */
    private int mPosition = 0;
    private ReviewAdapter mReviewAdapter;
    private ConnectivityReceiver mConnectivityReceiver;
    private TextView mReviewCompletionTv, upArrowTv, downArrowTv;
    private String mBrandId;
    private ProgressBar mReviewPb;
    /**
     * Last payload accepted by setData, kept so submitReview can pass it on to SignatureActivity.
     */
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        getLayoutInflater().inflate(R.layout.activity_review, getContentView(), true);
        setActionToolbarMenuIcon();
        setToolbarTitle(getString(R.string.feedback_lbl));
        AmbassadorApp.getInstance().bindFileService(0, null);
        mConnectivityReceiver = new ConnectivityReceiver();

        mReviewCompletionTv = findViewById(R.id.reviewCompletionTv);
        mReviewPb = findViewById(R.id.reviewProgressBar);
        // The label starts from whatever progress the bar has in the layout, before any answer is
        // given.
        mReviewCompletionTv.setText(String.valueOf(mReviewPb.getProgress()).concat(getString(R.string.review_completed_text)));
        upArrowTv = findViewById(R.id.upArrowTv);
        downArrowTv = findViewById(R.id.downArrowTv);
        AmbassadorApp.getInstance().setTypeface(upArrowTv, downArrowTv);
        mReviewRv = findViewById(R.id.activity_review_rv);
        // The custom manager refuses finger scrolling, so the list moves only through the
        // smoothScrollToPosition calls below.
        NoScrollVerticalLayoutManager layoutManager = new ReviewActivity.NoScrollVerticalLayoutManager(this);
        mReviewRv.setLayoutManager(layoutManager);
        RecyclerView.OnItemTouchListener interceptor = layoutManager.getInterceptor();
        mReviewRv.addOnItemTouchListener(interceptor);
        ArrayList<String> questionsList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.review_questions)));
        mReviewList = new ArrayList<>();
        // Question numbers are one-based while list indexes are zero-based, so the first string
        // becomes questionNo 1 at index 0.
        for (int i = 0; i < questionsList.size(); i++) {
            Review review = new Review();
            review.setQuestion(questionsList.get(i));
            review.setQuestionNo(i + 1);
            mReviewList.add(review);
        }
        // A payload in the launching intent is handled at once and may start another screen and
        // finish this one before the listeners below are even attached.
        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                mData = data;
                setData(data);
            }
        }
        upArrowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping back needs no answer check. After the move the arrows are recolored:
                // grey and disabled up at index 0, both enabled below 7, and down disabled at 7 or
                // beyond.
                if (mPosition > 0) {
                    mPosition = mPosition - 1;
                    mReviewRv.smoothScrollToPosition(mPosition);
                    // mReviewAdapter is created only in setData's review branch, so these arrow
                    // handlers rely on a review payload having been handled first.
                    mReviewAdapter.notifyDataSetChanged();
                    if (mPosition == 0) {
                        upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                        upArrowTv.setEnabled(false);
                        downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        downArrowTv.setEnabled(true);
                    } else if (mPosition < 7) {
                        upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        upArrowTv.setEnabled(true);
                        downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        downArrowTv.setEnabled(true);
                    } else {
                        upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        upArrowTv.setEnabled(true);
                        downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                        downArrowTv.setEnabled(false);
                    }
                }
            }
        });
        downArrowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving forward is allowed only when the current question has a first choice.
                // Otherwise a toast is shown and mPosition stays, but the arrow colors are still
                // recomputed from it.
                if (mPosition < mReviewList.size() - 1) {
                    if (UtilityMethods.checkNotNull(mReviewList.get(mPosition).getChoice1())) {
                        mPosition = mPosition + 1;
                        mReviewRv.smoothScrollToPosition(mPosition);
                        mReviewAdapter.notifyDataSetChanged();
                    } else {
                        UtilityMethods.showToast(ReviewActivity.this, getString(R.string.review_error));
                    }
                    if (mPosition == 0) {
                        upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                        upArrowTv.setEnabled(false);
                        downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        downArrowTv.setEnabled(true);
                    } else if (mPosition < 7) {
                        upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        upArrowTv.setEnabled(true);
                        downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        downArrowTv.setEnabled(true);
                    } else {
                        upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                        upArrowTv.setEnabled(true);
                        downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                        downArrowTv.setEnabled(false);
                    }
                }
            }
        });
        DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        // Every update hides the progress bar, even a null one. Only the four accepted record
        // procedures reach setData, and the BaseModel parse is just a filter, since setData parses
        // the same text again as Ambassador.
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (!UtilityMethods.checkErrorMessage(data))  {
                        try {
                            BaseModel baseModel = new Gson().fromJson(data, BaseModel.class);
                            if (baseModel.getRecordProcedure().equals("USERID!")
                                    || baseModel.getRecordProcedure().equals("PUSHREFRESH!")
                                    || baseModel.getRecordProcedure().equals("MOVENEXT!")
                                    || baseModel.getRecordProcedure().equals("NEXTMOVE!")) {
                                mData = data;
                                setData(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reset the shared value after each non-null message so the same payload is
                    // not handled again when the observer is re-attached.
                    dataViewModel.setData("");
                }
            }
        });
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                mData = data;
                setData(data);
            }
        }
    }

    /**
     * Routes a payload by its record procedure and the active task's screen id. A null screen id
     * counts as 0, and a non-numeric one makes parseInt throw, which the outer catch swallows. For
     * example screenId 3 with an active task starts the screen UtilityMethods maps to 3, passes
     * the same data and finishes this activity. A payload without an active task goes to
     * MainActivity instead.
     */
    private void setData(String data) {
        try {
            Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
            if (ambassador != null && (ambassador.getRecordProcedure().equals("USERID!")
                    || ambassador.getRecordProcedure().equals("PUSHREFRESH!")
                    || ambassador.getRecordProcedure().equals("MOVENEXT!")
                    || ambassador.getRecordProcedure().equals("NEXTMOVE!"))) {
                Intent intent;
                ActiveTask activeTask = ambassador.getActiveTask();
                if (activeTask != null) {
                    int screenId = activeTask.getScreenId() != null
                            ? Integer.parseInt(activeTask.getScreenId()) : 0;
                    // Screen 6 is the review screen; any other screen id navigates away
                    if(screenId != AppConstants.INTENT_REVIEW_ACTIVITY) {
                        intent = UtilityMethods.getIntent(this, screenId);
                    } else {
                        // In the review branch the shift times are stored before the shift button
                        // is refreshed, and a new adapter replaces any earlier one using the
                        // task's brand id.
                        if(ambassador.getAmbassadorDetails() != null) {
                            SessionManager.INSTANCE.setShiftStartTime(ambassador.getAmbassadorDetails().getStartTime());
                            SessionManager.INSTANCE.setShiftEndTime(ambassador.getAmbassadorDetails().getEndTime());
                            setShiftButton();
                        }
                        mBrandId = activeTask.getBrandId();
                        mReviewAdapter = new ReviewAdapter(ReviewActivity.this, mReviewList, mBrandId);
                        mReviewAdapter.setListener(ReviewActivity.this);
                        mReviewRv.setAdapter(mReviewAdapter);
                        intent = null;
                    }
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
                if (intent != null) {
                    intent.putExtra("data", data);
                    startActivity(intent);
                    finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vertical scrolling is allowed only while a programmatic smooth scroll is running.
     * smoothScrollToPosition raises canScroll and the IDLE state lowers it, so a drag at any other
     * time finds canScrollVertically false.
     */
    private class NoScrollVerticalLayoutManager extends LinearLayoutManager {

        boolean canScroll;

        NoScrollVerticalLayoutManager(Context context) {
            super(context, RecyclerView.VERTICAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            canScroll = true;
            super.smoothScrollToPosition(recyclerView, state, position);
        }

        @Override
        public void onScrollStateChanged(int state) {
            super.onScrollStateChanged(state);
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                canScroll = false;
            }
        }

        @Override
        public boolean canScrollVertically() {
            return canScroll;
        }

        /**
         * Intercepts nothing and ignores the events it is given, so touches still reach the item
         * views such as the rating controls.
         */
        class ScrollingTouchInterceptor implements RecyclerView.OnItemTouchListener {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
                // do nothing
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean flag) {
                // do nothing
            }
        }

        ScrollingTouchInterceptor interceptor = new ScrollingTouchInterceptor();

        RecyclerView.OnItemTouchListener getInterceptor() {
            return interceptor;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair balanced, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onValueChanged(int position, String value1, String value2) {
        if(value1 != null) {
            mReviewList.get(position).setChoice1(value1);
        }
        if(value2 != null) {
            mReviewList.get(position).setChoice2(value2);
        }
        // Progress depends on the answered position, not on how many answers exist. Answering
        // index 2 sets 33 even if index 1 was skipped, and index 8 sets 100.
        switch(position) {
            case 0:
                mReviewPb.setProgress(11);
                break;
            case 1:
                mReviewPb.setProgress(22);
                break;
            case 2:
                mReviewPb.setProgress(33);
                break;
            case 3:
                mReviewPb.setProgress(44);
                break;
            case 4:
                mReviewPb.setProgress(55);
                break;
            case 5:
                mReviewPb.setProgress(66);
                break;
            case 6:
                mReviewPb.setProgress(77);
                break;
            case 7:
                mReviewPb.setProgress(88);
                break;
            case 8:
                mReviewPb.setProgress(100);
                break;
            default:
                break;
        }
        mReviewCompletionTv.setText(mReviewPb.getProgress() + (getString(R.string.review_completed_text)));
        // Arrow state follows the progress value. 0 disables up, 88 or 100 disables down, and
        // other values enable both. Reaching 100 submits right away.
        if (mReviewPb.getProgress() == 0) {
            upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
            upArrowTv.setEnabled(false);
            downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
            downArrowTv.setEnabled(true);
        } else if (mReviewPb.getProgress() == 88 || mReviewPb.getProgress() == 100) {
            upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
            upArrowTv.setEnabled(true);
            downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
            downArrowTv.setEnabled(false);
            if(mReviewPb.getProgress() == 100) {
                submitReview();
            }
        } else {
            upArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
            upArrowTv.setEnabled(true);
            downArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
            downArrowTv.setEnabled(true);
        }
        // Auto-advance goes to the question after the answered one. For example, answering index 2
        // while mPosition is 2 sets progress 33, shows 33 with the completed text, and scrolls to
        // index 3. No move happens once mPosition is at the last index.
        if (mPosition < mReviewList.size() - 1) {
            mPosition = position + 1;
            mReviewRv.smoothScrollToPosition(mPosition);
            mReviewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one object per question with question_no and value. Only index 8 may join two choices
     * with a comma, for example choice1 4 and choice2 Great give 4,Great. Otherwise only choice1
     * is sent. A JSONException skips just that question. This activity is not finished when
     * SignatureActivity starts.
     */
    public void submitReview() {
        JSONArray reviewArray = new JSONArray();
        for (int i = 0; i < mReviewList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("question_no", mReviewList.get(i).getQuestionNo());
                if(i == 8) {
                    if(UtilityMethods.checkNotNull(mReviewList.get(i).getChoice2()) && UtilityMethods.checkNotNull(mReviewList.get(i).getChoice1())) {
                        object.put("value", mReviewList.get(i).getChoice1() + "," + mReviewList.get(i).getChoice2());
                    } else {
                        object.put("value", mReviewList.get(i).getChoice1());
                    }
                } else {
                    object.put("value", mReviewList.get(i).getChoice1());
                }
                reviewArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startActivity(new Intent(ReviewActivity.this, SignatureActivity.class).putExtra("review", reviewArray.toString())
                .putExtra("data", mData));
    }

    @Override
    public void onBackPressed() {
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    /** Hides the review layout and shows the start reviewing layout.
     *
     * @param view The clicked view.
     */
    public void changeToReview(View view) {
        findViewById(R.id.reviewLayout).setVisibility(View.GONE);
        findViewById(R.id.startReviewingLayout).setVisibility(View.VISIBLE);
    }
}
