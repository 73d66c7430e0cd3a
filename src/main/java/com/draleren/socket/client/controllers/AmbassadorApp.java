/*
 * Holds app-wide state for a socket client. Location comes from two paths: a LocationManager
 * listener started in onCreate, and fused-provider updates started later from an Activity. Both
 * write the latest fix into static string fields, record the update time in SessionManager, report
 * mock locations to the registered OnMockLocationDetected and broadcast the speed. Two socket
 * services are started through cached Intents and bound through ServiceConnections, which hand the
 * stored listener to each service once its binder arrives. The class also applies an in-app
 * locale, posts notifications on a shared channel and sends blocking JSON POST requests.
 */
package com.draleren.socket.client.controllers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.draleren.socket.client.R;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.listeners.OnMockLocationDetected;
import com.draleren.socket.client.listeners.OnPaymentCompleted;
import com.draleren.socket.client.listeners.ServerFileReceiver;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.services.SocketService;
import com.draleren.socket.client.services.SocketServiceFile;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This Class is an Application class.
 * Its primary goal is to allow you to manage the global state of your application.
 */
public class AmbassadorApp extends Application implements LocationListener {

	private static final String TAG = AmbassadorApp.class.getSimpleName();

	/**
	 * Both notification builders and the channel created on API 26+ use this ID, so they post to
	 * the same channel.
	 */
	private static final String CHANNEL_ID_TASK = "Socket Service";
	/**
	 * Both notification methods post under this one ID, so a later notification replaces the one
	 * already shown.
	 */
	private static final int NOTIFY_ID = 201;
	/**
	 * Set to false whenever an incoming fix is not from a mock provider, and to true only by
	 * stopServerLocationUpdates; the mock-detection paths call the listener but leave this flag
	 * unchanged.
	 */
	public static boolean mMockLocationDetected;
	/**
	 * Assigned in onCreate before anything else runs, so getInstance() returns null only if called
	 * before the Application is created.
	 */
	private static AmbassadorApp mInstance;
	/**
	 * Latest fix as text, written by the fused callback and by onLocationChanged; these stay null
	 * until the first accepted fix arrives.
	 */
	public static String mLatitude;
	public static String mLongitude;
	public static String mAltitude;
	public static String mSpeed;
	public static String mBearing;
	private static LocationManager mLocationManager;
	/**
	 * Passed to requestLocationUpdates in getCurrentLocation, so a new fix is delivered only after
	 * moving at least 30 meters and at least 30000 ms have passed.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 30; // 30 meters
	private static final long MIN_TIME_BW_UPDATES = 1000 * 30; // 30 seconds
	private Typeface mTypeface;
	private static int appPushRefresh;
	private OnMockLocationDetected mOnMockLocationDetected;

	/**
	 * Cached by startSocketService and getSocketServiceIntent; every bind call reuses and mutates
	 * this same Intent.
	 */
	private Intent mSocketServiceIntent = null;
	/**
	 * Stays null until changeLang picks a language; onConfigurationChanged re-applies it only when
	 * set.
	 */
	private Locale locale = null;

	private FusedLocationProviderClient mFusedLocationClient;
	private static LocationCallback mLocationCallback;
	public static boolean mRequestingLocationUpdates = true;

	private static Intent mSocketServiceFileIntent = null;

