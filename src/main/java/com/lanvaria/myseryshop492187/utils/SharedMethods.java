/*
 * Gathers helpers used across the app around the one context it holds: an HttpURLConnection
 * client, connectivity checks, bitmap drawing, decoding and saving, Spanish number and time text,
 * device details and Crashlytics calls. GETFromUrl, POSTFromUrl, PUTFromUrl and DELETEFromUrl all
 * run through request. It adds the session headers, form-encodes parameters with encodeParams and
 * reads the body with readStream into a Response. The user is read from Rocketpin on each call, so
 * the headers follow whichever user is stored at that moment. getInstance shares one copy built on
 * the application context, while screens may also build their own around an activity.
 */
package com.lanvaria.myseryshop492187.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanvaria.myseryshop492187.BuildConfig;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.User;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by screens, services and the AsyncTask threads: HTTP verbs, connectivity,
 * drawing, formatting, images, device data and the Crashlytics hooks.
 */
public class SharedMethods {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled request can wait
     * up to a minute in each phase.
     */
    private static final int TIME_OUT = 60000;
    /**
     * Same extension as ImageUtils, so files saved here can be found through it.
     */
    private static final String IMAGE_EXTENSION = ".jpg";

    /**
     * Shared copy for getInstance; it is replaced whenever a different application context is
     * passed.
     */
    private static SharedMethods instance;

    private Context context;

    /**
     * Keeps the context as given, unlike getInstance, so an activity passed here stays referenced
     * for as long as this object lives.
     */
    public SharedMethods(Context context) {
        this.context = context;
    }

