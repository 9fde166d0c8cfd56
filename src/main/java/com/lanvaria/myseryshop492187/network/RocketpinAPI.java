/*
 * Wraps a Retrofit interface with one public method per server endpoint. Each method checks
 * connectivity, enqueues the call and turns the outcome into a RocketpinError plus a result for an
 * OnFinishThreadListener. Several methods also update state kept by the Rocketpin singleton,
 * SharedPreferencesManager or DataBaseManager, either before or after notifying. One shared OkHttp
 * interceptor adds identity headers to each request and inspects each response's X-Update-Level
 * and X-Server-Time headers. When those headers call for it, it posts to one of two main-thread
 * Handlers, which show an update dialog or a wrong-clock dialog.
 */
package com.lanvaria.myseryshop492187.network;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.database.DataBaseManager;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.errors.ErrorUtils;
import com.lanvaria.myseryshop492187.models.Ads;
import com.lanvaria.myseryshop492187.models.ApplicationFormRequest;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.Order;
import com.lanvaria.myseryshop492187.models.Ranking;
import com.lanvaria.myseryshop492187.models.ReportMission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.ShopperSchedule;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.models.TrackEvent;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.Wallet;
import com.lanvaria.myseryshop492187.models.pushmessage.PushMessage;
import com.lanvaria.myseryshop492187.models.request.AudioRecordsURL;
import com.lanvaria.myseryshop492187.models.request.CommunicationTokenRequest;
import com.lanvaria.myseryshop492187.models.request.CompletedMission;
import com.lanvaria.myseryshop492187.models.request.CreateOrderRequest;
import com.lanvaria.myseryshop492187.models.request.FaceVsDocTOC;
import com.lanvaria.myseryshop492187.models.request.FaceVsFaceTOC;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.models.request.ImageProfileRequest;
import com.lanvaria.myseryshop492187.models.request.PatchUserAccountDataRequest;
import com.lanvaria.myseryshop492187.models.request.PatchUserBasicDataRequest;
import com.lanvaria.myseryshop492187.models.request.PatchUserPersonalDataRequest;
import com.lanvaria.myseryshop492187.models.request.ReportMissionRequest;
import com.lanvaria.myseryshop492187.models.request.SMUCountersRequest;
import com.lanvaria.myseryshop492187.models.request.SMUFinishNotificationRequest;
import com.lanvaria.myseryshop492187.models.request.ShopperScheduleRequest;
import com.lanvaria.myseryshop492187.models.request.SignPDFTOC;
import com.lanvaria.myseryshop492187.models.request.UpdateGpsPermissionsRequest;
import com.lanvaria.myseryshop492187.models.request.UpdateHeadquarterRequest;
import com.lanvaria.myseryshop492187.models.request.UpdatePhoneNumberRequest;
import com.lanvaria.myseryshop492187.models.request.UpdateTermsRequest;
import com.lanvaria.myseryshop492187.models.responses.ShopperScheduleResponse;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wraps the Retrofit service for the API, and every public request follows one contract. When
 * sharedMethods reports offline, the listener is called synchronously on the caller's thread with
 * RocketpinError(Cons.ERROR_NO_INTERNET). Otherwise the call is enqueued and the listener runs later on the main
 * thread, Retrofit's default for Android callbacks. For any 2xx status it gets an empty
 * RocketpinError and the body. For other statuses it gets the error parsed by ErrorUtils and a
 * null result. It gets RocketpinError(Cons.ERROR_SERVICE) and null when no response arrived. Callers must handle
 * both the synchronous and the asynchronous path, and a null result on success for Void calls or
 * empty bodies.
 */
public class RocketpinAPI {

    /**
     * Overwritten in the constructor by the R.string.host resource before initClient runs, so only
     * the resource value ever reaches Retrofit as the base URL.
     */
    private String host = "http://api.example/";
    /**
     * Seconds used for both the read and the connect timeout of the client built by the
     * constructor; initClient can be called again later with another value.
     */
    private final int TIME_OUT = 60;

    /**
     * Retrofit proxy that every request method calls. It is replaced on each initClient, so calls
     * created afterwards use the newest client, while calls already enqueued finish on the client
     * they were created with.
     */
    private RetrofitAPI service;
    /**
     * Used for string resources, user lookup through Rocketpin, stored preferences, the database,
     * dialogs and starting activities; it is held for as long as this object lives.
     */
    private Context context;
    /**
     * Besides creating service, it serves two other uses: the interceptor compares each request's
     * host against its base URL, and ErrorUtils.parseError receives it to convert non-2xx error
     * bodies into a RocketpinError.
     */
    private Retrofit retrofit;
    /**
     * Supplies isOnline, the gate that every request method checks before building a call, and
     * getDeviceData, whose value is sent as the identifier header on each request.
     */
    private SharedMethods sharedMethods;
    /**
     * Builds the update dialog and the wrong-clock dialog; it is only used from the main-thread
     * Handlers, never directly from network callbacks.
     */
    private UIUtils uiUtils;
    /**
     * Bound to the main looper so the update dialog is built on the UI thread, even though
     * validateHeaders, which posts to it, runs on an OkHttp worker thread during the request.
     */
    private Handler mHandler;
    /**
     * Same arrangement as mHandler but for the wrong-clock dialog; kept as a separate Handler so
     * each kind of message reaches its own handleMessage without checking message codes.
     */
    private Handler dateHandler;

    /**
     * The order of steps matters: host is read before initClient because the base URL is taken
     * from it, and both Handlers exist before the client so the very first response can already
     * post to them. Building the client sends nothing to the server.
     */
    public RocketpinAPI(Context context) {
        this.context = context;
        sharedMethods = new SharedMethods(context);
        uiUtils = new UIUtils(context);
        this.host = this.context.getResources().getString(R.string.host);
        initUpdate();
        initValidateDate();
        initClient(TIME_OUT);
    }

