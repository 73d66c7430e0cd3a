/*
 * Shows the signed-in ambassador's profile screen: name and photo from SessionManager, profile and
 * professional details, bank details, an ID-card dialog, driving-license photos and a language
 * picker. Server data arrives asynchronously: requests go out through AmbassadorApp.bindService,
 * replies come back as JSON strings on DataViewModel, and its observer hands each one to setData,
 * which picks a branch by record procedure. The profile reply fills the views, stores shift fields
 * in the session and then requests the bank report, so the two requests always run in that order.
 * mInput holds the last request so it can be resent when ConnectionStatusViewModel reports
 * "set_connection" after an error reply. Driving-license photos flow from showDL to openDialog
 * (which picks the target file) to onActivityResult (which rotates, scales and saves the image).
 */
package com.draleren.socket.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BankDetails;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.Languages;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The layout is inflated into the content container of NavigationDrawerActivity rather than set
 * with setContentView, so the drawer and toolbar of the parent stay in place.
 */
public class ProfileActivity extends NavigationDrawerActivity implements ServerRunningListener {

  private static final String TAG = ProfileActivity.class.getSimpleName();

  /**
   * Prefix for the URI given to ACTION_DIAL; for example "tel:" plus "9876543210" becomes
   * "tel:9876543210".
   */
  private static final String ACTION_TEL = "tel:";

  /**
   * Target file chosen by openDialog. onActivityResult overwrites it with the processed JPEG and
   * reads its path to decide whether the front or back view is refreshed.
   */
  private File mImageFile;
  /**
   * Set only in showDL, and only when the internal directory exists; openDialog and
   * onActivityResult both read them, so the license dialog must have been opened first.
   */
  private String frontDlFileName, backDlFileName;
  private ImageView mFrontDlIv, mBackDlIv;

  /**
   * The full-screen dialog currently open, license or ID; both set it and onBackPressed cancels
   * it.
   */
  private Dialog mDialog;

  private EditText mBankNameEtv, mIfscCodeEtv, mAccountNoEtv;

  private TextView mRatingTv, mAddressTv, mPhoneTv;

  private LinearLayout mProfessionalDetailsLayout;

  private ViewFlipper mViewFlipper;

  private TextView mTeamLeaderNameTv, mTeamLeaderPhoneTv, mJoiningDateTv, mWeekOffsTv, mShiftTypeTv, mShiftTimingsTv, mRegionTv;
  /**
   * The last request sent to the server, kept so the reconnect observer can resend exactly that
   * request.
   */
  private String mInput;

  /**
   * Set when a reply is an error message; the next "set_connection" status resends mInput and
   * clears it.
   */
  private boolean mReload;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The true argument attaches the inflated layout to the parent's content view at once, so the
    // findViewById calls in setViews can find its views.
    getLayoutInflater().inflate(R.layout.activity_profile, getContentView(), true);

    setActionToolbarHomeShow();
    setToolbarTitle(getString(R.string.profile_lbl));

    setViews();

    // Both ViewModels are scoped to this activity, so the service and this screen share the same
    // LiveData instances.
    DataViewModel mDataViewModel = ViewModelProviders.of(ProfileActivity.this).get(DataViewModel.class);
    mDataViewModel.getData().observe(ProfileActivity.this, new Observer<String>() {
      @Override
      public void onChanged(@Nullable String data) {
        // Runs for every change, including the empty reset below, so the progress bar is hidden
        // whenever any value is posted.
        hideProgressBar();
        if (UtilityMethods.checkNotNull(data)) {
          if (UtilityMethods.checkErrorMessage(data))
            mReload = true;
          else
            setData(data);

          // Resetting to "" consumes the reply; LiveData re-delivers its last value to an observer
          // that becomes active again, and without this reset the same reply would be handled a
          // second time.
          mDataViewModel.setData("");
        }
      }
    });

    // Initial profile request. Its reply carries the procedure "V1AMBPROFILE!", which setData
    // matches.
    mInput = "V1AMBPROFILE|1|";
    AmbassadorApp.getInstance().bindService(mInput, this);
    showProgressBar();

