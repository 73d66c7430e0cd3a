/*
 * Feeds an ExpandableListView with payout groups: each PayoutStructure.Payout is a group header,
 * and the entries of its getPayoutList are its children. Layout is chosen by position. Group 0
 * gets an accent-coloured header, and its children use the group_1_rl section. Every other group
 * uses the app colour, and its children use the group_2_rl section with header, description, type
 * and amount. Group and child ids are parsed from string fields of the model, but the list does
 * not rely on them because hasStableIds is false. Children are for display only, since
 * isChildSelectable returns false.
 */
package com.draleren.socket.client.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.PayoutStructure;
import com.draleren.socket.client.utils.UtilityMethods;

import java.util.ArrayList;

public class PayoutExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<PayoutStructure.Payout> mPayoutList;

    public PayoutExpandableListAdapter(Context context, ArrayList<PayoutStructure.Payout> payoutList) {
        mContext = context;
        mPayoutList = payoutList;
    }

    @Override
    public int getGroupCount() {
        return (mPayoutList != null) ? mPayoutList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports zero children, so getChild and getChildView are
        // not asked for it.
        return mPayoutList.get(groupPosition).getPayoutList() != null ? mPayoutList.get(groupPosition).getPayoutList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPayoutList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mPayoutList.get(groupPosition).getPayoutList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are strings on the model; Long.parseLong turns them into longs and throws
        // NumberFormatException for text that is not a decimal number.
        return Long.parseLong((mPayoutList != null) ? mPayoutList.get(groupPosition).getId() : "0");
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the child's highlight order as its id when the child list exists and that value
        // passes UtilityMethods.checkNotNull, otherwise 0; for example, a highlight order of "3"
        // gives id 3.
        return Long.parseLong(mPayoutList.get(groupPosition).getPayoutList() != null && UtilityMethods.checkNotNull(mPayoutList.get(groupPosition).getPayoutList().get(childPosition).getHighlightOrder()) ? mPayoutList.get(groupPosition).getPayoutList().get(childPosition).getHighlightOrder() : "0");
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused as it is; a new group row is inflated only when there
        // is none.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                view = layoutInflater.inflate(R.layout.payout_list_group, null);
            }
        }

        if (view != null) {
            TextView tvListHeader = view.findViewById(R.id.listHeader);
            tvListHeader.setTypeface(null, Typeface.BOLD);
            tvListHeader.setText(mPayoutList.get(groupPosition).getHeader());
            // The colour is set in both branches so that a view recycled from group 0 does not
            // keep the accent colour at a later position.
            if (groupPosition == 0) {
                tvListHeader.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            } else {
                tvListHeader.setTextColor(ContextCompat.getColor(mContext, R.color.app_color));
            }
            TextView expArrow = view.findViewById(R.id.exp_arrow);
            AmbassadorApp.getInstance().setTypeface(expArrow);
            // The arrow glyph follows isExpanded and is drawn with the app typeface applied to the
            // view just above.
            expArrow.setText(isExpanded ? mContext.getString(R.string.up_arrow) : mContext.getString(R.string.down_arrow));
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PayoutStructure.PayoutItem payoutItem = mPayoutList.get(groupPosition).getPayoutList().get(childPosition);
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                view = layoutInflater.inflate(R.layout.payout_list_item, null);
            }
        }

        if (view != null) {
            RelativeLayout headerRl = view.findViewById(R.id.group_1_rl);
            RelativeLayout subHeaderRl = view.findViewById(R.id.group_2_rl);
            // Both sections live in one child layout. Setting the visibility of each section in
            // every branch stops a recycled view from still showing the section of the group it
            // last held.
            if (groupPosition == 0) {
                headerRl.setVisibility(View.VISIBLE);
                subHeaderRl.setVisibility(View.GONE);
                TextView headingTv = view.findViewById(R.id.heading_1_tv);
                TextView subTextTv = view.findViewById(R.id.sub_text_tv);
                TextView mahaTv = view.findViewById(R.id.maha_tv);
                // maha_tv is shown for the first child of group 0 only and is hidden again for any
                // other child, since the same view may be reused.
                if (childPosition == 0) {
                    mahaTv.setVisibility(View.VISIBLE);
                    AmbassadorApp.getInstance().setTypeface(mahaTv);
                } else {
                    mahaTv.setVisibility(View.GONE);
                }
                // An amount of exactly "0" shows the header alone. Any other amount, including
                // null, goes through highlight_header with the amount first and the header second.
                if (payoutItem.getAmount() != null && payoutItem.getAmount().equals("0")) {
                    headingTv.setText(payoutItem.getHeader());
                } else {
                    headingTv.setText(mContext.getString(R.string.highlight_header, payoutItem.getAmount(), payoutItem.getHeader()));
                }
                subTextTv.setText(payoutItem.getDescription());
            } else {
                headerRl.setVisibility(View.GONE);
                subHeaderRl.setVisibility(View.VISIBLE);
                TextView headerTv = view.findViewById(R.id.header_2_tv);
                TextView descriptionTv = view.findViewById(R.id.description_tv);
                TextView typeTv = view.findViewById(R.id.type_tv);
                TextView amountTv = view.findViewById(R.id.amount_tv);
                headerTv.setText(payoutItem.getHeader());
                descriptionTv.setText(payoutItem.getDescription());
                typeTv.setText(payoutItem.getType());

                String amountText = payoutItem.getAmount();
                // The fifth child of the second group puts distance_metrics_text after its amount.
                // Every other amount in these groups gets the currency short form in front. Both
                // cases use string_two_inputs.
                if (groupPosition == 1 && childPosition == 4) {
                    amountTv.setText(mContext.getString(R.string.string_two_inputs, amountText, mContext.getString(R.string.distance_metrics_text)));
                } else {
                    amountTv.setText(mContext.getString(R.string.string_two_inputs, SessionManager.INSTANCE.getCurrencyShortForm(), amountText));
                }
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