    /**
     * The message's obj carries the X-Update-Level header value as a String, which handleMessage
     * casts back and hands to updateRequest; the what code is not checked.
     */
    private void initUpdate() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The cast relies on validateHeaders always putting the header string into obj;
                // any other object type would throw ClassCastException on the main thread.
                String type = (String) msg.obj;
                updateRequest(type);
            }
        };
    }

    /**
     * Only the arrival of a message matters here: its what and obj are ignored, and validateDate
     * always builds the same dialog text and button.
     */
    private void initValidateDate() {
        dateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                validateDate();
            }
        };
    }

    /**
     * Builds a fresh OkHttpClient whose read and connect timeouts are both the given number of
     * seconds, then a Gson converter, a new Retrofit and a new service, replacing the previous
     * ones. Example: initClient(120) makes a later call wait up to two minutes to connect and two
     * minutes between reads, while the write timeout stays at OkHttp's default.
     */
    public void initClient(int seconds) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(seconds, TimeUnit.SECONDS)
                .connectTimeout(seconds, TimeUnit.SECONDS);

        // The interceptor reads the retrofit field, which is assigned further down this method;
        // that works because interception only happens when a request executes, after initClient
        // has returned.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                // Every call made through service passes through here, so these headers are added
                // to all endpoints, including downloads and fire-and-forget events.
                Request original = chain.request();
                // The user is fetched from Rocketpin on every request rather than captured once,
                // so after the stored user changes, requests built later carry the new token and
                // email without rebuilding the client.
                User user = Rocketpin.getInstance().getUser(context);
                // An empty token or email is sent as an empty header value, so these header names
                // are present on every request to the API host. header() replaces any value of the
                // same name already set on the request.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("X-AdminUser-Token", user.getAuthenticationToken().length() > 0 ? user.getAuthenticationToken() : "")
                        .header("X-AdminUser-Email", user.getEmail().length() > 0 ? user.getEmail() : "")
                        .header("X-AdminUser-Identifier", sharedMethods.getDeviceData())
                        .header("X-Android-Version", "4.0.7")
                        .header("Accept", context.getString(R.string.accept_header))
                        .method(original.method(), original.body());
                // The credentials are only sent to the API host.
                if (!original.url().host().equalsIgnoreCase(retrofit.baseUrl().host())) {
                    // Only the host part is compared, ignoring case, so the API host reached on
                    // another scheme or port still gets the token and email, while the identifier,
                    // version and Accept headers stay on requests to any host.
                    requestBuilder.removeHeader("X-AdminUser-Token").removeHeader("X-AdminUser-Email");
                }

                // The original method and body are copied across explicitly, so POST, PATCH and
                // PUT payloads are forwarded unchanged alongside the rewritten headers.
                Request request = requestBuilder.build();
                // The request runs here on the OkHttp thread. The response headers are then
                // inspected before Retrofit converts the body, for every status, error statuses
                // included, and for responses from other hosts too.
                final okhttp3.Response response = chain.proceed(request);
                if (response != null) {
                    validateHeaders(response.headers());
                }
                // The response is returned untouched; header inspection never changes what the
                // Retrofit callback later receives.
                return response;
            }
        });

        OkHttpClient client = httpClient.build();
        // Dates in response bodies must match this pattern: a date, a literal T, then hours,
        // minutes and seconds, with no fraction or zone. A date in another shape makes conversion
        // throw, and Retrofit then delivers the call to onFailure, so the listener sees
        // Cons.ERROR_SERVICE.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Retrofit requires the base URL to end with a slash and throws IllegalArgumentException
        // while building if it doesn't, so the R.string.host resource must keep its trailing
        // slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(this.host)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        // Each endpoint's path, method and parameters come from the RetrofitAPI interface; this
        // class only decides how outcomes reach listeners and shared state.
        service = retrofit.create(RetrofitAPI.class);
    }

    /**
     * Runs on the OkHttp thread for each response, so it only posts messages and sets Rocketpin
     * flags; the dialogs themselves are built on the main thread. The two checks sit in separate
     * try blocks, so a missing server time never blocks the update check, but an exception in the
     * update check returns before the time check runs.
     */
    private void validateHeaders(Headers headers) {
        try {
            String xUpdateHeader = headers.get("X-Update-Level");
            // Any present value other than the exact string false posts the dialog, so OPTIONAL,
            // TRUE or an empty string all do. A missing header yields null and does nothing. Every
            // response carrying the header posts another message, one per response.
            if(xUpdateHeader != null && !xUpdateHeader.equals("false")){
                //UI
                Message message = mHandler.obtainMessage(1, xUpdateHeader);
                message.sendToTarget();
            }
        } catch (Exception e) {
            ErrorLog.getInstance().display("ValidateHeaders - Error al parsear headers",e);
            return;
        }

        try {
            // A missing header gives null here, and Long.parseLong then throws
            // NumberFormatException; the empty catch swallows it and leaves the force-update-date
            // flag as it was.
            String xServerTime = headers.get("X-Server-Time");
            long epochServerTime = Long.parseLong(xServerTime);
            // The header is treated as whole seconds since the epoch, so the client time is
            // divided by 1000 from milliseconds, dropping the fraction, before comparing.
            long epochClientTime = System.currentTimeMillis()/1000;
            // Device clock more than 10 minutes away from the server time
            if (epochClientTime > epochServerTime + 600 || epochClientTime < epochServerTime -600){
                //UI
                Message message = dateHandler.obtainMessage(1, "");
                message.sendToTarget();
                // The flag is set on the OkHttp thread right after posting, so it can already be
                // true before the dialog appears on the main thread.
                Rocketpin.getInstance().setForceUpdateDate(true);
            } else {
                // Cleared on any response whose server time is within the window, so one in-range
                // response after the clock is fixed lifts the flag.
                Rocketpin.getInstance().setForceUpdateDate(false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * The status string goes to service.getOrders unchanged. On success the listener gets the
     * List<Order> body, which Retrofit leaves null for a 204 or 205 response because it skips
     * conversion for those statuses.
     */
    public void getOrders(String status,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Order>> call = service.getOrders(status);
            call.enqueue(new Callback<List<Order>>() {
                @Override
                public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                    // response.raw().code() is the same status as response.code(). The bounds, 200
                    // inclusive and 300 exclusive, admit every 2xx status, for example 201 or 204,
                    // and send every other status to the error branch.
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        // The listener is notified before the status is logged, so a listener that
                        // throws stops the log entry for that response.
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getOrders - api/orders", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Order>> call, Throwable t) {
                    ErrorLog.getInstance().display("getOrders - api/orders", t);
                    // Reached for I/O errors, timeouts, cancellation and body conversion errors,
                    // none of which carry an HTTP status, so they all collapse into the same
                    // Cons.ERROR_SERVICE code.
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The status string is passed through unchanged to service.getMissionsAvaliableToExchange; on
     * success the listener receives the List<Mission> body as the result.
     */
    public void getMissionsAvailableToExchange(String status,final OnFinishThreadListener listener){
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call = service.getMissionsAvaliableToExchange(status);
            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("api/my/missions?state=approved", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("api/my/missions?state=approved", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The status string is passed through unchanged; on success the listener gets the
     * List<Mission> body, and no mission store in Rocketpin is updated.
     */
    public void getMissionsExchanging(String status,final OnFinishThreadListener listener){
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call = service.getMissionsExchanging(status);
            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("api/my/missions?show_in_process_missions=true", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("api/my/missions?show_in_process_missions=true", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Takes no arguments; on success the listener gets the List<Wallet> body, which is null for a
     * 204 or 205 response.
     */
    public void getWallets(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Wallet>> call = service.getWallets();
            call.enqueue(new Callback<List<Wallet>>() {
                @Override
                public void onResponse(Call<List<Wallet>> call, Response<List<Wallet>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getOrders - api/orders", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Wallet>> call, Throwable t) {
                    ErrorLog.getInstance().display("getOrders - api/orders", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The call is typed Void, so the result handed to the listener is always null, even on
     * success; callers can only tell success from the RocketpinError they receive.
     */
    public void proAgentPostulation(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.proAgentPostulation();
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("proAgentPostulation - api/agent_pro/postulations", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("proAgentPostulation - api/agent_pro/postulations", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Builds an Order with only its type set and wraps it in a CreateOrderRequest as the request
     * body; on success the listener gets the Order the server returns.
     */
    public void createOrder(String orderType,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Order order = new Order();
            order.setType(orderType);
            CreateOrderRequest createOrderRequest = new CreateOrderRequest(order);
            Call<Order> call = service.createOrder(createOrderRequest);
            call.enqueue(new Callback<Order>() {
                @Override
                public void onResponse(Call<Order> call, Response<Order> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("createOrders - api/orders", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Order> call, Throwable t) {
                    ErrorLog.getInstance().display("createOrders - api/orders", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The page size is fixed at 20, so pageNum 3 asks for the third block of 20. Unlike most
     * methods here, the listener gets the whole Retrofit Response rather than its body, letting
     * the caller read headers and status.
     */
    public void getMyMissions(int pageNum,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call = service.getMyMissions(pageNum,20);
            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getMyMissions - api/my/missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("getMyMissions - api/my/missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    public void getMyMissionsAvailables(int pageNum, Location location,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call;
            // A null location selects the endpoint without coordinates; otherwise latitude and
            // longitude are read from the Location and sent as they are.
            if (location == null) {
                call = service.getMyMissionsAvailables();
            } else {
                call = service.getMyMissionsAvailablesGeoLocacated(location.getLatitude(),location.getLongitude());
            }

            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        // As in getMyMissions, the listener gets the Response object itself, not
                        // the mission list.
                        listener.onFinish(new RocketpinError(), response);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getMyMissions - api/my/missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("getMyMissions - api/my/missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Uses the same fixed page size of 20 as getMyMissions and also hands the listener the whole
     * Response rather than its body.
     */
    public void getMyMissionsHistory(int pageNum, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call = service.getMyMissionsHistory(pageNum,20);
            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getMyMissions - api/my/missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("getMyMissions - api/my/missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Chooses coordinates in order: the given lat and lng, then the stored user's commune, and
     * finally none at all. When missions is true, missions from the campaigns are moved into
     * Rocketpin and stripped from the campaign objects before the listener receives them.
     */
    public void getCampains(boolean geo, final boolean missions, double lat, double lng,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Campain>> call;
            // Both values must be non-zero to be used, so lat 0 with lng 5 falls through to the
            // commune; geo and missions are forwarded to the service either way.
            if (lat != 0 && lng != 0) {
                call = service.getCampainsByAddress(geo, missions,lat,lng);
            } else {
                // The try covers any exception while reading the commune, for example a user with
                // no commune, and then falls back to the request without coordinates.
                try {
                    User user = Rocketpin.getInstance().getUser(context);
                    Commune commune = user.getCommune();
                    call = service.getCampainsByAddress(geo, missions,commune.getLat(),commune.getLng());
                } catch (Exception e) {
                    call = service.getCampains(geo, missions);
                }
            }

            call.enqueue(new Callback<List<Campain>>() {
                @Override
                public void onResponse(Call<List<Campain>> call, Response<List<Campain>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        // Gson builds a List field or body as an ArrayList by default, which this
                        // cast relies on; the campaigns list is modified below and then passed to
                        // the listener.
                        ArrayList<Campain> campains = (ArrayList) response.body();
                        // The flag is final so this callback can read it; it decides both what the
                        // server is asked for and whether the missions are moved out here.
                        if (missions) {
                            ArrayList<Mission> missionsFromCampains = new ArrayList<>();
                            for (int i = 0; i < campains.size(); i++) {
                                ArrayList<Mission> missionsFromCampain = campains.get(i).getMissions();
                                // Campaigns with an empty mission list are skipped and keep their
                                // list object; only campaigns that had missions get a new empty
                                // list.
                                if (missionsFromCampain.size() > 0) {
                                    for (int j = 0; j < missionsFromCampain.size(); j++) {
                                        missionsFromCampains.add(missionsFromCampain.get(j));
                                    }
                                    // Worked example: two campaigns holding 3 and 0 missions give
                                    // a flat list of 3; the first campaign's list is replaced by a
                                    // new empty one, and the second is left as it was.
                                    campains.get(i).setMissions(new ArrayList<Mission>());
                                }
                            }

                            // Runs before the listener, so a listener that reads missions from
                            // Rocketpin already finds these. They are added in campaign order,
                            // then mission order.
                            Rocketpin.getInstance().addMissions(context,missionsFromCampains);
                        }

                        listener.onFinish(new RocketpinError(), campains);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getCampain - api/campains/", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Campain>> call, Throwable t) {
                    ErrorLog.getInstance().display("getCampains - api/campains", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * campainId is declared final so the anonymous callbacks can use it in their log labels. On
     * success the campaign is refreshed in Rocketpin before the listener runs, so the listener
     * reads the updated copy there.
     */
    public void getCampain(final int campainId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Campain> call = service.getCampain(campainId);
            call.enqueue(new Callback<Campain>() {
                @Override
                public void onResponse(Call<Campain> call, Response<Campain> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        Campain campain = response.body();
                        Rocketpin.getInstance().refreshCampain(campain,context);
                        listener.onFinish(new RocketpinError(), campain);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getCampain - api/campains/" + Integer.toString(campainId), response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Campain> call, Throwable t) {
                    ErrorLog.getInstance().display("getCampain - api/campains/" + Integer.toString(campainId), t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    public void getMissionsByCampain(final int campainId, double lat, double lng, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            // Starts as null because the commune fallback below can leave it unset; the check
            // after the fallback turns that case into an immediate Cons.ERROR_SERVICE on the
            // caller's thread.
            Call<List<Mission>> call = null;
            // Both coordinates must be non-zero to be used. Otherwise the stored user's commune
            // supplies them, and unlike getCampains there is no request without coordinates.
            if (lat != 0 && lng != 0) {
                call = service.getMissionsByCampain(campainId, lat, lng);
            } else {
                try {
                    User user = Rocketpin.getInstance().getUser(context);
                    Commune commune = user.getCommune();
                    call = service.getMissionsByCampain(campainId, commune.getLat(), commune.getLng());
                } catch (Exception e) {

                }
            }

            // When call is null, nothing is sent and the listener gets RocketpinError(Cons.ERROR_SERVICE).
            if (call != null) {
                call.enqueue(new Callback<List<Mission>>() {
                    @Override
                    public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                        if (response.raw().code() >= 200 && response.raw().code() < 300) {
                            // The cast relies on Gson building the list as an ArrayList; the
                            // missions are handed on as they are, without being stored in
                            // Rocketpin.
                            ArrayList<Mission> missions = (ArrayList) response.body();
                            listener.onFinish(new RocketpinError(), missions);
                        } else {
                            RocketpinError error = ErrorUtils.parseError(response, retrofit);
                            listener.onFinish(error, null);
                            ErrorLog.getInstance().display("getMissionsByCampain - api/campains/" + Integer.toString(campainId) + "/missions", response.raw().code());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Mission>> call, Throwable t) {
                        ErrorLog.getInstance().display("getMissionsByCampain - api/campains/" + Integer.toString(campainId) + "/missions", t);
                        listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                    }
                });
            } else {
                listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
            }
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends lat and lng exactly as given, with no fallback for zero; on success the list goes only
     * to the listener and is not stored, unlike getMissions.
     */
    public void getMissionsByAddress(double lat, double lng, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call = service.getMissionsByAddress(lat, lng);
            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getMissions - api/missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("getMissions - api/missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Chooses coordinates in order: the given lat and lng, then Rocketpin's last location, then
     * the user's commune. If reading those throws, it requests page 1 of 60 without coordinates.
     * On success the mission list replaces Rocketpin's missions and the sync time is saved before
     * the listener runs.
     */
    public void getMissions(double lat, double lng, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call;

            // A zero in either coordinate counts as unknown, so lat 10 with lng 0 moves on to the
            // stored last location.
            if (lat != 0 && lng != 0) {
                call = service.getMissionsByAddress(lat,lng);
            } else {
                try {
                    // An exception from this getter or from the commune lookup below skips
                    // straight to the unfiltered request in the catch.
                    double latitude = Rocketpin.getInstance().getLastLocation(context).getLatitude();
                    double longitude = Rocketpin.getInstance().getLastLocation(context).getLongitude();
                    // The last location gets the same non-zero test as the arguments; a stored
                    // location of 0,0 falls through to the commune.
                    if (latitude != 0 && longitude != 0){
                        call = service.getMissionsByAddress(latitude,longitude);
                    } else {
                        User user = Rocketpin.getInstance().getUser(context);
                        Commune commune = user.getCommune();
                        call = service.getMissionsByAddress(commune.getLat(), commune.getLng());
                    }

                } catch (Exception e) {
                    // Page 1 with 60 per page is the only request here that sends no coordinates,
                    // and its result still replaces the stored missions on success.
                    call = service.getMissions(1, 60);
                }
            }

            // Captured just before enqueuing, so the time logged on success also includes time
            // spent waiting in the dispatcher queue, not only time on the network.
            final long epochInit = System.currentTimeMillis();
            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        long epochFinal = System.currentTimeMillis();
                        Log.e("getMissions time -> ", " " +(epochFinal - epochInit));
                        // setMissions runs before the listener, so a listener that reads Rocketpin
                        // sees this list, not the previous one.
                        Rocketpin.getInstance().setMissions(context,response.body());
                        // Records the moment of this successful sync under the key missionssync;
                        // the key is not written when the request fails.
                        new SharedPreferencesManager().saveLastEpochSync(context, "missionssync");
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getMissions - api/missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("getMissions - api/missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Fetches one page and, if the Total-Missions header shows more, requests the next page from
     * inside the callback, so the listener is called once per page until the count runs out or a
     * request fails. Any failure stops the chain and gives the listener a null list and -1.
     * perPage must be positive: 0 makes the page count divide by zero and throw
     * ArithmeticException in the callback.
     */
    public void getAllMissions(final int page, final int perPage, final OnFinishGetMissionsListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Mission>> call = service.getMissions(page, perPage);
            call.enqueue(new Callback<List<Mission>>() {
                @Override
                public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        List<Mission> missions = response.body();
                        // Stays -1 when the header is missing or not a number; parseInt of a null
                        // header throws, and the empty catch keeps the -1.
                        int totalMissions = -1;
                        try {
                            totalMissions = Integer.parseInt(response.headers().get("Total-Missions"));
                        } catch (Exception e) {

                        }
                        Log.e("totalMissions ", " " + totalMissions);
                        Log.e("getAllMissions page -> ", " " + page);
                        Log.e("missions count -> ", " " + missions.size());

                        // Integer division truncates. Worked example: total 45 and perPage 20
                        // gives 45 / 20 + 1 = 3 pages. Total 40 also gives 3, so a last, possibly
                        // empty, page 3 is still fetched. Total -1 gives -1 / 20 + 1 = 1, so only
                        // page 1 is read.
                        int numPages = (totalMissions / perPage) + 1;
                        int nextPage = page + 1;
                        // With 3 pages, page 1 and page 2 each request their successor, while page
                        // 3 computes next page 4 > 3 and ends the chain.
                        if (nextPage <= numPages) {
                            // The next page is enqueued before this page's listener call. Its
                            // callback also runs on the main thread, which this callback is
                            // holding, so the listener still receives the pages in order.
                            getAllMissions(page + 1, perPage, listener);
                        }
                        // The third argument is the parsed total, repeated on every page, so the
                        // caller can tell when it has collected all missions.
                        listener.onFinish(new RocketpinError(),missions,totalMissions);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null,-1);
                        ErrorLog.getInstance().display("getMissions - api/missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Mission>> call, Throwable t) {
                    ErrorLog.getInstance().display("getMissions - api/missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null,-1);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null,-1);
        }
    }

    /**
     * The id and the aggregateInformation flag go to service.getMission unchanged; the returned
     * Mission reaches only the listener and is not stored in Rocketpin.
     */
    public void getMission(String missionId,boolean aggregateInformation,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Mission> call = service.getMission(missionId,aggregateInformation);
            call.enqueue(new Callback<Mission>() {
                @Override
                public void onResponse(Call<Mission> call, Response<Mission> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getMission - api/missions/id", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Mission> call, Throwable t) {
                    ErrorLog.getInstance().display("getMission - api/missions/id", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Takes no arguments; on success the listener gets the List<String> body as returned, without
     * filtering or sorting.
     */
    public void getBankAccounTypes(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<String>> call = service.getBankAccounTypes();
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getBankAccounTypes - api/bank/accounTypes", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {
                    ErrorLog.getInstance().display("getBankAccounTypes - api/bank/accounTypes", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Takes no arguments; on success the listener gets the List<String> body as returned, and
     * nothing is cached locally.
     */
    public void getBankNames(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<String>> call = service.getBankNames();
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getBankNames - api/bank/names", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {
                    ErrorLog.getInstance().display("getBankNames - api/bank/names", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Takes no arguments; on success the listener gets the List<String> body as returned, and
     * nothing is cached locally.
     */
    public void getPhoneCompanyNames(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<String>> call = service.getPhoneCompanyNames();
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getPhoneCompanyNames - api/phone_company/names", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {
                    ErrorLog.getInstance().display("getPhoneCompanyNames - api/phone_company/names", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Takes no arguments; on success the listener gets the List<PushMessage> body, and the
     * messages are not stored here.
     */
    public void getNotifications(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<PushMessage>> call = service.getNotifications();
            call.enqueue(new Callback<List<PushMessage>>() {
                @Override
                public void onResponse(Call<List<PushMessage>> call, Response<List<PushMessage>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getNotifications - api/my/notifications", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<PushMessage>> call, Throwable t) {
                    ErrorLog.getInstance().display("getNotifications - api/my/notifications", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The token is wrapped in a CommunicationTokenRequest body. The returned User reaches only the
     * listener and, unlike getMe, is not saved into Rocketpin.
     */
    public void setCommunicationToken(String token, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.setCommunicationToken(new CommunicationTokenRequest(token));
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("setCommunicationToken - api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setCommunicationToken - api/me", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The new number is wrapped in an UpdatePhoneNumberRequest body. The returned User is not
     * stored here, and 422 gets no special case, unlike setPhoneNumber.
     */
    public void updatePhoneNumber(String newPhone, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.updatePhoneNumber(new UpdatePhoneNumberRequest(newPhone));
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("updatePhoneNumber - api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("updatePhoneNumber - api/me", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The flag is wrapped in an UpdateTermsRequest body. On success the listener runs first and
     * the returned user is stored afterwards, so a listener reading Rocketpin still sees the
     * previous terms state.
     */
    public void updateTerms(boolean isTermsAccepted, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.updateTerms(new UpdateTermsRequest(isTermsAccepted));
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Log.d("updateTerms...","updateTerms...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("updateTerms - api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("updateTerms - api/me", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The service is always called with true. On success the listener runs before the user is
     * stored, so code inside the listener that reads Rocketpin gets the previous user.
     */
    public void getMe(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.getMe(true);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Log.d("getMe...","getMe...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getMe - api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("getMe - api/me", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * A 422 is neither parsed nor logged. The listener gets RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY) together with
     * response.body(), which Retrofit leaves null for non-2xx statuses. On success the listener
     * runs before the user is stored, so code reading Rocketpin inside it still gets the previous
     * user.
     */
    public void setPhoneNumber(String phone, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.setPhoneNumber(phone);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Log.d("setPhoneNumber...","setPhoneNumber...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else if (response.raw().code() == 422) {
                        listener.onFinish(new RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("setPhoneNumber - api/me/request_confirmation_code?source=sms", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setPhoneNumber - api/me/request_confirmation_sms", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The user is stored first and the listener notified second, the reverse of setPhoneNumber. A
     * listener that reads Rocketpin sees the confirmed user. A 422 maps to RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY)
     * with a null body and no log entry.
     */
    public void setConfirmationCode(String code, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.setConfirmationCode(code);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        Rocketpin.getInstance().setUser(context,response.body());
                        listener.onFinish(new RocketpinError(), response.body());
                    } else if (response.raw().code() == 422) {
                        listener.onFinish(new RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("setConfirmationCode - shoppers/confirmation", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setConfirmationCode - shoppers/confirmation", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Same contract as setPhoneNumber: on a 422 the listener gets RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY) and a null
     * body, and on success the listener runs before the user is stored.
     */
    public void reactivationSMS(String phone, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.reactivationSMS(phone);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Log.d("reactivationSMS...","reactivationSMS...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else if (response.raw().code() == 422) {
                        listener.onFinish(new RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("reactivationSMS - api/me/request_reactivation_sms", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setPhoneNumber - api/me/request_sms_code", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Same contract as reactivationSMS: a 422 gives Cons.ERROR_UNPROCESSABLE_ENTITY and a null
     * body without parsing or logging, and on success the listener runs before the user is stored.
     */
    public void reactivationByCall(String phone, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.reactivationByCall(phone);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Log.d("reactivationByCall...","reactivationByCall...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else if (response.raw().code() == 422){
                        listener.onFinish(new RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("reactivationSMS - api/me/request_reactivation_sms", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setPhoneNumber - api/me/request_sms_code", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Same contract as setPhoneNumber: a 422 gives RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY) and a null body, and the
     * listener runs before the user is stored.
     */
    public void confirmationByCall(String phone, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.confirmationByCall(phone);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Log.d("confirmationByCall...","confirmationByCall...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else if (response.raw().code() == 422){
                        listener.onFinish(new RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("reactivationSMS - api/me/request_reactivation_sms", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setPhoneNumber - api/me/request_sms_code", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Stores the user before notifying, like setConfirmationCode. A 422 gives RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY)
     * with a null body.
     */
    public void validateReactivationSMS(String token, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.validateReactivationSMS(token);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        Log.d("validateReactivationSMS...","validateReactivationSMS...");
                        Rocketpin.getInstance().setUser(context,response.body());
                        listener.onFinish(new RocketpinError(), response.body());
                    } else if (response.raw().code() == 422) {
                        listener.onFinish(new RocketpinError(Cons.ERROR_UNPROCESSABLE_ENTITY), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("validateReactivationSMS - api/me/validate_reactivation_sms", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("validateReactivationSMS - api/me/validate_reactivation_sms", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Email and password go to service.login as given. On success the listener runs before the
     * returned user is stored, so the listener receives the user as its result but Rocketpin still
     * holds the previous one until it returns.
     */
    public void login(String email, String password, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.login(email,password);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Log.d("login...","login...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("login - /api/sessions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display(" error login - /api/sessions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Only the 2xx and 422 statuses hand the listener response.body(). Every other status is
     * parsed by ErrorUtils and logged with the mission id in its label.
     */
    public void leftMission(final String id, String alertId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Mission> call = service.leftMission(id, alertId);
            call.enqueue(new Callback<Mission>() {
                @Override
                public void onResponse(Call<Mission> call, Response<Mission> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else if (response.raw().code() == 422) {
                        // A 422 is reported with RocketpinError(Cons.NO_ERROR) rather than a
                        // parsed error, and since Retrofit leaves the body null for non-2xx
                        // statuses, the listener gets a null Mission together with that code.
                        listener.onFinish(new RocketpinError(Cons.NO_ERROR), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("leftMission - api/missions/" + id + "/reset", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Mission> call, Throwable t) {
                    ErrorLog.getInstance().display("leftMission - api/missions/" + id + "/reset", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The form list and the mission id are both taken from the ApplicationFormRequest. The call is
     * Void, so success gives a null result, and a failed send is not saved for later, unlike
     * sendBackGroundForm.
     */
    public void sendForm(final ApplicationFormRequest applicationFormRequest, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.sendForm(applicationFormRequest.getFormRequestArrayList(), applicationFormRequest.getMissionId());
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        // Here the status is logged before the error body is parsed and before the
                        // listener runs, so the log entry is written even if the listener throws.
                        ErrorLog.getInstance().display("sendForm - /api/missions/" + applicationFormRequest.getMissionId() + "/responses", response.raw().code());
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e("sendForm",t.getMessage(),t);
                    ErrorLog.getInstance().display("sendForm - /api/missions/" + applicationFormRequest.getMissionId() + "/responses", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends the AudioRecordsURL object as the body for the given mission. The call is Void, so
     * success gives a null result and nothing is saved locally on failure.
     */
    public void sendAudioURLs(final AudioRecordsURL audioRecordsURL, final String missionId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.sendAudioUrls(audioRecordsURL, missionId);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        ErrorLog.getInstance().display("sendAudioURLs- /api/missions/" + missionId + "/responses", response.raw().code());
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("sendAudioURLs - /api/missions/" + missionId + "/responses", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Has no listener. Every outcome other than a 2xx response stores the form locally through
     * saveForminDDBB: offline, a non-2xx status, or a failure with no response. When offline, the
     * write happens synchronously on the caller's thread; otherwise it happens in the callback on
     * the main thread.
     */
    public void sendBackGroundForm(final ArrayList<FormRequest> formRequestArrayList, final String missionId, final String barcode) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.sendForm(formRequestArrayList, missionId);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Success needs no handling, so only statuses outside 200..299 are acted on,
                    // and the form is saved before the status is logged.
                    if (response.raw().code() < 200 || response.raw().code() >= 300) {
                        saveForminDDBB(formRequestArrayList, barcode, missionId);
                        ErrorLog.getInstance().display("sendForm - /api/missions/" + missionId + "/responses", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("sendForm - /api/missions/" + missionId + "/responses", t);
                    // Network errors, timeouts and conversion failures all store the form just as
                    // a bad status does, so no send attempt is lost without a local copy.
                    saveForminDDBB(formRequestArrayList, barcode, missionId);
                }
            });
        } else {
            saveForminDDBB(formRequestArrayList, barcode, missionId);
        }
    }

    /**
     * Serializes the whole list to one JSON string with a plain Gson, not the one configured with
     * the date pattern, so any Date fields use Gson's default format. The string is stored with
     * the mission id and barcode.
     */
    private void saveForminDDBB(ArrayList<FormRequest> formRequestArrayList, String barcode, String missionId) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(formRequestArrayList);
        Log.e("Save Form DDBB -> ", jsonString);
        new DataBaseManager(context).InsertSMUForm(missionId, barcode, jsonString);
    }

    /**
     * Sends the campaign id and returns the Mission the server assigns; the mission is handed to
     * the listener only and not added to Rocketpin's missions.
     */
    public void takeMission(final int campainId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Mission> call = service.takeMission(campainId);
            call.enqueue(new Callback<Mission>() {
                @Override
                public void onResponse(Call<Mission> call, Response<Mission> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("takeMission - api/campains/" + Integer.toString(campainId) + "/missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Mission> call, Throwable t) {
                    ErrorLog.getInstance().display("takeMission - api/campains/" + Integer.toString(campainId) + "/missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The image string is wrapped in an ImageProfileRequest body. On success the listener runs
     * before the returned user is stored in Rocketpin.
     */
    public void setImageProfile(String image, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.setImageProfile(new ImageProfileRequest(image));
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("takeMission - api/me/rupload_profile_image", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("takeMission - api/me/rupload_profile_image", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Takes no arguments; on success the listener gets the List<Ranking> body, and nothing is
     * stored locally.
     */
    public void getRanking(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Ranking>> call = service.getRanking();
            call.enqueue(new Callback<List<Ranking>>() {
                @Override
                public void onResponse(Call<List<Ranking>> call, Response<List<Ranking>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getRanking - /api/ranking", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Ranking>> call, Throwable t) {
                    ErrorLog.getInstance().display(" error getRanking - /api/ranking", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Returns the same List<Ranking> type as getRanking but from service.getPodium; on success the
     * list goes only to the listener.
     */
    public void getPodium(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Ranking>> call = service.getPodium();
            call.enqueue(new Callback<List<Ranking>>() {
                @Override
                public void onResponse(Call<List<Ranking>> call, Response<List<Ranking>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getRanking - /api/ranking", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Ranking>> call, Throwable t) {
                    ErrorLog.getInstance().display(" error getRanking - /api/ranking", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * On success the countries are saved through SharedPreferencesManager before the listener
     * runs, so a listener reading saved preferences already sees them.
     */
    public void getCountries(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Country>> call = service.getCountries();
            call.enqueue(new Callback<List<Country>>() {
                @Override
                public void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        // The cast relies on Gson building lists as ArrayList, which saveCountries
                        // then receives as its argument.
                        ArrayList<Country> countries = (ArrayList) response.body();
                        new SharedPreferencesManager().saveCountries(context, countries);
                        listener.onFinish(new RocketpinError(), countries);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getCountries - /api/countries", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Country>> call, Throwable t) {
                    ErrorLog.getInstance().display(" error getCountries - /api/countries", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * countryId goes to service.getcommunes; the communes are handed to the listener but, unlike
     * countries, are not saved to preferences.
     */
    public void getCommunes(int countryId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Commune>> call = service.getcommunes(countryId);
            call.enqueue(new Callback<List<Commune>>() {
                @Override
                public void onResponse(Call<List<Commune>> call, Response<List<Commune>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        ArrayList<Commune> communes = (ArrayList) response.body();
                        listener.onFinish(new RocketpinError(), communes);
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getCommunes - /api/commune", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<Commune>> call, Throwable t) {
                    ErrorLog.getInstance().display(" error getCommunes - /api/commune", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * On success the ads are saved through SharedPreferencesManager.saveAdss before the listener
     * runs; on failure the previously saved ads stay as they were.
     */
    public void getAds(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<Ads>> call = service.getAds();
            call.enqueue(new Callback<List<Ads>>() {
                @Override
                public void onResponse(Call<List<Ads>> call, Response<List<Ads>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        ArrayList<Ads> ads = (ArrayList) response.body();
                        new SharedPreferencesManager().saveAdss(context, ads);
                        listener.onFinish(new RocketpinError(), ads);
                    } else {
                        ErrorLog.getInstance().display("getAds - /api/internal_ads", response.raw().code());
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                    }
                }

                @Override
                public void onFailure(Call<List<Ads>> call, Throwable t) {
                    ErrorLog.getInstance().display(" error getAds - /api/internal_ads", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * On success the returned user is merged and stored before the listener runs, so the listener
     * and Rocketpin both see the same object with the carried-over total payment.
     */
    public void setAccountSettings(PatchUserAccountDataRequest user, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.setAccountSettings(user);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        // Keep the locally known total payment on the refreshed user
                        User u = response.body();
                        // Reads the currently stored user from Rocketpin before overwriting it;
                        // response.body() returns this same object to the listener below, so the
                        // listener also sees the copied value.
                        u.setTotalPayment(Rocketpin.getInstance().getUser(context).getTotalPayment());
                        Log.d("setAccountSettings...", "setAccountSettings...");
                        Rocketpin.getInstance().setUser(context, u);
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("setAccountSettings - /api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setAccountSettings - /api/me", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The returned user is stored in Rocketpin before the listener is notified, with no fields
     * copied over from the stored user, unlike setAccountSettings.
     */
    public void setPersonalSettings(PatchUserPersonalDataRequest user, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.setPersonalSettings(user);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        Log.d("setPersonalSettings...","setPersonalSettings...");
                        Rocketpin.getInstance().setUser(context,response.body());
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("setAccountSettings - /api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setAccountSettings - /api/me", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Same ordering as setPersonalSettings: the returned user replaces the stored one first, then
     * the listener gets that user as its result.
     */
    public void setBasicSettings(PatchUserBasicDataRequest user, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.setBasicSettings(user);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        Log.d("setBasicSettings...","setBasicSettings...");
                        Rocketpin.getInstance().setUser(context,response.body());
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("setAccountSettings - /api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("setAccountSettings - /api/me", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends the request object as the body; the call is Void, so success gives a null result, and
     * the caller tells success only from the error.
     */
    public void SMUFinishNotification(SMUFinishNotificationRequest smuFinishNotificationRequest, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.SMUFinishNotification(smuFinishNotificationRequest);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("SMUFinishNotification - api/notification", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("SMUFinishNotification - api/notification", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }


    /**
     * Sends only the mission id; the call is Void, so a successful apply gives the listener a null
     * result.
     */
    public void applyMission(String missionId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.applyMission(missionId);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("applyMission - api/interested_missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("applyMission - api/interested_missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Has no listener. When offline it sends nothing and keeps nothing, and a failed request is
     * only logged, so the server is never told about that completion.
     */
    public void completedMission(String missionId) {
        if (sharedMethods.isOnline()) {
            // The body is a freshly built CompletedMission, so the mission id is the only value
            // supplied by the caller.
            Call<Void> call = service.completedMission(missionId,new CompletedMission());
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() < 200 || response.raw().code() >= 300) {
                        // The parsed error is discarded; the parse runs only for its side effects,
                        // and the status is then logged.
                        ErrorUtils.parseError(response, retrofit);
                        ErrorLog.getInstance().display("applyMission - /api/missions/{missionId} completedMission", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("applyMission - /api/missions/{missionId} completedMission", t);
                }
            });
        }
    }

    /**
     * Sends the mission id with the counters request body; the call is Void, so success gives a
     * null result.
     */
    public void SMUMissionCounters(String missionId, SMUCountersRequest smuCountersRequest, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.SMUMissionCounters(missionId,smuCountersRequest);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("SMUMissionCounters - /api/missions/{missionId} ", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("SMUMissionCounters - /api/missions/{missionId} ", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Both strings go to service.putMission unchanged, and stringMission also appears in the log
     * label; on success the listener gets the updated Mission.
     */
    public void putMission(final String id, final String stringMission, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Mission> call = service.putMission(id,stringMission);
            call.enqueue(new Callback<Mission>() {
                @Override
                public void onResponse(Call<Mission> call, Response<Mission> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("putMission - /api/missions/"+id+"/"+stringMission, response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Mission> call, Throwable t) {
                    ErrorLog.getInstance().display("putMission - /api/missions/"+id+"/"+stringMission, t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Only the mission id and the reason are taken from the request object and passed as separate
     * arguments; the listener gets the ReportMission the server returns.
     */
    public void reportMission(ReportMissionRequest reportMissionRequest, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<ReportMission> call = service.reportMission(reportMissionRequest.getMission_id(),reportMissionRequest.getReason());
            call.enqueue(new Callback<ReportMission>() {
                @Override
                public void onResponse(Call<ReportMission> call, Response<ReportMission> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("reportMission - /api/missions/", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<ReportMission> call, Throwable t) {
                    ErrorLog.getInstance().display("reportMission - /api/missions/", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends the headquarter id with the update request body; the call is Void, so success gives a
     * null result.
     */
    public void updateHeadquarter(int id,UpdateHeadquarterRequest updateHeadquarterRequest, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.updateHeadquarter(id,updateHeadquarterRequest);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("updateHeadquarter - /api/headquarters/", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("updateHeadquarter - /api/headquarters/", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Takes no arguments; on success the listener gets the TOC body, and nothing is stored
     * locally.
     */
    public void statusTOC(final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<TOC> call = service.statusTOC();
            call.enqueue(new Callback<TOC>() {
                @Override
                public void onResponse(Call<TOC> call, Response<TOC> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("applyMission - api/interested_missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<TOC> call, Throwable t) {
                    ErrorLog.getInstance().display("applyMission - api/interested_missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends the FaceVsDocTOC body for the given mission; on success the listener gets the
     * resulting TOC, and nothing is stored locally.
     */
    public void faceVsDocTOC(FaceVsDocTOC faceVsDocTOC,String missionId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<TOC> call = service.faceVsDocTOC(faceVsDocTOC,missionId);
            call.enqueue(new Callback<TOC>() {
                @Override
                public void onResponse(Call<TOC> call, Response<TOC> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("applyMission - api/third_party/toc/face_vs_doc ", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<TOC> call, Throwable t) {
                    ErrorLog.getInstance().display("applyMission - api/third_party/toc/face_vs_doc ", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends only the FaceVsFaceTOC body, with no mission id; on success the listener gets the
     * resulting TOC.
     */
    public void faceVsFaceTOC(FaceVsFaceTOC faceVsFaceTOC,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<TOC> call = service.faceVsFaceTOC(faceVsFaceTOC);
            call.enqueue(new Callback<TOC>() {
                @Override
                public void onResponse(Call<TOC> call, Response<TOC> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("applyMission - api/interested_missions", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<TOC> call, Throwable t) {
                    ErrorLog.getInstance().display("applyMission - api/interested_missions", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends the SignPDFTOC body for the given mission; on success the listener gets the resulting
     * TOC.
     */
    public void signPDFTOC(SignPDFTOC signPDFTOC,String missionId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<TOC> call = service.signPDFTOC(signPDFTOC,missionId);
            call.enqueue(new Callback<TOC>() {
                @Override
                public void onResponse(Call<TOC> call, Response<TOC> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("api/third_party/toc/sign_pdf", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<TOC> call, Throwable t) {
                    ErrorLog.getInstance().display("api/third_party/toc/sign_pdf", t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * On success the listener gets the raw OkHttp ResponseBody, which it must read and close
     * itself. Failures are logged with the HTTP status message or the exception message rather
     * than a fixed label.
     */
    public void downloadDocument(String id,String missionId, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<ResponseBody> call = service.downloadDocument(id,missionId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display(response.message(), response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ErrorLog.getInstance().display(t.getMessage(), t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Whatever host fileUrl points to, the response still passes through validateHeaders; if that
     * host differs from the API host, the interceptor drops the token and email headers. The
     * listener owns the returned ResponseBody and must close it.
     */
    public void downloadFile( String fileUrl, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<ResponseBody> call = service.downloadFileWithDynamicUrlSync(fileUrl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display(response.message(), response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ErrorLog.getInstance().display(t.getMessage(), t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }


    /**
     * The id is boxed, so passing a null Integer reaches service.getShopperSchedules as null; on
     * success the listener gets the List<ShopperSchedule> body.
     */
    public void getShopperSchedules(Integer id, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<List<ShopperSchedule>> call = service.getShopperSchedules(id);
            call.enqueue(new Callback<List<ShopperSchedule>>() {
                @Override
                public void onResponse(Call<List<ShopperSchedule>> call, Response<List<ShopperSchedule>> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("getShopperSchedules",response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<List<ShopperSchedule>> call, Throwable t) {
                    ErrorLog.getInstance().display("getShopperSchedules",t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Sends the request as the body; on success the listener gets the ShopperScheduleResponse,
     * which is not stored locally.
     */
    public void createShopperSchedule(ShopperScheduleRequest shopperScheduleRequest, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<ShopperScheduleResponse> call = service.createShopperSchedule(shopperScheduleRequest);
            call.enqueue(new Callback<ShopperScheduleResponse>() {
                @Override
                public void onResponse(Call<ShopperScheduleResponse> call, Response<ShopperScheduleResponse> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("createShopperSchedule",response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<ShopperScheduleResponse> call, Throwable t) {
                    ErrorLog.getInstance().display("createShopperSchedule",t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * The call is Void, so a successful removal gives the listener a null result, and no local
     * list is updated here.
     */
    public void removeShopperSchedule(Integer id, final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.removeShopperSchedule(id);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        listener.onFinish(new RocketpinError(), response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        listener.onFinish(error, null);
                        ErrorLog.getInstance().display("createShopperSchedule",response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("createShopperSchedule",t);
                    listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                }
            });
        } else {
            listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
        }
    }

    /**
     * Runs on the main thread from mHandler, once for every response that carries X-Update-Level.
     * It builds a dialog whose positive button opens the store URL. For optional updates it adds a
     * cancel button; every other value also turns on Rocketpin's force-update flag.
     */
    private void updateRequest(String type) {
        DialogConfig dialogConfig = new DialogConfig(context);
        dialogConfig.setTitle("Actualización");
        dialogConfig.setMessage("Nueva versión de Rocketpin disponible");
        dialogConfig.setPositiveButton(true);
        dialogConfig.setTextPositiveButton("Actualizar");
        // Compared after upper-casing, so optional and Optional match too; any other value, for
        // example TRUE, counts as a required update.
        if (type.toUpperCase().equals("OPTIONAL")){
            dialogConfig.setNegativeButton(true);
            dialogConfig.setTextNegativeButton("Cancelar");
        } else {
            // Set as soon as the update is known to be required, before the dialog is even built,
            // so the flag holds even if creating the dialog throws below.
            Rocketpin.getInstance().setForceUpdate(true);
        }

        // Any exception while building or showing the dialog is swallowed, so a bad dialog setup
        // never reaches the Handler's looper, and no dialog is shown.
        try {
            uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                @Override
                public void onPositiveButtonPressed() {
                    // Opens the store URL from R.string.store_url with ACTION_VIEW, leaving it to
                    // the system to pick the app that handles the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(context.getResources().getString(R.string.store_url)));
                    context.startActivity(intent);
                }

                @Override
                public void onNegativeButtonPressed() {

                }

                @Override
                public void onNeutralButtonPressed() {

                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the main thread from dateHandler whenever a response shows the device clock outside
     * the ten-minute window. Its single button opens the system date settings, and any exception
     * while building the dialog is swallowed.
     */
    private void validateDate() {
        DialogConfig dialogConfig = new DialogConfig(context);
        dialogConfig.setTitle("Horario Incorrecto");
        dialogConfig.setMessage("La fecha u hora del teléfono es incorrecta. Ajusta el reloj y reinicia la App de Rocketpin.");
        dialogConfig.setPositiveButton(true);
        dialogConfig.setTextPositiveButton("Ajustar");
        try {
            uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                @Override
                public void onPositiveButtonPressed() {
                    // ACTION_DATE_SETTINGS takes no extras; the user adjusts the clock there, and
                    // the next in-range response clears Rocketpin's force-update-date flag.
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    context.startActivity(intent);
                }

                @Override
                public void onNegativeButtonPressed() {

                }

                @Override
                public void onNeutralButtonPressed() {

                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * The only request method whose listener may be null; every notification is guarded. On
     * success the listener runs before the returned user is stored in Rocketpin.
     */
    public void updateGpsPermissions(UpdateGpsPermissionsRequest updateGpsPermissionsRequest,final OnFinishThreadListener listener) {
        if (sharedMethods.isOnline()) {
            Call<User> call = service.updateGpsPermissions(updateGpsPermissionsRequest);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.raw().code() >= 200 && response.raw().code() < 300) {
                        // With a null listener the user is still stored, so the one-argument
                        // overload updates Rocketpin without telling anyone.
                        if (listener != null){
                            listener.onFinish(new RocketpinError(), response.body());
                        }
                        Log.d("updateGpsPermissions...","updateGpsPermissions...");
                        Rocketpin.getInstance().setUser(context,response.body());
                    } else {
                        RocketpinError error = ErrorUtils.parseError(response, retrofit);
                        if (listener != null){
                            listener.onFinish(error, null);
                        }
                        ErrorLog.getInstance().display("updateTerms - api/me", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    ErrorLog.getInstance().display("updateGpsPermissions - api/me", t);
                    if (listener != null){
                        listener.onFinish(new RocketpinError(Cons.ERROR_SERVICE), null);
                    }
                }
            });
        } else {
            if (listener != null){
                listener.onFinish(new RocketpinError(Cons.ERROR_NO_INTERNET), null);
            }
        }
    }

    /**
     * Fire-and-forget form: delegates with a null listener, so failures are only logged and
     * offline calls do nothing.
     */
    public void updateGpsPermissions(UpdateGpsPermissionsRequest updateGpsPermissionsRequest){
        updateGpsPermissions(updateGpsPermissionsRequest,null);
    }

    /**
     * Has no listener. When offline the event is dropped, not queued, and a failed send is only
     * logged, so there is no retry.
     */
    public void trackEvent(TrackEvent trackEvent) {
        if (sharedMethods.isOnline()) {
            Call<Void> call = service.trackEvent(trackEvent);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.raw().code() < 200 || response.raw().code() >= 300) {
                        ErrorLog.getInstance().display("trackEvent - api/my/events", response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ErrorLog.getInstance().display("trackEvent - api/my/events", t);
                }
            });
        }
    }
}
