/*
 * Supplies one PhotoFragment per photo to a pager and hands each fragment the photo, the vehicle
 * type, its position and a per-page file name. The page count follows the list, and every page
 * reports POSITION_NONE, so the pager discards and rebuilds its fragments whenever the adapter is
 * notified of a change.
 */
package com.draleren.socket.client.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draleren.socket.client.datamodels.Photo;
import com.draleren.socket.client.fragment.PhotoFragment;

import java.util.ArrayList;

public class PhotoGridAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Photo> mPhotoList;
    private final String mVehicleType;
    private final String mFileName;

    public PhotoGridAdapter(FragmentManager fm, ArrayList<Photo> mPhotoList, String mVehicleType, String mFileName) {
        super(fm);
        this.mPhotoList = mPhotoList;
        this.mVehicleType = mVehicleType;
        this.mFileName = mFileName;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is appended to the base name, so with a base of "car" page 3 gets "car3".
        String fileName = mFileName+position;
        return PhotoFragment.newInstance(
                mPhotoList.get(position), mVehicleType,position,fileName);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return mPhotoList != null ? mPhotoList.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting no stable position makes the pager recreate every fragment after
        // notifyDataSetChanged, so changed list contents show up.
        return POSITION_NONE;
    }
}