	// Monitors the state of the connection to the service.
	private ServiceConnection mConnection = new ServiceConnection() {

		// The listener handed to the service is whatever bindService stored just before binding,
		// so it must be assigned before the bind call, not after.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (SocketService.SocketServiceBinder) service;
			mBinder.getService().setServerRunningListener(mServerRunningListener);
			mServiceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServiceBound = false;
		}
	};
	/**
	 * Kept after disconnection; the bind methods use it as the sign that an earlier bind has
	 * already completed.
	 */
	private SocketService.SocketServiceBinder mBinder;
	private boolean mServiceBound;
	private boolean mFileServiceBound;
	private ServerRunningListener mServerRunningListener;

	private ServerFileReceiver mServerFileListener;

	private ServiceConnection mSocketFileConnection = new ServiceConnection() {

		// Same pattern as mConnection for the file service: the receiver stored by bindFileService
		// is passed on once the binder arrives.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBinderFileService = (SocketServiceFile.SocketFileServiceBinder) service;
			mBinderFileService.getService().setServerFileListener(mServerFileListener);
			mFileServiceBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			mFileServiceBound = false;
		}
	};
	private SocketServiceFile.SocketFileServiceBinder mBinderFileService;

	/**
	 * The Public Get for the Singleton-Instance
	 */
	public static AmbassadorApp getInstance() {
		// Static access point used throughout, including inside callbacks where no Context is at
		// hand.
		return mInstance;
	}

	public static void setAppPushRefresh(int appPushRefresh) {
		AmbassadorApp.appPushRefresh = appPushRefresh;
	}

	public static int getAppPushRefresh() {
		return appPushRefresh;
	}

	/**
	 * Supports locale changing in-app
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A system configuration change would reset resources to the device locale, so the stored
		// in-app locale is pushed back into the resources each time.
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			Locale.setDefault(locale);
			Configuration configuration = new Configuration(newConfig);
			configuration.locale = locale;
			getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
		}

	}

	/**
	 * Change language
	 */
	public void changeLang(String lang) {
		// Skips empty input and a language already active. "fr" gives Locale("fr"), and any tag
		// containing "SG" such as "en-SG" gives Locale("en","SG"); "en-SG" never equals the bare
		// language "en", so it always passes the check.
		Configuration config = getBaseContext().getResources().getConfiguration();
		if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
			if (lang.contains("SG")) {
				locale = new Locale("en", "SG");
			} else {
				locale = new Locale(lang);
			}
			Locale.setDefault(locale);
			Configuration configuration = new Configuration(config);
			configuration.locale = locale;
			getApplicationContext().getResources().updateConfiguration(configuration, getApplicationContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * The singleton is assigned first, because getInstance() is used by the location and
	 * notification code. LocationManager updates then start if fine-location permission exists,
	 * and the saved language is applied last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mTypeface = Typeface.createFromAsset(getAssets(), "MaterialIcons-Regular.ttf");

		getCurrentLocation();

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		// Set language
		changeLang(SessionManager.INSTANCE.getLanguage());
	}

	public void initializeFusedLocation(Activity activity) {
		// Both fine and coarse permission are required for the last-known fix; without them that
		// step is skipped, but the update callback is still built and startLocationUpdates is
		// still called.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Passing the activity ties the success listener to that activity's lifecycle. This
			// one-time fix only logs, stamps the update time and checks for mocking; it does not
			// fill mLatitude or the other static fields.
			mFusedLocationClient.getLastLocation()
					.addOnSuccessListener(activity, new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							if (location != null) {
								Log.w("Fused Last Lat", String.valueOf(location.getLatitude()));
								Log.w("Fused Last Long", String.valueOf(location.getLongitude()));

								// Set last location update time
								SessionManager.INSTANCE.setLocationUpdateTime(Calendar.getInstance().getTimeInMillis());

								ConnectionStatusViewModel connectionStatusViewModel = new ConnectionStatusViewModel();
								connectionStatusViewModel.setLocationStatus("update");

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
									if (location.isFromMockProvider()) {
										if (mOnMockLocationDetected != null) {
											mOnMockLocationDetected.onMockDetected();
										}
									} else {
										mMockLocationDetected = false;
									}
								}

								// check if any known app that implements fake
								// location is running
								if (UtilityMethods.detectSpecificMockLocationsApp(AmbassadorApp.getInstance())) {
									if (mOnMockLocationDetected != null) {
										mOnMockLocationDetected.onMockDetected();
									}
								}

							}
						}
					});
		}

		// Replaces any previous callback, so a second call leaves the old callback registered with
		// the fused client while stopLocationUpdates removes only the newest one.
		mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) {
					return;
				}
				// Each location in the batch overwrites the static fields, so after the loop they
				// hold the last location of the batch.
				for (Location location : locationResult.getLocations()) {
					Log.w("Fused Lat", String.valueOf(location.getLatitude()));
					Log.w("Fused Long", String.valueOf(location.getLongitude()));

					ConnectionStatusViewModel connectionStatusViewModel = new ConnectionStatusViewModel();
					connectionStatusViewModel.setLocationStatus("update");

					mLatitude = String.valueOf(location.getLatitude());
					mLongitude = String.valueOf(location.getLongitude());
					mAltitude = String.valueOf(location.getAltitude());
					mSpeed = String.valueOf(location.getSpeed());
					mBearing = String.valueOf(location.getBearing());

					// Set last location update time
					SessionManager.INSTANCE.setLocationUpdateTime(Calendar.getInstance().getTimeInMillis());

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						if (location.isFromMockProvider()) {
							if (mOnMockLocationDetected != null) {
								mOnMockLocationDetected.onMockDetected();
							}
						} else {
							mMockLocationDetected = false;
						}
					}

					// check if any known app that implements fake location is
					// running
					if (UtilityMethods.detectSpecificMockLocationsApp(AmbassadorApp.getInstance())) {
						if (mOnMockLocationDetected != null) {
							mOnMockLocationDetected.onMockDetected();
						}
					}

					// Location.getSpeed() is in meters per second, so 60 is about 216 km/h; e.g.
					// 65.0 switches the status from "update" to "speed_overlimit".
					if (location.getSpeed() > 60) {
						connectionStatusViewModel.setLocationStatus("speed_overlimit");
					}

					// The speed goes out as a float extra "speed" on an implicit broadcast with
					// this action string, for whichever receiver registers for it.
					Intent speedIntent = new Intent();
					speedIntent.setAction("com.draleren.socket.client.services.FloatingViewService");
					speedIntent.putExtra("speed", location.getSpeed());
					Log.w("Speed", String.valueOf(location.getSpeed()));
					sendBroadcast(speedIntent);

				}
			}
		};
		startLocationUpdates(activity);
	}

	public void startLocationUpdates(Activity activity) {
		// Asks for 30000 ms updates with a fastest interval of 60000 ms at high accuracy.
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setInterval(1000 * 30);
		locationRequest.setFastestInterval(1000 * 60);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			// If the callback is missing, initializeFusedLocation builds it and calls back here,
			// where it is now non-null, so the recursion stops after one round.
			if (mLocationCallback != null) {
				// A null Looper makes the fused client deliver results on the calling thread's
				// looper.
				mFusedLocationClient.requestLocationUpdates(locationRequest,
						mLocationCallback,
						null /* Looper */);
			} else {
				initializeFusedLocation(activity);
			}

		}
	}

	private void stopLocationUpdates() {
		// Removes only the fused-provider updates; the LocationManager listener registered in
		// getCurrentLocation stays active.
		if (mLocationCallback != null && mFusedLocationClient != null) {
			mFusedLocationClient.removeLocationUpdates(mLocationCallback);
		}
	}

	/**
	 * Checks whether our process is the top foreground process
	 */
	public boolean applicationInForeground() {
		// Only the first entry of the running-process list is examined; the app counts as
		// foreground when that entry's name matches the package name ignoring case and its
		// importance is IMPORTANCE_FOREGROUND.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		boolean isInForeground = false;
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
			// check if our process is the first one in the list
			if (runningProcesses != null && runningProcesses.get(0).processName.equalsIgnoreCase(getPackageName()) && (runningProcesses.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
				isInForeground = true;
			}
		}
		return isInForeground;
	}

	/**
	 * Get current location and request for location updates
	 */
	public void getCurrentLocation() {
		// Only the fine-location permission is checked here. Without it mLocationManager stays
		// null, which getLocationManager relies on to retry.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setAltitudeRequired(true);
			criteria.setBearingRequired(true);
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setCostAllowed(true);
			mLocationManager.getBestProvider(criteria, true);
			boolean isGPSEnabled = UtilityMethods.checkForGPSLocationAccess(getApplicationContext());
			boolean isNetworkEnabled = UtilityMethods.checkForNetworkLocationAccess(getApplicationContext());
			boolean isPassiveEnabled = UtilityMethods.checkForPassiveLocationAccess(getApplicationContext());
			// When GPS, network and passive access are all reported off, no listener is registered
			// and a fresh ConnectionStatusViewModel gets "inactive". Otherwise exactly one
			// provider is registered, with fixes delivered to onLocationChanged on the main
			// looper.
			if (mLocationManager != null) {
				if (!isGPSEnabled && !isNetworkEnabled && !isPassiveEnabled) {
					// no location provider is enabled
					ConnectionStatusViewModel connectionStatusViewModel = new ConnectionStatusViewModel();
					connectionStatusViewModel.setLocationStatus("inactive");
				} else {
					// Prefer GPS, then network, then passive provider
					if (isGPSEnabled) {
						mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
					} else if (isNetworkEnabled) {
						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this,
								Looper.getMainLooper());
					} else if (isPassiveEnabled) {
						mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this,
								Looper.getMainLooper());
					}
				}
			}

		}
	}

	public Intent startSocketService() {
		// A new Intent replaces the cached one on every call. The service is started only when
		// UtilityMethods.isMyServiceRunning reports it is not running, and the Intent is returned
		// either way.
		mSocketServiceIntent = new Intent(this, SocketService.class);
		if (!UtilityMethods.isMyServiceRunning(this, SocketService.class)) {
			AmbassadorApp.getInstance().startService(mSocketServiceIntent);
			Log.i(TAG, "Starting Socket Service.");
		}
		return mSocketServiceIntent;
	}

	public Intent startSocketServiceFile() {
		// Same pattern as startSocketService, for the file service and its cached Intent.
		mSocketServiceFileIntent = new Intent(this, SocketServiceFile.class);
		if (!UtilityMethods.isMyServiceRunning(this, SocketServiceFile.class)) {
			AmbassadorApp.getInstance().startService(mSocketServiceFileIntent);
			System.out.println("Starting Socket File Service.");
		}
		return mSocketServiceFileIntent;
	}

	/**
	 * Binds the socket service with "data" put on the shared cached Intent, which may start the
	 * service first through getSocketService.
	 */
	public void bindService(String data, ServerRunningListener listener) {
		if (data != null) {
			mServerRunningListener = listener;

			// A null binder means no connection has completed yet, so the code only binds and
			// waits for onServiceConnected.
			if (mBinder == null) {
				bindService(getSocketService().putExtra("data", data), mConnection, Context.BIND_AUTO_CREATE);
			} else {
				// When a binder exists and is alive, the old binding is dropped before binding
				// again.
				if (mServiceBound & (mBinder.getService() != null) && mBinder.isBinderAlive()) {
					unbindService(mConnection);
				}
				// After a successful rebind, onBind is called directly on the service from the
				// binder already held, because onServiceConnected for the new binding arrives
				// asynchronously.
				if (bindService(getSocketService().putExtra("data", data), mConnection, Context.BIND_AUTO_CREATE)) {
					mBinder.getService().onBind(getSocketService().putExtra("data", data));
				}
			}
			Log.d(TAG, "Service bound == " + mServiceBound);
		}

	}

	/**
	 * Same flow as the overload above, but clears the running listener, so the service is handed a
	 * null listener on connect.
	 */
	public void bindService(String data) {
		if (data != null) {
			mServerRunningListener = null;

			if (mBinder == null) {
				bindService(getSocketService().putExtra("data", data), mConnection, Context.BIND_AUTO_CREATE);
			} else {
				if (mServiceBound & (mBinder.getService() != null) && mBinder.isBinderAlive()) {
					unbindService(mConnection);
				}
				if (bindService(getSocketService().putExtra("data", data), mConnection, Context.BIND_AUTO_CREATE)) {
					mBinder.getService().onBind(getSocketService().putExtra("data", data));
				}
			}
			Log.d(TAG, "Service bound == " + mServiceBound);
		}

	}

	/**
	 * Binds the file service with the file ID as the "data" extra, following the same bind, unbind
	 * and rebind steps as bindService. mFileServiceBound is set to true at the end no matter which
	 * branch ran.
	 */
	public void bindFileService(int fileID, ServerFileReceiver listener) {
		mServerFileListener = listener;

		if (mBinderFileService == null) {
			bindService(getSocketFileService().putExtra("data", fileID), mSocketFileConnection, Context.BIND_AUTO_CREATE);
		} else {
			if (mFileServiceBound & (mBinderFileService.getService() != null) && mBinderFileService.isBinderAlive()) {
				unbindService(mSocketFileConnection);
			}
			if (bindService(getSocketFileService(), mSocketFileConnection, Context.BIND_AUTO_CREATE)) {
				mBinderFileService.getService().onBind(getSocketFileService().putExtra("data", fileID));
			}
		}
		mFileServiceBound = true;
		Log.d(TAG, "Service bound == " + mFileServiceBound);

	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes with null, or with latitude or longitude exactly 0, are ignored entirely.
		if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
			Log.w("onLocationChanged Lat", String.valueOf(location.getLatitude()));
			Log.w("onLocationChanged Long", String.valueOf(location.getLongitude()));

			mLatitude = String.valueOf(location.getLatitude());
			mLongitude = String.valueOf(location.getLongitude());
			mAltitude = String.valueOf(location.getAltitude());
			mSpeed = String.valueOf(location.getSpeed());
			mBearing = String.valueOf(location.getBearing());

			ConnectionStatusViewModel connectionStatusViewModel = new ConnectionStatusViewModel();
			connectionStatusViewModel.setLocationStatus("update");

			// Set last location update time
			SessionManager.INSTANCE.setLocationUpdateTime(Calendar.getInstance().getTimeInMillis());

			// removing Listener
			stopLocationUpdates();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (location.isFromMockProvider()) {
					if (mOnMockLocationDetected != null) {
						mOnMockLocationDetected.onMockDetected();
					}
				} else {
					mMockLocationDetected = false;
				}
			}

			// check if any known app that implements fake location is
			// running
			if (UtilityMethods.detectSpecificMockLocationsApp(AmbassadorApp.getInstance())) {
				if (mOnMockLocationDetected != null) {
					mOnMockLocationDetected.onMockDetected();
				}
			}

			// Same 60 m/s threshold and speed broadcast as the fused callback.
			if (location.getSpeed() > 60) {
				connectionStatusViewModel.setLocationStatus("speed_overlimit");
			}

			Intent speedIntent = new Intent();
			speedIntent.setAction("com.draleren.socket.client.services.FloatingViewService");
			speedIntent.putExtra("speed", location.getSpeed());
			Log.w("Speed", String.valueOf(location.getSpeed()));
			sendBroadcast(speedIntent);

		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Returns the cached Intent, or creates it through startSocketService, which may also start
	 * the service.
	 */
	public Intent getSocketService() {
		if (mSocketServiceIntent != null) {
			return mSocketServiceIntent;
		} else {
			return startSocketService();
		}
	}

	/**
	 * Creates the Intent if needed but never starts the service, unlike getSocketService.
	 */
	public Intent getSocketServiceIntent() {
		if (mSocketServiceIntent == null) {
			mSocketServiceIntent = new Intent(this, SocketService.class);
		}
		return mSocketServiceIntent;
	}

	/**
	 * Like getSocketService but for the file service; the first call may start SocketServiceFile.
	 */
	public Intent getSocketFileService() {
		if (mSocketServiceFileIntent != null) {
			return mSocketServiceFileIntent;
		} else {
			return startSocketServiceFile();
		}
	}

	public Intent getSocketFileServiceIntent() {
		if (mSocketServiceFileIntent == null) {
			mSocketServiceFileIntent = new Intent(this, SocketServiceFile.class);
		}
		return mSocketServiceFileIntent;
	}

	/**
	 * Applies the shared icon typeface to the given views.
	 */
	public void setTypeface(TextView... allTextViews) {
		// mTypeface is loaded in onCreate from the MaterialIcons asset, so this works only after
		// the Application has been created.
		for (TextView textView : allTextViews) {
			textView.setTypeface(mTypeface);
		}
	}

	/**
	 * Get location manager
	 */
	public LocationManager getLocationManager() {
		// Retries setup when the manager is missing; the result is still null if fine-location
		// permission has not been granted.
		if (mLocationManager == null) {
			getCurrentLocation();
		}
		return mLocationManager;
	}

	/**
	 * Push a notification with the given message
	 */
	public void startNotificationBackground(String message) {
		//On click of the notification we go to this intent
		Intent shiftNotifyIntent = new Intent(getInstance(), MainActivity.class);

		// The notification opens MainActivity; on API 19 and above a TaskStackBuilder gives it its
		// declared parent back stack.
		NotificationCompat.Builder taskNotificationBuilder = new NotificationCompat.Builder(getInstance(), CHANNEL_ID_TASK)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle("Ambassador")
				.setContentText(message).setPriority(NotificationCompat.PRIORITY_HIGH);

		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= 19) {
			TaskStackBuilder taskBuilder = TaskStackBuilder.create(getInstance());
			taskBuilder.addParentStack(MainActivity.class);
			taskBuilder.addNextIntent(shiftNotifyIntent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent slot and
			// updates its extras.
			pendingIntent = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getActivity(getInstance(), 0, shiftNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		taskNotificationBuilder.setContentIntent(pendingIntent);

		//from API 26 a notification channel is required
		if (Build.VERSION.SDK_INT >= 26) {
			// createNotificationChannel with an existing ID does not create a duplicate, so
			// calling it each time is harmless.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID_TASK, getInstance().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		Notification taskNotification = taskNotificationBuilder.build();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getInstance());
		notificationManager.notify(NOTIFY_ID, taskNotification);
	}

	/**
	 * Only one listener is held; a new call replaces the previous one, and passing null silences
	 * mock reports.
	 */
	public void setMockLocationListener(OnMockLocationDetected locationDetectedListener) {
		mOnMockLocationDetected = locationDetectedListener;
	}

	/**
	 * Does nothing unless an Intent was cached by a start or get call and the service is reported
	 * running.
	 */
	public void stopSocketService() {
		if (mSocketServiceIntent != null) {
			if (UtilityMethods.isMyServiceRunning(this, SocketService.class)) {
				stopService(mSocketServiceIntent);
			}
		}
	}

	/**
	 * Only sets the static flag to true; no location updates are removed here.
	 */
	public void stopServerLocationUpdates() {
		mMockLocationDetected = true;
	}

	/**
	 * Same check as applicationInForeground(), but the ActivityManager comes from the given
	 * context while the package name compared is still this app's.
	 */
	public boolean applicationInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		boolean isInForeground = false;
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
			// check if our process is the first one in the list
			if (runningProcesses != null) {
				if (runningProcesses.get(0).processName.equalsIgnoreCase(getPackageName()) && (runningProcesses.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
					isInForeground = true;
				}
			}

		}
		return isInForeground;
	}

	/**
	 * Push shift notification
	 */
	public void startShiftNotification() {
		//On click of the notification we go to this intent
		Intent shiftNotifyIntent = new Intent(getInstance(), MainActivity.class);
		// MainActivity reads this extra; below API 19 the PendingIntent is FLAG_ONE_SHOT, so it
		// can be used only once.
		shiftNotifyIntent.putExtra("show_shift_dialog", true);

		NotificationCompat.Builder taskNotificationBuilder = new NotificationCompat.Builder(getInstance(), CHANNEL_ID_TASK)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Your shift is ending. Please click to end your shift.")
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= 19) {
			TaskStackBuilder taskBuilder = TaskStackBuilder.create(getInstance());
			taskBuilder.addParentStack(MainActivity.class);
			taskBuilder.addNextIntent(shiftNotifyIntent);
			pendingIntent = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getActivity(getInstance(), 0, shiftNotifyIntent, PendingIntent.FLAG_ONE_SHOT);
		}

		taskNotificationBuilder.setContentIntent(pendingIntent);

		//from API 26 a notification channel is required
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID_TASK, getInstance().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		Notification taskNotification = taskNotificationBuilder.build();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getInstance());
		notificationManager.notify(NOTIFY_ID, taskNotification);
	}

	/**
	 * A new OkHttpClient POSTs dataJson as UTF-8 JSON to url. execute() blocks the calling thread
	 * until the response arrives, and the body text is passed to onFinished.
	 */
	public void httpJsonRequest(String url, String dataJson, final OnPaymentCompleted onPaymentCompleted) {

		OkHttpClient client = new OkHttpClient();

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, dataJson);
		Request request = new Request.Builder().url(url).post(body).build();
		try {
			Response response = client.newCall(request).execute();
			String resStr = response.body().string();
			Log.i("plutus", resStr);
			onPaymentCompleted.onFinished(resStr);

		} catch (IOException e) {
			// On IOException the stack trace is printed and onFinished is never called, so the
			// caller gets no callback for a failed request.
			e.printStackTrace();
		}
	}
}