    ConnectionStatusViewModel mConnectionStatusViewModel = ViewModelProviders.of(ProfileActivity.this).get(ConnectionStatusViewModel.class);
    mConnectionStatusViewModel.getConnectionStatus().observe(ProfileActivity.this, new Observer<String>() {
      @Override
      public void onChanged(@Nullable String connectionStatus) {
        // Only the "set_connection" status matters; any other status is ignored and left as it is.
        if (connectionStatus != null && connectionStatus.equals("set_connection")) {
          if (mReload) {
            AmbassadorApp.getInstance().bindService(mInput, ProfileActivity.this);
            showProgressBar();
            mReload = false;
          }

          // Consumed in the same way as the data value, so a re-delivered status does not trigger
          // a second resend.
          mConnectionStatusViewModel.setConnectionStatus("");
        }
      }
    });

    // Called with no file and false here, unlike the take-photo branch in openDialog, which passes
    // mImageFile and true.
    UtilityMethods.requestCameraAndStoragePermission(this, null, false);

    startEndShiftTimer(this);
  }

  private void setViews() {
    TextView mIdArrowTv = findViewById(R.id.id_arrow_tv);
    TextView mDlArrowTv = findViewById(R.id.activity_profile_dl_arrow_tv);
    TextView mLangArrowTv = findViewById(R.id.languageSettingsArrowTv);
    TextView mBankDetailsArrowTv = findViewById(R.id.bank_details_arrow_tv);

    TextView mProfessionalDetailsArrowTv = findViewById(R.id.professional_arrow_tv);

    // The arrow TextViews get the app typeface, so the glyphs from R.string.up_arrow and
    // down_arrow drawn by the toggles below use it.
    AmbassadorApp.getInstance().setTypeface(mIdArrowTv, mDlArrowTv, mBankDetailsArrowTv, mProfessionalDetailsArrowTv, mLangArrowTv);

    ((TextView) findViewById(R.id.amb_name_tv)).setText(SessionManager.INSTANCE.getAmbassadorName());

    ImageView mAmbImageIv = findViewById(R.id.amb_image_iv);

    setProfileImage(mAmbImageIv);

    mBankNameEtv = findViewById(R.id.activity_profile_details_bank_name_etv);

    mIfscCodeEtv = findViewById(R.id.activity_profile_ifsc_code_etv);

    mAccountNoEtv = findViewById(R.id.activity_profile_account_no_etv);

    mRatingTv = findViewById(R.id.amb_rating_tv);
    mAddressTv = findViewById(R.id.amb_address_tv);

    mPhoneTv = findViewById(R.id.amb_phone_tv);

    mProfessionalDetailsLayout = findViewById(R.id.professional_details_layout);
    mTeamLeaderNameTv = findViewById(R.id.team_leader_name_tv);
    mTeamLeaderPhoneTv = findViewById(R.id.team_leader_phone_tv);
    mJoiningDateTv = findViewById(R.id.joining_date_tv);
    mWeekOffsTv = findViewById(R.id.week_offs_tv);
    mShiftTypeTv = findViewById(R.id.shift_type_tv);
    mShiftTimingsTv = findViewById(R.id.shift_timings_tv);
    mAddressTv = findViewById(R.id.amb_address_tv);
    mRegionTv = findViewById(R.id.home_region_tv);

    // Tapping the address opens ChangeAddressActivity; this screen does not reload the profile
    // when it comes back.
    mAddressTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(ProfileActivity.this, ChangeAddressActivity.class));
      }
    });

    mTeamLeaderPhoneTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dials only when the view has text; setData puts the dash placeholder there when the
        // reply has no team-leader number.
        if (UtilityMethods.checkNotNull(mTeamLeaderPhoneTv.getText().toString())) {
          String phone = ACTION_TEL + mTeamLeaderPhoneTv.getText().toString();
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
          startActivity(intent);
        }
      }
    });

    final LinearLayout mBankDetailsInfoLayout = findViewById(R.id.activity_profile_bank_details_info_layout);

    findViewById(R.id.activity_profile_bank_details_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The layout starts in whatever visibility the XML gives it; each tap flips GONE and
        // VISIBLE, and the arrow text shows which state it is in.
        if (mBankDetailsInfoLayout.getVisibility() == View.GONE) {
          mBankDetailsInfoLayout.setVisibility(View.VISIBLE);
          mBankDetailsArrowTv.setText(getString(R.string.up_arrow));
        } else {
          mBankDetailsInfoLayout.setVisibility(View.GONE);
          mBankDetailsArrowTv.setText(getString(R.string.down_arrow));
        }
      }
    });

    // Same toggle as the bank section, applied to the professional details block.
    findViewById(R.id.professional_details_title_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mProfessionalDetailsLayout.getVisibility() == View.GONE) {
          mProfessionalDetailsLayout.setVisibility(View.VISIBLE);
          mProfessionalDetailsArrowTv.setText(getString(R.string.up_arrow));
        } else {
          mProfessionalDetailsLayout.setVisibility(View.GONE);
          mProfessionalDetailsArrowTv.setText(getString(R.string.down_arrow));
        }
      }
    });
  }

  /**
   * Loads the session image URL with Picasso into an anonymous Target. A loaded bitmap is shown
   * rounded, a failure shows the default account icon, and an empty URL leaves the view's layout
   * default. Both the main screen and the ID dialog use it.
   */
  private void setProfileImage(final ImageView ambImageIv) {
    if (UtilityMethods.checkNotNull(SessionManager.INSTANCE.getAmbImageUrl())) {
      Picasso.get().load(SessionManager.INSTANCE.getAmbImageUrl()).into(new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
          if (bitmap != null) {
            RoundedBitmapDrawable mRoundBitmap = UtilityMethods.getRoundBitmap(ProfileActivity.this, bitmap);
            ambImageIv.setImageDrawable(mRoundBitmap);
          }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
          ambImageIv.setImageResource(R.drawable.ic_account_circle_white_48px);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
      });
    }
  }

  /**
   * Opens a full-screen, non-cancelable dialog that shows the front and back license images. For
   * each side, a copy in the internal directory named with the ambassador id is preferred;
   * otherwise UtilityMethods.getImageFile is asked for one using the session's driving-license
   * path.
   */
  public void showDL(View view) {
    mDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    mDialog.setCancelable(false);

    View mView = LayoutInflater.from(this).inflate(R.layout.driving_license_dialog_layout, null);

    mDialog.setContentView(mView);

    mFrontDlIv = mView.findViewById(R.id.layout_driving_license_front_iv);

    TextView mDlTitleTv = mView.findViewById(R.id.layout_id_title_tv);
    mDlTitleTv.setText(getText(R.string.driving_license_lbl));

    // With no internal directory, neither image is loaded and the file-name fields keep their
    // earlier values, if any.
    File mInternalDir = UtilityMethods.getInternalDirectory();
    if (mInternalDir != null) {
      frontDlFileName = getString(R.string.driving_license_front_fileName, SessionManager.INSTANCE.getAmbassadorId());
      backDlFileName = getString(R.string.driving_license_back_fileName, SessionManager.INSTANCE.getAmbassadorId());

      File mFrontFile = new File(mInternalDir, frontDlFileName);
      File mBackFile = new File(mInternalDir, backDlFileName);

      if (mFrontFile.exists())
        mFrontDlIv.setImageURI(Uri.parse(mFrontFile.getPath()));
      else {
        File mFile = UtilityMethods.getImageFile(this, frontDlFileName, SessionManager.INSTANCE.getDrivingLicensePath());
        if (mFile != null) {
          mFrontDlIv.setImageURI(Uri.parse(mFile.getPath()));
        }
      }

      // The back view is looked up here, inside the directory check, unlike the front view.
      mBackDlIv = mView.findViewById(R.id.layout_driving_license_back_iv);
      if (mBackFile.exists())
        mBackDlIv.setImageURI(Uri.parse(mBackFile.getPath()));
      else {
        File mFile = UtilityMethods.getImageFile(this, backDlFileName, SessionManager.INSTANCE.getDrivingLicensePath());
        if (mFile != null) {
          mBackDlIv.setImageURI(Uri.parse(mFile.getPath()));
        }
      }
    }
    // The dialog ignores outside taps and back presses, so this button and onBackPressed are the
    // ways to close it.
    mView.findViewById(R.id.layout_id_back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mDialog != null)
          mDialog.cancel();
      }
    });
    mDialog.show();
  }

  /**
   * Target choice: the front image or its camera icon selects the front file, and any other
   * clicked view selects the back file. An options dialog then starts capture or gallery
   * selection.
   */
  public void openDialog(View view) {

    // Replaces the process-wide StrictMode VM policy with an empty one, so no VM violations, such
    // as file URIs passed to other apps during capture, are detected from now on.
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());

    File mInternalDir = UtilityMethods.getInternalDirectory();
    if (mInternalDir != null) {
      if (view.getId() == R.id.layout_driving_license_front_iv || view.getId() == R.id.layout_driving_license_front_camera_iv) {
        mImageFile = new File(mInternalDir, frontDlFileName);
      } else
        mImageFile = new File(mInternalDir, backDlFileName);

      Log.i("image_path", mImageFile.getPath());

      final CharSequence[] items = {getString(R.string.take_photo_lbl), getString(R.string.choose_gallery_lbl), getString(R.string.cancel_lbl)};

      AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
      mBuilder.setTitle(R.string.add_photo_lbl);
      mBuilder.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
          // The chosen option is matched by its label text, so the three labels must stay distinct
          // strings.
          if (items[item].equals(getString(R.string.take_photo_lbl))) {
            UtilityMethods.requestCameraAndStoragePermission(ProfileActivity.this, mImageFile, true);
          } else if (items[item].equals(getString(R.string.choose_gallery_lbl))) {
            UtilityMethods.requestReadWriteExternalStorage(ProfileActivity.this, true);
          } else if (items[item].equals(getString(R.string.cancel_lbl))) {
            dialog.dismiss();
          }
        }
      });
      mBuilder.show();
    }
  }

  /**
   * Needs RESULT_OK and a target file from openDialog. The captured file or the picked gallery
   * image is rotated, scaled and saved over mImageFile as JPEG at quality 90; the matching view is
   * then refreshed and a second copy is written to the upload directory.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // mFinalBitmap stays null for any other request code, so nothing below runs.
      Bitmap rotate, scale, mFinalBitmap = null;
      if (resultCode == Activity.RESULT_OK && mImageFile != null) {
        // 701: photo taken into mImageFile, 702: image picked from the gallery
        if (requestCode == AppConstants.REQUEST_IMAGE_CAPTURE) {
          mFinalBitmap = BitmapFactory.decodeFile(mImageFile.getPath());
        } else if (requestCode == AppConstants.REQUEST_IMAGE_GALLERY) {
          mFinalBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
        }

        if (mFinalBitmap != null) {
          // Both rotateImage and scaleImage get the target path; a null from either step stops
          // processing and the file stays as it was.
          rotate = UtilityMethods.rotateImage(mFinalBitmap, mImageFile.getPath());
          if (rotate != null) {
            scale = UtilityMethods.scaleImage(rotate, mImageFile.getPath());
            if (scale != null) {
              FileOutputStream out = new FileOutputStream(mImageFile);
              scale.compress(Bitmap.CompressFormat.JPEG, 90, out);
              out.close();
              String fileToUpload;
              // Front or back is chosen by whether the path contains the front file name; a path
              // that ends in the front name refreshes the front view, and any other path refreshes
              // the back view.
              if (mImageFile.getPath().contains(frontDlFileName)) {
                // ImageView ignores setImageURI with a URI equal to its current one, so clearing
                // it first makes the view reload the file that was just overwritten.
                mFrontDlIv.setImageURI(null);
                mFrontDlIv.setImageURI(Uri.parse(mImageFile.getPath()));
                fileToUpload = frontDlFileName;
              } else {
                mBackDlIv.setImageURI(null);
                mBackDlIv.setImageURI(Uri.parse(mImageFile.getPath()));
                fileToUpload = backDlFileName;
              }

              // The copy keeps the same file name in the directory from getUploadDirectory; it is
              // skipped when that directory is null.
              File mInternalDir = UtilityMethods.getUploadDirectory();
              if (mInternalDir != null) {
                File mFile = new File(mInternalDir, fileToUpload);
                FileOutputStream fos = new FileOutputStream(mFile);
                scale.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
              }
            }

          }
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a full-screen ID card from session values (name, blood group, emergency number,
   * employee id) with the profile image on a ViewFlipper. Tapping either face flips to the other
   * with slide animations.
   */
  public void showID(View v) {
    mDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    mDialog.setCancelable(false);

    View mView = LayoutInflater.from(this).inflate(R.layout.id_layout, null);

    mDialog.setContentView(mView);

    ImageView mAmbIv = mView.findViewById(R.id.layout_id_iv);
    setProfileImage(mAmbIv);

    ((TextView) mView.findViewById(R.id.layout_id_name_tv)).setText(SessionManager.INSTANCE.getAmbassadorName());
    ((TextView) mView.findViewById(R.id.layout_id_blood_group_tv)).setText(SessionManager.INSTANCE.getBloodGroup());
    ((TextView) mView.findViewById(R.id.layout_id_emergency_no_tv))
        .setText(SessionManager.INSTANCE.getEmergencyNo());
    ((TextView) mView.findViewById(R.id.layout_id_emp_id_tv)).setText(SessionManager.INSTANCE.getAmbassadorId());

    Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
    Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

    mViewFlipper = mView.findViewById(R.id.layout_id_vf);
    mViewFlipper.setInAnimation(in);
    mViewFlipper.setOutAnimation(out);

    mView.findViewById(R.id.layout_id_front).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // showNext flips at once; the interval only affects automatic flipping, which is never
        // started here.
        mViewFlipper.setFlipInterval(200);

        mViewFlipper.showNext();
      }
    });

    mView.findViewById(R.id.layout_id_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mViewFlipper.setFlipInterval(200);
        mViewFlipper.showNext();
      }
    });

    mView.findViewById(R.id.layout_id_back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mDialog != null)
          mDialog.cancel();
      }
    });
    mDialog.show();
  }

  /**
   * Parses the reply once as BaseModel only to read its record procedure, then parses the full
   * JSON again into the type of that branch. A parse error, or a null from any getter that is
   * dereferenced, is caught and logged, and the views keep their current content.
   */
  public void setData(String data) {
    try {
      BaseModel mModel = new Gson().fromJson(data, BaseModel.class);

      if (mModel != null) {
        // Reply procedures are the request name followed by "!", for example the request
        // "V1AMBPROFILE|1|" is answered with "V1AMBPROFILE!". A null procedure throws and is
        // handled by the catch below.
        if (mModel.getRecordProcedure().equals("AMBREPORT!")) {
          BankDetails mBankDetails = new Gson().fromJson(data, BankDetails.class);
          // Accepted only when the type of report is "22", the same value this screen sends in its
          // bank-report request further down.
          if (mBankDetails != null && mBankDetails.getTypeOfReport() != null && mBankDetails.getTypeOfReport().getTypeofreport() != null && mBankDetails.getTypeOfReport().getTypeofreport().equals("22")) {
            BankDetails.BankDetailsItem mBankTitles = mBankDetails.getBankDetailsTitles();

            if (mBankTitles != null) {
              // The titles record gives the field hints, and the details record gives the values;
              // an empty value shows the dash string instead.
              mBankNameEtv.setHint(mBankTitles.getBankName());
              mIfscCodeEtv.setHint(mBankTitles.getBankIfsc());
              mAccountNoEtv.setHint(mBankTitles.getBankAccount());
            }

            BankDetails.BankDetailsItem mBankDetailsInfo = mBankDetails.getBankDetailsItem();
            if (mBankDetailsInfo != null) {
              mBankNameEtv.setText(UtilityMethods.checkNotNull(mBankDetailsInfo.getBankName()) ? mBankDetailsInfo.getBankName() : getString(R.string.dash));
              mIfscCodeEtv.setText(UtilityMethods.checkNotNull(mBankDetailsInfo.getBankIfsc()) ? mBankDetailsInfo.getBankIfsc() : getString(R.string.dash));
              mAccountNoEtv.setText(UtilityMethods.checkNotNull(mBankDetailsInfo.getBankAccount()) ? mBankDetailsInfo.getBankAccount() : getString(R.string.dash));
            }
          }
        } else if (mModel.getRecordProcedure().equals("V1AMBPROFILE!")) {
          Ambassador.AmbassadorDetails mAmbassadorDetails = new Gson().fromJson(data, Ambassador.class).getAmbassadorDetails();

          // The phone number comes from the session, not from the reply.
          mPhoneTv.setText(SessionManager.INSTANCE.getUserMobile());
          mRatingTv.setText(mAmbassadorDetails.getAmbRating());
          mAddressTv.setText(mAmbassadorDetails.getAddress());
          mTeamLeaderNameTv.setText(UtilityMethods.checkNotNull(mAmbassadorDetails.getTeamLeadName()) ? mAmbassadorDetails.getTeamLeadName() : getString(R.string.dash));
          mTeamLeaderPhoneTv.setText(UtilityMethods.checkNotNull(mAmbassadorDetails.getTeamLeadMobile()) ? mAmbassadorDetails.getTeamLeadMobile() : getString(R.string.dash));
          mJoiningDateTv.setText(UtilityMethods.checkNotNull(mAmbassadorDetails.getJoiningDate()) ? mAmbassadorDetails.getJoiningDate() : getString(R.string.dash));
          mWeekOffsTv.setText(UtilityMethods.checkNotNull(mAmbassadorDetails.getRotationDescription()) ? mAmbassadorDetails.getRotationDescription() : getString(R.string.dash));
          mShiftTypeTv.setText(UtilityMethods.checkNotNull(mAmbassadorDetails.getShiftType()) ? mAmbassadorDetails.getShiftType() : getString(R.string.dash));

          // Formats both ends of the shift into one string through the shift_text template.
          mShiftTimingsTv.setText(getString(R.string.shift_text, mAmbassadorDetails.getStartTime(), mAmbassadorDetails.getEndTime()));

          mRegionTv.setText(mAmbassadorDetails.getHomeRegion());

          // Stores the shift fields in the session singleton, overwriting what was there before.
          SessionManager.INSTANCE.setMarkBusyTime(mAmbassadorDetails.getMarkBusyTime());
          SessionManager.INSTANCE.setAmbEndedShift(mAmbassadorDetails.getAmbEndedShift());
          SessionManager.INSTANCE.setShiftStartTime(mAmbassadorDetails.getStartTime());
          SessionManager.INSTANCE.setShiftEndTime(mAmbassadorDetails.getEndTime());

          // Chains the bank-report request after the profile reply. mInput is updated first, so a
          // reconnect after an error resends this request rather than the profile request.
          mInput = getString(R.string.two_input_server_request, "V2NEWAMBREPORT", "22");
          showProgressBar();
          AmbassadorApp.getInstance().bindService(mInput, this);
        } else if (mModel.getRecordProcedure().equals("GETLANG!")) {

          selectLanguage(new Gson().fromJson(data, Languages.class));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the languages from a GETLANG reply as a single-choice list. The entry whose id equals
   * the session language id is pre-checked; with no match the first entry is checked, and if ids
   * repeat the last match wins.
   */
  public void selectLanguage(Languages languages) {
    final ArrayAdapter<String> arrayAdapter;

    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.AlertDialog);
    builder.setTitle(getString(R.string.select_language_lbl));

    final ArrayList<Languages.LanguageList> languagesArrayList = languages.getLanguageList();

    arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

    int mChecking = 0;
    for (int i = 0; i < languagesArrayList.size(); i++) {
      arrayAdapter.add(languagesArrayList.get(i).getLanguage());
      String mStrLangId = languagesArrayList.get(i).getId();
      if (SessionManager.INSTANCE.getLanguageId().equals(mStrLangId)) {
        mChecking = i;
      }
    }

    builder.setNegativeButton(getString(R.string.skip_btn_lbl), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    builder.setSingleChoiceItems(arrayAdapter, mChecking, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, final int which) {
        // Picking an entry applies it at once: the locale without "_IN" (for example "hi_IN"
        // becomes "hi") is saved and applied, a SETLANG request is sent with the id, and a
        // confirmation dialog offers a restart.
        final String strLanguageName = arrayAdapter.getItem(which);
        final String mStrLangId = languagesArrayList.get(which).getId();
        String mStrLangSelected = languagesArrayList.get(which).getLocale();
        SessionManager.INSTANCE.setLanguage(mStrLangSelected.replace("_IN", ""));
        SessionManager.INSTANCE.setLanguageId(mStrLangId);
        AmbassadorApp.getInstance().changeLang(mStrLangSelected.replace("_IN", ""));
        String serverRequest = getString(R.string.server_two_inputs, "SETLANG", mStrLangId);
        AmbassadorApp.getInstance().bindService(serverRequest, ProfileActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.AlertDialog);
        builder.setTitle(getString(R.string.language_selected_restart_lbl, strLanguageName));
        builder.setNeutralButton(getString(R.string.ok_lbl), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The restart uses the app's launch intent with FLAG_ACTIVITY_CLEAR_TASK so the
            // screens are built again in the new language.
            Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (i != null)
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
          }
        });
        builder.show();

      }
    });
    builder.show();
  }

  /**
   * Sends the language request without showing the progress bar and without changing mInput, so a
   * reconnect after an error does not resend it. The reply reaches selectLanguage through setData.
   */
  public void getLanguage(View v) {
    AmbassadorApp.getInstance().bindService("GETLANG|1|", ProfileActivity.this);
  }

  /**
   * Closes and forgets an open license or ID dialog instead of leaving the screen; with no dialog
   * open, back behaves as in the parent.
   */
  @Override
  public void onBackPressed() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.cancel();
      mDialog = null;
    } else
      super.onBackPressed();
  }
}
