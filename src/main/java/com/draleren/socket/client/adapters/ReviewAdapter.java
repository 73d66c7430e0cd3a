/*
 * Shows a fixed-order questionnaire in a RecyclerView, one Review per row, and the row's position
 * picks which input section appears: yes/no or three-way decision buttons, a three-step rating, a
 * free-text box, or a name-and-mobile referral form. onCreateViewHolder inflates one shared layout
 * and ReviewItemViewHolder looks up its views once. onBindViewHolder then hides every section but
 * one, restores the highlight from the row's stored first choice, and attaches click handlers.
 * Every handler reports the row position and the chosen value to the OnChoiceRatingChangeListener
 * given through setListener, which must be set before any button is tapped because the handlers
 * call it without a check. The adapter only reads the review list; it never writes answers back
 * into it.
 */
package com.draleren.socket.client.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.datamodels.Review;
import com.draleren.socket.client.utils.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends the raw Adapter type, so onBindViewHolder receives a plain ViewHolder and must cast it.
 * The cast holds because onCreateViewHolder returns only ReviewItemViewHolder.
 */
public class ReviewAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    /**
     * Held by reference, not copied, and read by position on every bind. Positions 0 to 8 have
     * fixed meanings in onBindViewHolder, so the list must be ordered to match them.
     */
    private final ArrayList<Review> mReviewList;
    /**
     * Passed to UtilityMethods.getAssetImage on every bind to load the logo shown on most rows.
     */
    private String mBrandId;
    /**
     * Stays null until setListener is called. Every click handler calls it directly.
     */
    private OnChoiceRatingChangeListener mOnChoiceRatingChangeListener;

    public ReviewAdapter(Context context, ArrayList<Review> reviewList, String brandId) {
        mContext = context;
        mReviewList = reviewList;
        mBrandId = brandId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // the row view itself.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.review_item_layout, parent, false);
        // Every row uses the same layout and the same holder type. The sections inside it are
        // shown or hidden per position in onBindViewHolder.
        return new ReviewItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int index) {
        // Rows are never told apart by view type, so all the branching below happens at bind time.
        final ReviewItemViewHolder reviewItemViewHolder = (ReviewItemViewHolder) holder;
        String question = mReviewList.get(holder.getAdapterPosition()).getQuestion();
        // The stored first choice is parsed as a number only for positions below 7, because rows 7
        // and 8 hold typed text that Integer.parseInt cannot read. Rows from 9 on always start at
        // 0, with nothing highlighted, whatever they store. For example, choice1 "2" on row 5
        // gives selected = 2, and the middle rating button is highlighted.
        final int selected;
        if (index < 7 && mReviewList.get(holder.getAdapterPosition()).getChoice1() != null)
            selected = Integer.parseInt(mReviewList.get(holder.getAdapterPosition()).getChoice1());
        else
            selected = 0;
        // The shown number is the position plus one, so row 0 reads as question 1. The formatted
        // string goes through Html.fromHtml so any markup in the format renders.
        reviewItemViewHolder.questionTv.setText(Html.fromHtml(mContext.getString(
                R.string.review_question_format, String.valueOf(holder.getAdapterPosition() + 1),
                question)));
        // The logo is reloaded on every bind. If getAssetImage throws, setImageDrawable is never
        // reached, so the view keeps whatever drawable the recycled holder last had, and only the
        // stack trace is printed.
        try {
            reviewItemViewHolder.brandLogoIv.setImageDrawable(
                    UtilityMethods.getAssetImage(mContext, mBrandId));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        // The text row (7) and the referral row (8) hide the logo. Every other row shows it again,
        // in case a recycled holder had it hidden.
        if (index != 7 && index != 8) reviewItemViewHolder.brandLogoIv.setVisibility(View.VISIBLE);
        else reviewItemViewHolder.brandLogoIv.setVisibility(View.GONE);
        // Positions 0, 1, 2 and 4 are decision questions, 7 is free text, 8 is the referral, the rest are ratings
        if (reviewItemViewHolder.getAdapterPosition() == 0
                || reviewItemViewHolder.getAdapterPosition() == 1
                || reviewItemViewHolder.getAdapterPosition() == 2
                || reviewItemViewHolder.getAdapterPosition() == 4) {
            // Every branch sets all four sections explicitly because holders are recycled. A
            // holder last used for a rating row would otherwise keep its rating section visible
            // here.
            reviewItemViewHolder.decisionLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.GONE);
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            reviewItemViewHolder.referLayout.setVisibility(View.GONE);
            // Row 4 is a three-way estimate question that uses all three decision buttons. The
            // other decision rows are yes/no questions.
            if (reviewItemViewHolder.getAdapterPosition() == 4) {
                reviewItemViewHolder.decisionOneBtn.setText(
                        mContext.getString(R.string.as_per_estimate_lbl));
                reviewItemViewHolder.decisionTwoBtn.setText(
                        mContext.getString(R.string.more_than_estimate_lbl));
                reviewItemViewHolder.decisionThreeBtn.setText(
                        mContext.getString(R.string.no_estimate_lbl));
                // Shown again because the yes/no branch hides this button, and this holder may
                // have come from such a row.
                reviewItemViewHolder.decisionTwoBtn.setVisibility(View.VISIBLE);
                // A value of 1, 2 or 3 fills the first, second or third button and outlines the
                // other two. Any other value, including 0, outlines all three. Each case sets all
                // three buttons so no fill is carried over from a recycled row.
                switch (selected) {
                    case 1:
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_accent);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(
                                R.drawable.rect_round_white_yellow_border);
                        reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        break;
                    case 2:
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(
                                R.drawable.rect_round_yellow);
                        reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        break;
                    case 3:
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(
                                R.drawable.rect_round_white_yellow_border);
                        reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_red);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        break;
                    default:
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(
                                R.drawable.rect_round_white_yellow_border);
                        reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        break;
                }
                // Listeners are reassigned on every bind so they point at this holder. They read
                // getAdapterPosition at click time, not the bound index, so the reported position
                // follows the row if it has moved. This button fills itself red, clears the other
                // two, and reports three_text.
                reviewItemViewHolder.decisionThreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(
                                R.drawable.rect_round_white_yellow_border);
                        reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_red);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        mOnChoiceRatingChangeListener.onValueChanged(
                                reviewItemViewHolder.getAdapterPosition(),
                                mContext.getString(R.string.three_text), null);
                    }
                });
                // The middle button fills yellow and reports two_text. This matches case 2 of the
                // switch above, so a saved answer lights the same button when the row is rebound.
                reviewItemViewHolder.decisionTwoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(
                                R.drawable.rect_round_yellow);
                        reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        mOnChoiceRatingChangeListener.onValueChanged(
                                reviewItemViewHolder.getAdapterPosition(),
                                mContext.getString(R.string.two_text), null);
                    }
                });
                // The first button fills with the accent drawable and reports one_text, the same
                // order as case 1 of the switch.
                reviewItemViewHolder.decisionOneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_accent);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(
                                R.drawable.rect_round_white_yellow_border);
                        reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        mOnChoiceRatingChangeListener.onValueChanged(
                                reviewItemViewHolder.getAdapterPosition(),
                                mContext.getString(R.string.one_text), null);
                    }
                });
            } else {
                // Yes/no rows reuse the first and third buttons and hide the middle one. The
                // middle button's row-4 listener may still be attached, but it cannot be tapped
                // while hidden.
                reviewItemViewHolder.decisionOneBtn.setText(mContext.getString(R.string.yes_lbl));
                reviewItemViewHolder.decisionThreeBtn.setText(mContext.getString(R.string.no_lbl));
                reviewItemViewHolder.decisionTwoBtn.setVisibility(View.GONE);
                // Here 2 means "No" and fills the third button. A value of 3 has no case and falls
                // to the default, so every button is outlined.
                switch (selected) {
                    case 1:
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_accent);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        break;
                    case 2:
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_red);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        break;
                    default:
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        break;
                }
                // "No" reports two_text, not three_text as on row 4. On yes/no rows, the stored
                // code therefore lines up with switch case 2, the one that fills this button.
                reviewItemViewHolder.decisionThreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_white_accent_border);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_red);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        mOnChoiceRatingChangeListener.onValueChanged(
                                reviewItemViewHolder.getAdapterPosition(),
                                mContext.getString(R.string.two_text), null);
                    }
                });
                // "Yes" reports one_text and fills the first button, the same as case 1 above.
                reviewItemViewHolder.decisionOneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewItemViewHolder.decisionOneBtn.setBackgroundResource(
                                R.drawable.rect_round_accent);
                        reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.white));
                        reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(
                                R.drawable.rect_round_white_red_border);
                        reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(
                                mContext, R.color.black));
                        mOnChoiceRatingChangeListener.onValueChanged(
                                reviewItemViewHolder.getAdapterPosition(),
                                mContext.getString(R.string.one_text), null);
                    }
                });
            }
        } else if (reviewItemViewHolder.getAdapterPosition() == 7) {
            // Free-text row: only the text section with its edit box and the OK and Skip buttons
            // is visible.
            reviewItemViewHolder.decisionLayout.setVisibility(View.GONE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.GONE);
            reviewItemViewHolder.textLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.referLayout.setVisibility(View.GONE);
            // The box is filled only when the stored text passes checkNotNull. Otherwise it is
            // left as it is, so it can still show text from the row this holder last displayed.
            String editValue = mReviewList.get(reviewItemViewHolder.getAdapterPosition()).getChoice1();
            if (UtilityMethods.checkNotNull(editValue))
                reviewItemViewHolder.addEtv.setText(editValue);
            // OK and Skip make the same call: both report the box's current text, with null as the
            // third value.
            reviewItemViewHolder.okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChoiceRatingChangeListener.onValueChanged(
                            reviewItemViewHolder.getAdapterPosition(),
                            reviewItemViewHolder.addEtv.getText().toString(), null);
                }
            });
            reviewItemViewHolder.skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChoiceRatingChangeListener.onValueChanged(
                            reviewItemViewHolder.getAdapterPosition(),
                            reviewItemViewHolder.addEtv.getText().toString(), null);
                }
            });
        } else if (reviewItemViewHolder.getAdapterPosition() == 8) {
            // Referral row: only the name-and-mobile form is visible.
            reviewItemViewHolder.decisionLayout.setVisibility(View.GONE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.GONE);
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            reviewItemViewHolder.referLayout.setVisibility(View.VISIBLE);
            // On this row choice1 holds the referred name and choice2 holds the mobile number.
            // Each is restored only when it passes checkNotNull.
            String editValue1 = mReviewList.get(reviewItemViewHolder.getAdapterPosition()).getChoice1();
            if (UtilityMethods.checkNotNull(editValue1))
                reviewItemViewHolder.nameEtv.setText(editValue1);
            String editValue2 = mReviewList.get(reviewItemViewHolder.getAdapterPosition()).getChoice2();
            if (UtilityMethods.checkNotNull(editValue2))
                reviewItemViewHolder.mobileEtv.setText(editValue2);
            // This is the only call that fills the listener's third argument: the name goes in as
            // the choice and the mobile number as the last value.
            reviewItemViewHolder.thankYouBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChoiceRatingChangeListener.onValueChanged(
                            reviewItemViewHolder.getAdapterPosition(),
                            reviewItemViewHolder.nameEtv.getText().toString(),
                            reviewItemViewHolder.mobileEtv.getText().toString());
                }
            });
            // Declining the referral reports four_text with no mobile value and leaves both boxes
            // untouched.
            reviewItemViewHolder.referNotApplicableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChoiceRatingChangeListener.onValueChanged(
                            reviewItemViewHolder.getAdapterPosition(),
                            mContext.getString(R.string.four_text), null);
                }
            });
        } else {
            // Every position not caught above is a rating row: 3, 5, 6, and any position from 9
            // on.
            reviewItemViewHolder.decisionLayout.setVisibility(View.GONE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            reviewItemViewHolder.referLayout.setVisibility(View.GONE);
            // Paints the stored selection before the listeners are attached, so a rebound row
            // shows its saved rating at once.
            ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn,
                    reviewItemViewHolder.ratingThreeBtn, selected);
            // Each rating click reports its code first and then repaints with a fixed value. The
            // highlight therefore changes without waiting for a rebind. If the listener throws,
            // the repaint does not happen.
            reviewItemViewHolder.ratingOneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChoiceRatingChangeListener.onValueChanged(
                            reviewItemViewHolder.getAdapterPosition(),
                            mContext.getString(R.string.one_text), null);
                    ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn,
                            reviewItemViewHolder.ratingThreeBtn, 1);
                }
            });
            reviewItemViewHolder.ratingTwoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChoiceRatingChangeListener.onValueChanged(
                            reviewItemViewHolder.getAdapterPosition(),
                            mContext.getString(R.string.two_text), null);
                    ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn,
                            reviewItemViewHolder.ratingThreeBtn, 2);
                }
            });
            reviewItemViewHolder.ratingThreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChoiceRatingChangeListener.onValueChanged(
                            reviewItemViewHolder.getAdapterPosition(),
                            mContext.getString(R.string.three_text), null);
                    ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn,
                            reviewItemViewHolder.ratingThreeBtn, 3);
                }
            });
            // Only row 3 offers "not applicable", and it is checked against the bound index rather
            // than the adapter position. Its handler reports four_text without repainting, so the
            // rating buttons keep their previous look until the row is rebound.
            if (index == 3) {
                reviewItemViewHolder.ratingNotApplicableBtn.setVisibility(View.VISIBLE);
                reviewItemViewHolder.ratingNotApplicableBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnChoiceRatingChangeListener.onValueChanged(
                                reviewItemViewHolder.getAdapterPosition(),
                                mContext.getString(R.string.four_text), null);
                    }
                });
            } else reviewItemViewHolder.ratingNotApplicableBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind a row.
        return mReviewList != null ? mReviewList.size() : 0;
    }

    /**
     * Replaces any earlier listener. Call it before the list can be tapped, because the click
     * handlers do not check for null.
     */
    public void setListener(OnChoiceRatingChangeListener onChoiceRatingChangeListener) {
        mOnChoiceRatingChangeListener = onChoiceRatingChangeListener;
    }

    /**
     * Paints the three rating buttons for a value from 0 to 3, where 0 means none is chosen. Any
     * other value, such as 4 for not applicable, paints them as for 0. The middle button uses the
     * non-round drawables in every state.
     */
    private void ratingsClick(Button oneButton, Button twoButton, Button threeButton, int selected) {
        // Each branch sets both the background and the text colour of all three buttons, so no
        // earlier highlight survives a repaint of a recycled row.
        if (selected < 1 || selected > 3) {
            oneButton.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            oneButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            twoButton.setBackgroundResource(R.drawable.rect_white_accent_border);
            twoButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            threeButton.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            threeButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else if (selected == 1) {
            oneButton.setBackgroundResource(R.drawable.rect_round_accent);
            oneButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            twoButton.setBackgroundResource(R.drawable.rect_white_accent_border);
            twoButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            threeButton.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            threeButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else if (selected == 2) {
            oneButton.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            oneButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            // When selected, the middle button switches to the yellow drawable and white text. The
            // outer buttons stay on their round outlined drawables.
            twoButton.setBackgroundResource(R.drawable.rect_yellow_accent_border);
            twoButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            threeButton.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            threeButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else if (selected == 3) {
            oneButton.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            oneButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            twoButton.setBackgroundResource(R.drawable.rect_white_accent_border);
            twoButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            // The third button uses a red drawable when selected, while the first uses the accent
            // fill.
            threeButton.setBackgroundResource(R.drawable.rect_round_red_accent_border);
            threeButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    /**
     * Receives every answer. position is the adapter position at click time, and choice is either
     * a code string from resources or text typed by the user. mobile is non-null only when the
     * referral form is submitted.
     */
    public interface OnChoiceRatingChangeListener {
        void onValueChanged(int position, String choice, String mobile);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter. It resolves every
     * subview once per inflated row so that binds do not search the view tree.
     */
    private class ReviewItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reviewLayout;
        TextView questionTv;
        LinearLayout ratingLayout, textLayout, referLayout, decisionLayout;
        Button decisionOneBtn, decisionTwoBtn, decisionThreeBtn;
        Button ratingOneBtn, ratingTwoBtn, ratingThreeBtn;
        EditText addEtv, nameEtv, mobileEtv;
        Button okBtn, skipBtn, ratingNotApplicableBtn, referNotApplicableBtn, thankYouBtn;
        ImageView brandLogoIv;

        /**
         * Finds every section, button and edit box that onBindViewHolder toggles. The rating
         * buttons use IDs ending in "Bt", so changing the layout's IDs means changing these
         * lookups too.
         */
        ReviewItemViewHolder(@NonNull View itemView) {
            super(itemView);
            reviewLayout = itemView.findViewById(R.id.reviewLayout);
            questionTv = itemView.findViewById(R.id.questionTv);
            ratingLayout = itemView.findViewById(R.id.ratingLayout);
            textLayout = itemView.findViewById(R.id.textLayout);
            referLayout = itemView.findViewById(R.id.referLayout);
            decisionLayout = itemView.findViewById(R.id.decisionLayout);
            decisionOneBtn = itemView.findViewById(R.id.decisionOneBtn);
            decisionTwoBtn = itemView.findViewById(R.id.decisionTwoBtn);
            decisionThreeBtn = itemView.findViewById(R.id.decisionThreeBtn);
            ratingOneBtn = itemView.findViewById(R.id.ratingOneBt);
            ratingTwoBtn = itemView.findViewById(R.id.ratingTwoBt);
            ratingThreeBtn = itemView.findViewById(R.id.ratingThreeBt);
            addEtv = itemView.findViewById(R.id.addEtv);
            nameEtv = itemView.findViewById(R.id.nameEditTv);
            mobileEtv = itemView.findViewById(R.id.mobileEditTv);
            okBtn = itemView.findViewById(R.id.okBtn);
            skipBtn = itemView.findViewById(R.id.skipBtn);
            ratingNotApplicableBtn = itemView.findViewById(R.id.ratingNotApplicableBtn);
            referNotApplicableBtn = itemView.findViewById(R.id.referNotApplicableBtn);
            thankYouBtn = itemView.findViewById(R.id.thankYouBtn);
            brandLogoIv = itemView.findViewById(R.id.brandLogoIv);
        }
    }
}
