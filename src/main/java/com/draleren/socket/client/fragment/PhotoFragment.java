package com.draleren.socket.client.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draleren.socket.client.datamodels.Photo;
import com.draleren.socket.client.utils.UtilityMethods;

/**
 * One page of the photo pager: shows a taken photo full size. The photo's stored path (or its
 * in-memory bitmap) travels in the arguments, so the page can be rebuilt by the pager.
 */
public class PhotoFragment extends Fragment {

    private static final String ARG_IMAGE_PATH = "image_path";
    private static final String ARG_BITMAP = "bitmap";
    private static final String ARG_FILE_NAME = "file_name";

    /**
     * The vehicle type and position are not needed to show the photo; the file name becomes the
     * image's content description.
     */
    public static PhotoFragment newInstance(Photo photo, String vehicleType, int position, String fileName) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        if (photo != null) {
            if (photo.isImagePath()) {
                args.putString(ARG_IMAGE_PATH, photo.getImagePath());
            } else if (photo.getBitmap() != null) {
                args.putParcelable(ARG_BITMAP, photo.getBitmap());
            }
        }
        args.putString(ARG_FILE_NAME, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bundle args = getArguments();
        if (args != null) {
            imageView.setContentDescription(args.getString(ARG_FILE_NAME));
            String imagePath = args.getString(ARG_IMAGE_PATH);
            Bitmap bitmap = args.getParcelable(ARG_BITMAP);
            if (UtilityMethods.checkNotNull(imagePath)) {
                imageView.setImageBitmap(UtilityMethods.getBitmapFromPath(inflater.getContext(), imagePath));
            } else if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        return imageView;
    }
}
