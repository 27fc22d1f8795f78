/*
 * Static helpers around Android platform calls used across the app: phone calls, email, downloads,
 * dialogs, hiding the keyboard, image compression, runtime permission checks and requests, and
 * location work through LocationManager and Play Services settings checks. The wake and Wi-Fi
 * locks are the only shared state: acquireLocks stores them in static fields, and releaseLocks
 * releases and clears them, so the two are used as a pair. Each has*Permission method checks the
 * same permission set that the matching request*Permission method asks for. runSafely and
 * runSafelyOrElse wrap Command callbacks so that exceptions are logged instead of thrown.
 */
package ca.lantarix.b2b.guard.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.location.LoggingLocationListener;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.ui.Command;
import ca.lantarix.b2b.guard.ui.permission.Permissions;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public final class AppHelper {

    /**
     * Log tag for the runSafely wrappers and DebugLog messages inside this class.
     */
    private static final String TAG = AppHelper.class.getSimpleName();

    /**
     * Wake lock from the latest acquireLocks call. It is null before any acquire and after
     * releaseLocks, and it is shared process-wide through this static field.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Wi-Fi lock paired with wakeLock. It is set and cleared by the same two methods.
     */
    private static WifiManager.WifiLock wifiLock;

    /**
     * Starts a direct call with ACTION_CALL, not the dialer, and returns true only when the intent
     * was started. A null context, an empty number or a missing CALL_PHONE grant returns false and
     * places no call.
     */
    public static boolean callPhone(Context context, final String phoneNumber) {

        //validate data
        if (context==null) {
            return false;
        }

        if (phoneNumber.isEmpty()) {
            return false;
        }

        String tntPhoneNumber = phoneNumber.trim();

        // Trimming happens first, so leading spaces can't hide an existing 0. Then a number with
        // neither a leading 0 nor a plus sign anywhere gets a 0 prefix: "  1234" becomes "1234"
        // and then "01234", while "0123" and "+441" pass through unchanged.
        if (!tntPhoneNumber.startsWith("0") && !tntPhoneNumber.contains("+")) {
            tntPhoneNumber = "0" + tntPhoneNumber;
        }

        Intent phoneIntent = new Intent(Intent.ACTION_CALL);

        phoneIntent.setData(Uri.parse("tel:" + tntPhoneNumber));

        //check if we have permission to call phone
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==  PackageManager.PERMISSION_GRANTED){
            //start the call intent now
            context.startActivity(phoneIntent);
            return true;
        }

        return false;
    }


    /**
     * Releases and forgets both locks taken by acquireLocks. The null checks make it harmless to
     * call when nothing is held, and runSafely logs any exception from release instead of throwing
     * it.
     */
    public static void releaseLocks() {
        AppHelper.runSafely(TAG, new Command() {
            @Override
            public void execute() {
                //release WakeLock
                if (AppHelper.wakeLock != null) {
                    AppHelper.wakeLock.release();
                }

                // Clearing the field keeps a later call from releasing the same lock a second
                // time.
                AppHelper.wakeLock = null;

                if (AppHelper.wifiLock != null) {
                    AppHelper.wifiLock.release();
                }

                AppHelper.wifiLock = null;
            }
        });
    }

    /**
     * The result goes to this fragment's onRequestPermissionsResult with requestCode. Pairs with
     * hasCallPermission.
     */
    public static void requestCallPermission(Fragment context, int requestCode) {
        context.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    /**
     * Asks for both permissions in one prompt. hasStorageAndCameraPermissions counts them as
     * granted only when both are.
     */
    public static void requestStorageAndCameraPermissions(Fragment context, int requestCode) {
        context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Shows a non-cancelable dialog that offers to open the system location settings. The dismiss
     * button runs an empty command, so declining just closes it. A null context is logged and
     * ignored.
     */
    public static void promptEnableLocation(Context context) {

        if(context == null){
            DebugLog.logInfo(TAG, "requestEnableLocation context is null");
            return;
        }

        showConfirmDialog(context, StringResources.msg_gps_network_not_enabled,
                StringResources.label_open_location_settings,
                StringResources.label_dismiss,
                new Command() {
                    @Override
                    public void execute() {
                        // The anonymous Command captures context and uses it only when the
                        // positive button is tapped.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }, new Command() {
                    @Override
                    public void execute() {

                    }
                });
    }

    /**
     * Requests the same set that hasLocationPermissions checks: fine and coarse location always,
     * plus background location from Android 10 (API 29) up, where it is a separate permission. The
     * result goes to the activity's onRequestPermissionsResult.
     */
    public static void requestLocationPermissions(Activity context, int requestCode) {

        String[] permissionsAll;

        if(AppHelper.isBelowAndroid10()){
            permissionsAll = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }else{
            permissionsAll = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
        }

        ActivityCompat.requestPermissions(context,
                permissionsAll, requestCode);

    }

    /**
     * Storage-only variant of requestStorageAndCameraPermissions. Pairs with hasStoragePermission.
     */
    public static void requestStoragePermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }


    /**
     * Opens a chooser for the message/rfc822 MIME type, prefilled with subject and body.
     * Recipients are added only when at least one address is passed; with none, the To field is
     * left for the user.
     */
    public static void sendEmail(Context context, String subject, String body, String chooserText, String... emails) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("message/rfc822");

        if (emails.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, chooserText));

    }

    /**
     * API 29 is Android 10. This decides whether background location is requested and required.
     */
    public static boolean isBelowAndroid10() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Queues a download of urlStr into the public Downloads folder and returns the id
     * DownloadManager assigns, which is needed to query or cancel it later. The last path segment
     * is the file name: a URL ending in /files/report.pdf gives "report.pdf" for the title, the
     * description and the saved file.
     */
    public static long enqueueDownload(DownloadManager downloadManager, String urlStr) {

        Uri downloadUri = Uri.parse(urlStr);
        String fileName = Uri.parse(urlStr).getLastPathSegment();

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Allowed over Wi-Fi or mobile data but not while roaming. The notification stays visible
        // during the download and after it completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(fileName)
                .setDescription("Downloading " + fileName)
                .setVisibleInDownloadsUi(true)
                .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, fileName)
                .allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        return downloadManager.enqueue(request);
    }

    /**
     * Runs command and logs any Exception under tag instead of passing it to the caller. Errors
     * are not caught.
     */
    public static void runSafely(String tag, Command command) {

        try {
            command.execute();
        } catch (Exception ex) {
            DebugLog.logThrowable(tag, ex);
        }
    }

    /**
     * Works like runSafely, but after logging a failure it runs commandElse as a fallback.
     * commandElse runs outside the try, so an exception it throws reaches the caller.
     */
    public static void runSafelyOrElse(String tag, Command command, Command commandElse) {

        try {
            command.execute();
        } catch (Exception ex) {
            DebugLog.logThrowable(tag, ex);
            commandElse.execute();
        }
    }

    /**
     * Opens a Google Maps directions URL with ACTION_VIEW. An endpoint is added only if
     * isValidLatLng accepts it, so a null source with dest (45.5, -73.6) yields only
     * daddr=45.5,-73.6. Any exception, including having no app for the intent, is swallowed.
     */
    public static void openDirections(Context context, LatLng src, LatLng dest) {
        try {
            Uri intentUri = Uri.parse("http://maps.google.com/maps");
            Uri.Builder uriBuilder = intentUri.buildUpon();

            if(isValidLatLng(src)){
                // Coordinates are joined as "lat,lng" using the default double-to-string form.
                uriBuilder.appendQueryParameter("saddr", src.latitude +","+src.longitude);
            }

            if(isValidLatLng(dest)){
                uriBuilder.appendQueryParameter("daddr", dest.latitude +","+dest.longitude);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
            context.startActivity(intent);

        } catch (Exception e) {
        }
    }

    /**
     * Takes a partial wake lock, which keeps the CPU running, and a full-mode Wi-Fi lock, storing
     * both in the fields that releaseLocks frees. A lock already held is released before a new one
     * is made, so repeated calls hold at most one of each. Both locks are acquired without a
     * timeout, which is why the lint check is suppressed, so they stay held until releaseLocks
     * runs. If PowerManager or WifiManager is unavailable, the method returns at that point.
     */
    @SuppressLint("WakelockTimeout")
    public static void acquireLocks(Context context) {
        AppHelper.runSafely(TAG, new Command() {
            @Override
            public void execute() {

                //release WakeLock
                if (AppHelper.wakeLock != null) {
                    AppHelper.wakeLock.release();
                }

                //get PowerManager
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                if(powerManager==null){
                    return;
                }

                AppHelper.wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE,
                        "ssg:power_lock");

                //keep the CPU running
                AppHelper.wakeLock.acquire();

                if (AppHelper.wifiLock != null) {
                    AppHelper.wifiLock.release();
                }

                //Get WifiManager
                WifiManager wifiManager = ContextCompat.getSystemService(context.getApplicationContext(),  WifiManager.class);

                if(wifiManager==null){
                    return;
                }

                //full wifi activity
                AppHelper.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "ssg:wifi_lock");
                AppHelper.wifiLock.acquire();
            }
        });
    }

    /**
     * Reports whether a UI owner can still be used. That means an Activity that isn't finishing, a
     * Fragment that is attached and has a context, a Dialog whose underlying Activity isn't
     * finishing, or an active Window. Any other object, including null, gives false.
     */
    public static boolean isContextAlive(Object context) {

        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }

        if (context instanceof Fragment) {
            Fragment fragment = (Fragment) context;

            if (fragment.isDetached() || fragment.getContext() == null) {
                return false;
            }

            return true;
        }

        if (context instanceof Dialog) {
            Dialog dialog = (Dialog) context;
            // a dialog's context wraps its activity's in a theme
            Context dialogContext = dialog.getContext();
            // Unwraps nested ContextWrappers until an Activity is found or the chain ends. A
            // dialog built on a non-activity context then yields false.
            while (dialogContext instanceof ContextWrapper && !(dialogContext instanceof Activity))
                dialogContext = ((ContextWrapper) dialogContext).getBaseContext();
            if (dialogContext instanceof Activity) {
                return !((Activity) dialogContext).isFinishing();
            }

            return false;
        }

        if (context instanceof Window) {
            return ((Window) context).isActive();
        }

        return false;
    }

    /**
     * Builds and shows a non-cancelable alert, so the back button and outside taps don't close it;
     * only the two buttons do. Each button dismisses the dialog first and then runs its command,
     * and either command may be null. The message and labels are string resource ids.
     */
    public static void showConfirmDialog(final Context context, final int messageRes, final int positiveRes, final int negativeRes,
                                         final Command positiveCommand, final Command negativeCommand) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageRes);
        builder.setCancelable(false);

        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (positiveCommand != null) {
                    positiveCommand.execute();
                }
            }
        });

        builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (negativeCommand != null) {
                    negativeCommand.execute();
                }
            }
        });

        builder.show();
    }

    /**
     * Single-button variant of showConfirmDialog that takes literal message text instead of a
     * resource id.
     */
    public static void showMessageDialog(final Context context, final String messageText, final int positiveRes, final Command positiveCommand) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageText);
        builder.setCancelable(false);

        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (positiveCommand != null) {
                    positiveCommand.execute();
                }
            }
        });

        builder.show();
    }

    /**
     * Blocks the calling thread for up to timeoutMs while waiting for one GPS fix. It returns the
     * fix as LatLng, or null if none arrived in time or the thread was interrupted. Updates are
     * delivered on looper, so that looper must run on another thread; callbacks on this thread's
     * own looper can't run while this loop sleeps.
     */
    public static LatLng getGpsLocationSync(final String tag, LocationManager lm, final long timeoutMs, Looper looper) {

        long endTime;
        // The AtomicReferences let the callback on the looper thread publish the fix to this
        // polling thread. They also let the callback reach its own listener so it can unregister
        // itself.
        final AtomicReference<LatLng> latLng = new AtomicReference<LatLng>();
        final AtomicReference<LocationListener> locationListener = new AtomicReference<LocationListener>();

        Log.d(tag, "getGPSLocationSync: requesting...");
        locationListener.set(new LoggingLocationListener(tag, location -> {
            if (location != null) {
                LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                latLng.set(newLatLng);
                // Unregisters as soon as a fix arrives. requestSingleUpdate also stops after one
                // delivery.
                lm.removeUpdates(locationListener.get());
            }
        }));

        lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener.get(), looper);
        endTime = System.currentTimeMillis() + timeoutMs;

        // Polls every 100 ms, so a 5000 ms timeout gives about 50 checks. The loop exits early
        // once a fix is set.
        while (endTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so callers can still see the interruption, then
                // stops waiting.
                Thread.currentThread().interrupt();
                break;
            }

            Log.d(tag, "getGPSLocationSync: waiting...");

            if (latLng.get() != null) {
                Log.d(tag, "getGPSLocationSync: latLng found! breaking now...");
                break;
            }
        }

        Log.d(tag, "getGPSLocationSync: wait ended");
        Log.d(tag, "getGPSLocationSync: "+latLng.get());

        //make sure we removed listener
        lm.removeUpdates(locationListener.get());

        return latLng.get();
    }

    /**
     * Returns the device's own line number from TelephonyManager, passed through
     * StringUtils.normalizePhone. A null context, a missing service or any exception, such as a
     * SecurityException when the phone permission is missing, gives "".
     */
    public static String getPhoneNumber( Context context) {

        if(context == null){
            return "";
        }

        try {

            TelephonyManager tMgr = ContextCompat.getSystemService(context, TelephonyManager.class);

            // A null line number becomes "" before it is normalized.
            String phoneNumber = tMgr != null ? StringUtils.nullToEmpty(tMgr.getLine1Number()) : "";

            return StringUtils.normalizePhone(phoneNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Asks Play Services whether the current settings satisfy a high-accuracy request with a 10 s
     * interval and 1 s fastest interval; the request is used only for this check, and no updates
     * start. If the user can fix the settings, the system resolution dialog opens and its outcome
     * reaches the activity's onActivityResult with requestCode. Satisfied settings and failures
     * that can't be resolved produce no callback.
     */
    public static void requestLocationSettings(final Activity context, final int requestCode){

        LocationRequest locationRequest = LocationRequest.create();

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        LocationServices.getSettingsClient(context)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // On success this just returns. A failed task whose cause is an ApiException
                    // rethrows it here.
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {

                    if(exception.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED){

                        try {

                            //the only way to start the activity is to have the activity context object which has a
                            //startIntentSenderForResult method defined in it
                            ((ResolvableApiException) exception).startResolutionForResult(context, requestCode);

                        } catch (IntentSender.SendIntentException e) {

                            //fail silently
                        }

                    }
                }
            }
        });

    }

    /**
     * Decodes the image through ImageLoader with 1080x1920 as the requested bounds, writes it as
     * JPEG at quality 70 into a new temp file and returns that file. Try-with-resources closes the
     * stream before the bitmap is recycled, which frees its memory right after encoding.
     */
    @SuppressLint("MissingPermission")
    public static File compressImage(Activity context, Uri imageUri) throws IOException, InterruptedException, ExecutionException {
        int reqWidth = 1080;
        int reqHeight = 1920;
        int quality = 70;

        File compressedImageFile = FileUtils.createTempImageFile();

        WeakReference<Bitmap> bitmapReference;
        try (FileOutputStream out = new FileOutputStream(compressedImageFile)) {
            bitmapReference = ImageLoader.loadBitmap(context, imageUri, reqWidth, reqHeight);
            bitmapReference.get().compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        //cleanup
        bitmapReference.get().recycle();
        bitmapReference.enqueue();
        bitmapReference.clear();

        return compressedImageFile;
    }

    /**
     * Same flow as compressImage, but with a square maxDimension bound and a caller-chosen JPEG
     * quality in the 0-100 range that Bitmap.compress takes.
     */
    @SuppressLint("MissingPermission")
    public static File compressImageWithQuality(Activity context, Uri imageUri, int maxDimension, int quality) throws IOException, InterruptedException, ExecutionException {
        int reqWidth = maxDimension;
        int reqHeight = maxDimension;

        File compressedImageFile = FileUtils.createTempImageFile();

        WeakReference<Bitmap> bitmapReference;
        try (FileOutputStream out = new FileOutputStream(compressedImageFile)) {
            bitmapReference = ImageLoader.loadBitmap(context, imageUri, reqWidth, reqHeight);
            bitmapReference.get().compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        //cleanup
        bitmapReference.get().recycle();
        bitmapReference.enqueue();
        bitmapReference.clear();

        return compressedImageFile;
    }

    /**
     * A null context gives false instead of throwing.
     */
    public static boolean hasCallPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStorageAndCameraPermissions(Context context) {
        return context != null &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requires fine and coarse location, plus background location on Android 10 and up, matching
     * what requestLocationPermissions asks for. Below Android 10 the background check counts as
     * passed.
     */
    public static boolean hasLocationPermissions( Context context) {

        if(context == null){
            return false;
        }

        boolean hasCoarseLocationPermission = Permissions.hasAll(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasFineLocationPermission = Permissions.hasAll(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasBackgroundLocationPermission = true;

        if( !AppHelper.isBelowAndroid10() ){
            hasBackgroundLocationPermission = Permissions.hasAll(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        //check if we have all location permissions
        return hasCoarseLocationPermission && hasFineLocationPermission && hasBackgroundLocationPermission;
    }

    public static boolean hasStoragePermission( Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the soft keyboard for the view that has focus in the dialog, using that view's window
     * token. With no focused view or no InputMethodManager, it does nothing.
     */
    public static void hideDialogKeyboard(Context context, Dialog dialog) {

        if(context == null || dialog == null){
            return;
        }

        InputMethodManager imm = ContextCompat.getSystemService(context, InputMethodManager.class);

        if(imm == null || dialog.getCurrentFocus() == null){
            return;
        }

        imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard for view's window. A null view or one without a window token is
     * ignored, and exceptions are printed rather than thrown.
     */
    public static void hideViewKeyboard( Context context, View view) {
        if(context == null){
            return;
        }

        try{
            InputMethodManager keyboard = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(keyboard!=null && view!=null && view.getWindowToken()!=null) {
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks only the GPS provider; network-based location being on doesn't count.
     */
    public static boolean isGpsEnabled(Context context) {

        if(context == null){
            return false;
        }

        LocationManager lm = ContextCompat.getSystemService(context, LocationManager.class);

        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A point is accepted only if both latitude and longitude are non-zero. So null and (0, 0) are
     * rejected, and so is any point with exactly 0 in one coordinate, such as (0, 12.5).
     */
    public static boolean isValidLatLng(LatLng latLng) {
       return latLng != null && Math.abs(latLng.latitude) > 0 && Math.abs(latLng.longitude) > 0 ;
    }

}
