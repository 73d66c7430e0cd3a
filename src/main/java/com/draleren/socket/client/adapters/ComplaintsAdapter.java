/*
 * Feeds an expandable list of complaint heads and their sub-complaints from a ComplaintsWrapper,
 * and narrows it by a text search. The shown list starts as the wrapper's data; ComplaintsFilter
 * asks the wrapper to search with the lowercased query and swaps the shown list for the result.
 * Tapping a child removes it from its group in the shown list and then reports it to the
 * OnSelectedItemListener. Group and child ids are parsed from head and sub-head id strings.
 */
package com.draleren.socket.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.datamodels.Complains;
import com.draleren.socket.client.datamodels.ComplaintsWrapper;
import com.draleren.socket.client.listeners.OnSelectedItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter for holding list of complains
 * in the expandable listView
 */

public class ComplaintsAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * The list currently shown: the wrapper's data at first, later the last search result. It
     * stays null when the wrapper is null, which gives zero groups.
     */
    private ArrayList<Complains.ComplainsList> mComplainsList;

    private ComplaintsWrapper mComplaintsWrapper;

    /**
     * Created on the first getFilter call and reused after that.
     */
    private ComplaintsFilter mFilter;

    private OnSelectedItemListener mListener;

    /*Default constructor*/
    public ComplaintsAdapter(ComplaintsWrapper complaintsWrapper, OnSelectedItemListener listener) {
        mListener = listener;
        mComplaintsWrapper = complaintsWrapper;
        if (mComplaintsWrapper != null)
            mComplainsList = mComplaintsWrapper.getData();
    }

    @Override
    public int getGroupCount() {
        return mComplainsList != null ? mComplainsList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null sub-list counts as zero children.
        return mComplainsList.get(groupPosition).getSubComplainsList() != null ? mComplainsList.get(groupPosition).getSubComplainsList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mComplainsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mComplainsList.get(groupPosition).getSubComplainsList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Head ids must be numeric strings; with no list the id is 0.
        return Long.parseLong(mComplainsList != null ? mComplainsList.get(groupPosition).getHeadId() : "0");
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Sub-head ids must also be numeric strings.
        return Long.parseLong(mComplainsList.get(groupPosition).getSubComplainsList() != null ? mComplainsList.get(groupPosition).getSubComplainsList().get(childPosition).getSubHeadId() : "0");
    }

    @Override
    public boolean hasStableIds() {
        // Ids may change, as the shown list is swapped by searches and children are removed on
        // click.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        String headerItem = mComplainsList.get(groupPosition).getDescription();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view is reused as is; only a missing one is inflated, without a parent.
            view = inflater.inflate(R.layout.expandable_list_item, null);
        }
        TextView listItem = view.findViewById(R.id.expandable_list_item_complains_tv);
        listItem.setText(headerItem);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Fetched before the view is built so the click listener below holds this exact object.
        final Complains.SubComplains subComplains = mComplainsList.get(groupPosition).getSubComplainsList().get(childPosition);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.expandable_list_item, null);
            }
        }
        /*bind the current child also to recycled views*/
        if (view != null) {
            TextView listItem = view.findViewById(R.id.expandable_list_item_complains_tv);
            listItem.setText(subComplains.getDescription());

            // A click removes the child from the shown list first, then redraws, then reports it
            // to the listener. The group is the one captured at bind time; the child is removed
            // by identity, since an earlier click may have shifted its position.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mComplainsList.get(groupPosition).getSubComplainsList().remove(subComplains);
                    notifyDataSetChanged();
                    mListener.onSelected(subComplains);
                }
            });
        }
        return view;
    }


    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Every child gets combined id 0, and every group does too below.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new ComplaintsFilter();
        return mFilter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even with zero groups.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child is selectable through the list itself; child taps arrive only through the text
        // view listener set in getChildView.
        return false;
    }

    /**
     * A custom {@link Filter}
     * which publish search result to the listView
     */
    private class ComplaintsFilter extends Filter {

        /**
         * Runs on the Filter's worker thread and reads the wrapper there; the wrapper's search
         * must return a list, since its size is taken.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            /*call filter method of adapter to get search result*/
            List searchResult = mComplaintsWrapper.search(charSequence.toString().toLowerCase());

            /*set the search result in filter result*/
            filterResults.values = searchResult;
            filterResults.count = searchResult.size();

            return filterResults;
        }

        /**
         * Runs on the UI thread. The search result replaces the shown list, so later taps remove
         * children from the result's groups; a cast assumes the result holds ComplainsList items.
         * With a count of zero the list is invalidated instead of refreshed.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            /*set result to the dataSet/Adapter*/
            mComplainsList = (ArrayList<Complains.ComplainsList>) filterResults.values;
            if (filterResults.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
