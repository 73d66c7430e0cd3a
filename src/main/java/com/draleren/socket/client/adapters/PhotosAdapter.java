/*
 * Shows a RecyclerView of photo slots and reports taps to a PhotoItemClickListener. For each
 * Photo, onBindViewHolder picks an image in this order. First comes a bitmap decoded from the
 * stored path, used when isImagePath is true and the path passes UtilityMethods.checkNotNull. Next
 * comes the Photo's in-memory bitmap. Last comes a placeholder drawable chosen by position and
 * vehicle type. The first two show the done icon and the placeholder shows the camera icon. A tap
 * passes the photo's file name and the row's current adapter position back to the listener.
 */
package com.draleren.socket.client.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.Photo;
import com.draleren.socket.client.utils.UtilityMethods;

import java.util.ArrayList;

public class PhotosAdapter extends RecyclerView.Adapter
{
    private Activity mActivity;
    private PhotoItemClickListener mListener;
    private ArrayList<Photo> mPhotoList;
    private String mVehicleType;

    public PhotosAdapter(Activity activity, PhotoItemClickListener listener, ArrayList<Photo> photoList, String vehicleType)
    {
        mPhotoList = photoList;
        mActivity = activity;
        mVehicleType = vehicleType;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item_layout, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        final Photo photo = mPhotoList.get(photoViewHolder.getAdapterPosition());
        if(photo.isImagePath() && UtilityMethods.checkNotNull(photo.getImagePath()))
        {
            photoViewHolder.vehicleImageView.setImageBitmap(UtilityMethods.getBitmapFromPath(mActivity, photo.getImagePath()));
            photoViewHolder.iconTv.setText(mActivity.getString(R.string.done_icon));
        }
        else
        {
            if(photo.getBitmap() != null)
            {
                photoViewHolder.vehicleImageView.setImageBitmap(photo.getBitmap());
                photoViewHolder.iconTv.setText(mActivity.getString(R.string.done_icon));
            }
            else
            {
                photoViewHolder.vehicleImageView.setImageBitmap(getDrawableResourceByName(photoViewHolder.getAdapterPosition()));
                photoViewHolder.iconTv.setText(mActivity.getString(R.string.photo_camera_icon));
            }
        }
        photoViewHolder.titleTv.setText(photo.getImageTitle());
        photoViewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getAdapterPosition is read when the tap happens, so the listener gets the row's
                // position at that moment rather than a value captured at bind time.
                mListener.onItemClicked(photo.getFileName(),photoViewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mPhotoList != null ? mPhotoList.size() : 0;
    }

    private Bitmap getDrawableResourceByName(int pos)
    {
        final int resourceID;
        String packageName = mActivity.getPackageName();
        // The drawable name is a prefix plus the position. With vehicle type "2", position 3 looks
        // up "page3"; any other type looks up "pagetw3". getIdentifier returns 0 when no such
        // drawable exists.
        if(mVehicleType.equals("2"))
            resourceID = mActivity.getResources().getIdentifier("page" + String.valueOf(pos),"drawable", packageName);
        else
            resourceID = mActivity.getResources().getIdentifier("pagetw" + String.valueOf(pos),"drawable", packageName);
        // The target size comes from dimension resources in pixels and is truncated to int by the
        // cast.
        int reqWidth = (int) mActivity.getResources().getDimension(R.dimen.width_100_dp);
        int reqHeight = (int) mActivity.getResources().getDimension(R.dimen.height_150_dp);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Resources res = mActivity.getResources();
        // With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
        // pixels, so the sample size can be worked out before the real decode.
        BitmapFactory.decodeResource(res, resourceID, options);

        // Calculate inSampleSize
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int heightRatio = height / reqHeight;
        final int widthRatio = width / reqWidth;
        // Taking the smaller ratio keeps both sides at or above the target. For example, a 400x900
        // image with a 100x150 target gives ratios 6 and 4, so inSampleSize is 4 and the result is
        // about 100x225. The decoder rounds this value down to a power of two and treats values
        // below 1 as 1.
        int inSampleSize = Math.min(heightRatio, widthRatio);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second decode reuses the same options with bounds-only mode off, so this time it
        // returns the scaled bitmap itself.
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;

        return BitmapFactory.decodeResource(res, resourceID, options);
    }

    /**
     * Implemented by the host to react to a tapped slot; pos is the adapter position at the moment
     * of the tap.
     */
    public interface PhotoItemClickListener
    {
        public void onItemClicked(String fileName, int pos);
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView vehicleImageView;
        private TextView titleTv, iconTv;

        PhotoViewHolder(View itemView)
        {
            super(itemView);
            vehicleImageView = itemView.findViewById(R.id.layout_item_photo_image_view);
            titleTv = itemView.findViewById(R.id.layout_item_photo_title_tv);
            iconTv = itemView.findViewById(R.id.layout_item_photo_icon_tv);
            // The icon view gets the app typeface once here, because its text is later set from
            // done_icon or photo_camera_icon on each bind.
            AmbassadorApp.getInstance().setTypeface(iconTv);
        }
    }
}