    /**
     * Kept on the application context, so the threads can hold it past their activity.
     */
    public static SharedMethods getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing against the current application context means a new object is made only on the
        // first call or when that context changes; every other call returns the same one.
        if (instance == null || instance.context != appContext) {
            instance = new SharedMethods(appContext);
        }
        return instance;
    }

    //region HTTP

    public Response GETFromUrl(String url, ArrayList<NameValuePair> params) throws Exception {
        String query = encodeParams(params);
        // With no parameters the URL is sent as it is. Otherwise the query is joined with & when
        // the URL already has one, so x?a=1 with b="c d" becomes x?a=1&b=c+d.
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", url, null, null);
    }

    /**
     * headers holds BasicHeader or NameValuePair items, depending on the caller.
     */
    public Response POSTFromUrl(String url, List<? extends NameValuePair> params, List<?> headers) throws Exception {
        // With null params encodeParams still returns a non-null string, so the request opens an
        // output stream and sends the form Content-Type even with nothing to send.
        return request("POST", url, encodeParams(params), headers);
    }

    public Response PUTFromUrl(String url, ArrayList<? extends NameValuePair> params) throws Exception {
        return request("PUT", url, encodeParams(params), null);
    }

    public Response DELETEFromUrl(String url) throws Exception {
        return request("DELETE", url, null, null);
    }

    /**
     * Sends the same session headers as the RocketpinAPI interceptor, then the caller's own. The
     * body is form encoded. Any status is returned with its body; only transport failures throw.
     */
    private Response request(String method, String url, String body, List<?> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);

        User user = Rocketpin.getInstance().getUser(context);
        // These defaults are set first so that a caller header of the same name, set later with
        // setRequestProperty, replaces them.
        connection.setRequestProperty("X-AdminUser-Token", user.getAuthenticationToken());
        connection.setRequestProperty("X-AdminUser-Email", user.getEmail());
        connection.setRequestProperty("X-AdminUser-Identifier", getDeviceData());
        connection.setRequestProperty("X-Android-Version", "4.0.7");
        connection.setRequestProperty("Accept", context.getString(R.string.accept_header));

        if (headers != null) {
            for (Object header : headers) {
                if (header instanceof Header) {
                    connection.setRequestProperty(((Header) header).getName(), ((Header) header).getValue());
                } else if (header instanceof NameValuePair) {
                    connection.setRequestProperty(((NameValuePair) header).getName(), ((NameValuePair) header).getValue());
                }
            }
        }

        try {
            // Properties must be set before getOutputStream or getResponseCode opens the
            // connection. That is why the headers come first, and why the Content-Type set here
            // overrides any caller value of that name.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body.getBytes("UTF-8"));
                outputStream.close();
            }

            Response response = new Response();
            int status = connection.getResponseCode();
            // Statuses of 400 and above keep their body through getErrorStream, which can be null
            // when the server sent none; the response string then gets no text.
            InputStream inputStream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.setStatusCode(status);
            response.setResponseString(inputStream != null ? readStream(inputStream) : "");
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private String encodeParams(List<? extends NameValuePair> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Names and values are URL-encoded as UTF-8, and a null value is sent with nothing
                // after the equals sign, so (k, "a b") and (z, null) give k=a+b&z=.
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", "UTF-8"));
            }
        }
        return builder.toString();
    }

    private String readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // All bytes are collected before decoding as UTF-8, so a multibyte character split across
        // two 4096-byte reads still decodes intact.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        // The stream is closed here, so callers hand it over and must not read it again.
        inputStream.close();
        return outputStream.toString("UTF-8");
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A 2G mobile link counts as a low connection and is reported on the given view.
     */
    public void validateLowConnection(View view) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected() || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return;
        }
        // Only these older mobile subtypes trigger the snackbar; 3G, LTE and unknown subtypes show
        // nothing.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                displaySnackbar("Tu conexión a internet es lenta, la información puede tardar en enviarse", view);
                break;
        }
    }

    //endregion

    //region Screen

    /**
     * Draws the drawable under the given style, so its theme colours resolve from that style, into
     * a bitmap of width x height pixels.
     */
    public Bitmap getCustomVectorDrawable(int drawableRes, int width, int height, int styleRes) {
        // The wrapper applies styleRes on top of the context's theme, so colour attributes the
        // vector refers to resolve from that style; OwnRendring uses this for its 40x40 pins.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, styleRes);
        Drawable drawable = AppCompatResources.getDrawable(wrapper, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds fill the whole bitmap, so the drawable is scaled to exactly width by height
        // whatever its intrinsic size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public int getStatusBarHeight() {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0 pixels.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height of the navigation bar: the real display height minus the usable one.
     */
    public int getSoftbuttonsbarHeight() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        // getRealMetrics overwrites the same object, so the usable height must be copied out
        // first; with 2340 real and 2200 usable pixels the result is 140.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Gives a ListView inside a scroll view the full height of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Before layout the width is 0, so rows are measured without a width limit; after layout
        // they are held to the list's width so wrapped text gets its real height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh without a recycled view, so every row is measured at the
            // cost of one inflation per item.
            View item = listAdapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 50 pixels with 2-pixel dividers give 150 +
        // 2 × 2 = 154, and an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public void hideVirtualKeyBoard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void displaySnackbar(String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    //endregion

    //region Formatting

    /**
     * Thousands separated by dots, decimals only when present: 1500 gives "1.500".
     */
    public String displayNumberFormat(float number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // The pattern allows at most two decimals with half-even rounding and drops trailing
        // zeros: 1234.567 gives "1.234,57", 2.5 gives "2,5" and 0 gives "0".
        return new DecimalFormat("#,##0.##", symbols).format(number);
    }

    public String displayMoneyFormat(float amount) {
        return "$" + displayNumberFormat(amount);
    }

    public String displayTimeAgo(long millis) {
        // Integer division truncates each unit: a time 7500 seconds ago gives 125 minutes, then 2
        // hours, so "hace 2 horas". Times in the future give negative seconds and fall into the
        // first branch.
        long seconds = (System.currentTimeMillis() - millis) / 1000;
        if (seconds < 60) {
            return "hace un momento";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes == 1 ? "hace 1 minuto" : "hace " + minutes + " minutos";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours == 1 ? "hace 1 hora" : "hace " + hours + " horas";
        }
        long days = hours / 24;
        return days == 1 ? "hace 1 día" : "hace " + days + " días";
    }

    /**
     * 5400 gives "1 hora 30 minutos", 1800 gives "30 minutos".
     */
    public String getCounterString(int seconds) {
        // Seconds left over under a minute are dropped, so 59 gives "0 minutos" and 3660 gives "1
        // hora 1 minuto".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        String text = "";
        if (hours > 0) {
            text = hours + (hours == 1 ? " hora" : " horas");
        }
        // Minutes are shown when nonzero or when there are no hours, so 0 gives "0 minutos" while
        // 3600 gives only "1 hora".
        if (minutes > 0 || hours == 0) {
            text = (text.length() > 0 ? text + " " : "") + minutes + (minutes == 1 ? " minuto" : " minutos");
        }
        return text;
    }

    /**
     * Current Unix time in seconds.
     */
    public String getEpochString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public boolean isJSONObject(String value) throws Exception {
        // nextValue parses only the first value: an array, a number or a quoted string returns
        // false, and text that isn't JSON throws a JSONException.
        return new JSONTokener(value).nextValue() instanceof JSONObject;
    }

    //endregion

    //region Images

    /**
     * Decodes the image downsampled by a power of two. resize asks for a small image (thumbnails,
     * profile pictures, selfies); otherwise it is kept large enough to read.
     */
    public Bitmap decodeUri(Context context, Uri uri, boolean resize) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        // This first pass reads only the dimensions and uses up the stream, so the second decode
        // opens the URI again.
        BitmapFactory.decodeStream(inputStream, null, bounds);
        inputStream.close();

        int requiredSize = resize ? 600 : 1600;
        int scale = 1;
        // Scale doubles while both halved sides stay at or above the target. A 4000x3000 photo
        // with resize gives scale 4 and 1000x750. Without resize the scale stays 1, since 1500 is
        // under 1600.
        while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize) {
            scale *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        return bitmap;
    }

    public Bitmap rotateImage(String path, int degrees) throws Exception {
        Bitmap source = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap applies the rotation with filtering on; 90 or 270 degrees swap width and
        // height in the result.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public String saveBitmapInExternalStorage(Activity activity, Bitmap bitmap, String name) {
        // Always appends the extension, so a name already ending in .jpg becomes name.jpg.jpg.
        return saveBitmapInExternalStorage(activity, bitmap, name, true);
    }

    /**
     * Writes a JPEG into the external files dir + R.string.image_url and returns the file name
     * written. With addExtension false a name that already ends in the extension is used as given,
     * so saving under a name this method returned overwrites that file. Returns "" when the file
     * can't be written.
     */
    public String saveBitmapInExternalStorage(Activity activity, Bitmap bitmap, String name, boolean addExtension) {
        // With addExtension false, "a" becomes "a.jpg" and "a.jpg" stays "a.jpg"; with it true,
        // both get .jpg added.
        String fileName = addExtension || !name.endsWith(IMAGE_EXTENSION) ? name + IMAGE_EXTENSION : name;
        try {
            File folder = new File(activity.getExternalFilesDir(null).getAbsolutePath()
                    + activity.getResources().getString(R.string.image_url));
            // mkdirs does nothing when the folder already exists, so every save can call it.
            folder.mkdirs();
            FileOutputStream outputStream = new FileOutputStream(new File(folder, fileName));
            // Quality 90 of 100; JPEG carries no alpha, so transparent pixels are not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
        } catch (Exception e) {
            // Any failure, including a missing external files dir, is logged and reported to the
            // caller only through the empty return.
            Log.e("saveBitmap", e.getMessage(), e);
            return "";
        }
        return fileName;
    }

    public byte[] byteImage(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        return outputStream.toByteArray();
    }

    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) throws Exception {
        // NO_WRAP keeps the Base64 of byteImage's JPEG on one line with no newline characters.
        return Base64.encodeToString(byteImage(bitmap), Base64.NO_WRAP);
    }

    //endregion

    //region Device

    /**
     * First address line of the position, or "" when the Geocoder has none.
     */
    public String getAddressByPosition(LatLng latLng, Context context) {
        try {
            // Asks for at most one result; Geocoder errors, such as an unreachable service, are
            // logged and give the same result as no match.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Log.e("getAddressByPosition", e.getMessage(), e);
        }
        return "";
    }

    public String getDeviceData() {
        // Reads as "<manufacturer> <model> - Android <release> - v<versionName>"; request sends it
        // as the identifier header and setCrashlyticsInfo as the device key.
        return Build.MANUFACTURER + " " + Build.MODEL + " - Android " + Build.VERSION.RELEASE
                + " - v" + BuildConfig.VERSION_NAME;
    }

    /**
     * Since Android 10 only privileged apps may read it; "" is returned then.
     */
    public String getDeviceImei() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            // A null from TelephonyManager and a SecurityException without READ_PHONE_STATE both
            // end in the same result.
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Logs the signing key hash that the Facebook app settings ask for.
     */
    public void printKeyHash() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1; one hash is logged per signing signature, and
                // Base64.DEFAULT appends a trailing newline.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            Log.e("KeyHash", "No se pudo obtener el key hash", e);
        }
    }

    /**
     * True when an activity of that simple class name is in one of the app's tasks.
     */
    public boolean isRunning(String activityName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android getRunningTasks is limited to the caller's own tasks, which is enough
        // for this app-local check.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // Matching on "." plus the name avoids partial hits: "Main" matches com.x.Main but
                // not com.x.HomeMain. Both the root and the top activity of each task are checked.
                if ((task.baseActivity != null && task.baseActivity.getClassName().endsWith("." + activityName))
                        || (task.topActivity != null && task.topActivity.getClassName().endsWith("." + activityName))) {
                    return true;
                }
            }
        }
        return false;
    }

    //endregion

    //region Crashlytics

    public void trackFabricEvent(String event) {
        // Crashlytics keeps these log lines and sends them with the next crash or non-fatal
        // report.
        FirebaseCrashlytics.getInstance().log(event);
    }

    public void setCrashlyticsInfo() {
        User user = Rocketpin.getInstance().getUser(context);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The numeric user id becomes the Crashlytics user id as text, and the email and
        // getDeviceData go in as custom keys on later reports.
        crashlytics.setUserId(Integer.toString(user.getId()));
        crashlytics.setCustomKey("email", user.getEmail());
        crashlytics.setCustomKey("device", getDeviceData());
    }

    //endregion
}
