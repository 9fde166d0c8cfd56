/*
 * Runs the checkout step of an SMU mission: it lists the categories whose audited count is still
 * below the required quantity, lets the user attach a camera photo to each, and then sends
 * counters and images before closing the mission. Pending categories are rebuilt from the saved
 * category sample and the audited shirttails held by Rocketpin. A chosen photo passes through
 * onActivityResult, uploadImage to S3, saveUrlImage and sendCurrentCategoriesApi. The finish
 * button first sends counters, the category form and a finish notification, then stores a finish
 * epoch and starts a five minute countdown and alarm. After that epoch, closeMission reports the
 * location and the mission data is cleared.
 */
package com.lanvaria.myseryshop492187.activities.applicationform.smu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.CheckoutSMUListAdapter;
import com.lanvaria.myseryshop492187.fragments.dialogs.ImageSelectorDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.models.ApplicationFormRequest;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.models.SMUCounterMetadata;
import com.lanvaria.myseryshop492187.models.SMUFinish;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponetCustomAttributes;
import com.lanvaria.myseryshop492187.models.request.FaldonNotFound;
import com.lanvaria.myseryshop492187.models.request.FaldonRepeatedRequest;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.models.request.SMUCategoryImages;
import com.lanvaria.myseryshop492187.models.request.SMUCategoryRequest;
import com.lanvaria.myseryshop492187.models.request.SMUCountersRequest;
import com.lanvaria.myseryshop492187.models.request.SMUFinishNotificationRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.PutMissionThread;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.AmazonS3Utils;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.Notificationmassage;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Permite controlar el estado de un inventario aleatorio SMU, imagenes de categoria, actualizar inventario y finalizar una misión.
 */


public class CheckoutSMUActivity extends AppCompatActivity implements LocationListener {

    /**
     * Same object as this, kept so anonymous listeners and dialogs can use the activity as their
     * context.
     */
    private Activity activity;
    private UIUtils uiUtils;
    private SharedMethods sharedMethods;

    //UI
    private ListView listViewCategories;
    //adapter
    private CheckoutSMUListAdapter adapter;
    //data
    private List<SMUCategory> categories;
    /**
     * Full saved category list for the mission with recomputed actual quantities; categories holds
     * references to some of these same objects, so an image URL set through categories is also on
     * the entry here that onPause saves.
     */
    private List<SMUCategory> muestra;
    /**
     * Stays null when the intent has no extras at all; it is "0" only when extras exist without a
     * missionId key.
     */
    private String missionId;
    private LocationManager locationManager;
    /**
     * Last fix delivered by either provider; closeMission does nothing but warn while it is null.
     */
    private android.location.Location bestLocation = null;
    /**
     * Category of the last tapped row; saveUrlImage attaches the uploaded image to the pending
     * category with this name.
     */
    private String currentCategory = "";
    private Button buttonFinish;

    //marshmallow
    private MarshMallowPermission marshMallowPermission;

    /**
     * True while the upload retry dialog is open, so repeated failure callbacks for one upload
     * open only one dialog.
     */
    private boolean dialogDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_smu);
        //environment
        activity = CheckoutSMUActivity.this;
        marshMallowPermission  = new MarshMallowPermission(activity);
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        categories = new ArrayList<>();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Order matters: getData sets missionId before the list and the finish check read it, and
        // initUI must find listViewCategories and buttonFinish before setListAdapter and
        // validateCounterToFinish use them.
        setActionBar();
        getData();
        initUI();
        setListAdapter();
        validateCounterToFinish();

    }

    private void initUI(){
        listViewCategories = findViewById(R.id.listViewCategories);
        buttonFinish = findViewById(R.id.buttonFinish);

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The saved finish record marks the mission whose counters and forms were already
               // sent; getMissionId must return a non-null value for the equals call.
               SMUFinish dateFinish = new SharedPreferencesManager().getEpochSMUFinish(activity);
                if(dateFinish.getMissionId().equals(missionId)){
                    // The stored epoch is compared with whole seconds since 1970, so it must be
                    // kept in seconds; before it passes, a tap in this phase does nothing.
                    if ((System.currentTimeMillis()/1000) > dateFinish.getEpoch()) {
                        closeMission();
                    }

                }else{
                    // First phase: counters go out only when no pending category lacks a photo;
                    // with three pending rows of which one has an empty image URL, the user is
                    // told that one category needs photos.
                    int categoryCounter = getCategoryCounter();
                    if(categoryCounter == 0){
                        sendCounters();
                    }else{
                        notifyNeedImages(categoryCounter);
                    }
                }
            }
        });
    }


    /**
     * Restores the finish phase when the screen opens: a past epoch closes the mission at once,
     * otherwise the countdown resumes with the remaining seconds, e.g. epoch 1000 and now 880
     * gives a 120 second countdown.
     */
    private void validateCounterToFinish() {
        SMUFinish dateFinish = new SharedPreferencesManager().getEpochSMUFinish(activity);
        if(dateFinish.getMissionId().equals(missionId)){
            long actual = System.currentTimeMillis()/1000;
            if(actual > dateFinish.getEpoch()){
                closeMission();
            }else{
                startCountDown( dateFinish.getEpoch() - actual);
            }
        }
    }


    /**
     * Disables the finish button for the given seconds, rewrites its label once a second and
     * re-enables it as "Finalizar" in onFinish.
     */
    private void startCountDown(long seconds) {
        buttonFinish.setEnabled(false);
        final long tiempo = 1000; // Intervalo para modificar el contador

        new CountDownTimer(seconds*1000, tiempo) {
            public void onTick(long millisUntilFinished) {
                // Labels by remaining whole seconds: 45 shows "00:45", 7 shows "00:07" because
                // single digits get a zero pad, and 60 or more shows minutes and remainder, so 75
                // gives 1 minutos y 15 segundos and 60 gives 1 minutos y 0 segundos.
                int ltiempoRestante = (int) (millisUntilFinished / 1000);
                if (ltiempoRestante >= 10 && ltiempoRestante < 60) {

                    buttonFinish.setText("Finaliza en  00:" + Integer.toString(ltiempoRestante) + " segundos");
                }

                else if(ltiempoRestante < 10){
                    buttonFinish.setText("Finaliza en  00:0" + Integer.toString(ltiempoRestante) + " segundos");

                }
                else {
                    int ltiempoMinutos=ltiempoRestante / 60;


                    buttonFinish.setText("Finaliza en  " + ltiempoMinutos  + " minutos y "+Integer.toString(ltiempoRestante - ltiempoMinutos * 60)+ " segundos");
                }
            }

            public void onFinish() {
                buttonFinish.setEnabled(true);
                buttonFinish.setText("Finalizar");
            }
        }.start();
    }


    //Config activity
    public void setActionBar() {
        // Needs a theme that provides a support action bar, since every call here dereferences it.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().setTitle("Checkout SMU");
        getSupportActionBar().setSubtitle(null);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow goes through onBackPressed, so it also resets
            // dialogDisplayed.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Counts pending categories whose image URL is the empty string; getImageUrl must return a
     * non-null value here, since equals is called on it.
     */
    private int getCategoryCounter(){
        int counter = 0;
        for (int i = 0; i <  categories.size(); i++) {
            if(categories.get(i).getImageUrl().equals("")){
                counter++;
            }
        }
        return counter;
    }

    private void getData(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            missionId = extras.getString("missionId","0");
        }

    }

    /**
     * Consulta el status local de categorias sincronizando las posibles actualizaciones de categorías con la muestra actual.
     *
     */
    private List<SMUCategory> getValidateCategoryQty(){
        // Rebuilds the pending list: every saved category starts from zero, each audited shirttail
        // adds one to its category, and only categories below their necessary quantity remain; one
        // needing 3 with 2 audited shirttails stays, with 3 it is dropped.
        muestra =  new SharedPreferencesManager().getSavedSMUCategories(activity,missionId);
        for (int i = 0; i < muestra.size(); i++) {
            // Resetting first makes the counts come only from the current audited list instead of
            // adding onto quantities already saved.
            muestra.get(i).setActualQty(0);
        }
        //actualizar cantidades de muestra
        ArrayList<Shirttail> gondolas = Rocketpin.getInstance().getFaldonAuditeds(activity,missionId);
        for (int i = 0; i < gondolas.size() ; i++) {
            //actualizar cantidades de categorias
            incrementCategory(muestra,gondolas.get(i).getCategory());
        }

        //consultar categoria vs actual
        categories = new ArrayList<>();
        for (int i = 0; i < muestra.size(); i++) {
            if(muestra.get(i).getActualQty() < muestra.get(i).getNecessaryQty()){
                categories.add(muestra.get(i));
            }
        }
        // SMUCategory must be Comparable; this sort sets the row order and is applied again in
        // saveUrlImage.
        Collections.sort(categories);
        return categories;
    }

    /**
     * Adds one to the first category whose name matches; a shirttail whose category is absent from
     * the sample changes nothing.
     */
    private void incrementCategory(List<SMUCategory> muestra,String category){
        for (int i = 0; i < muestra.size(); i++) {
            if(muestra.get(i).getCategory().equals(category)){
                int qty = muestra.get(i).getActualQty() + 1;
                muestra.get(i).setActualQty(qty);
                break;
            }
        }
    }


    private void setListAdapter(){
       adapter = new CheckoutSMUListAdapter(activity,getValidateCategoryQty());
        final SwingBottomInAnimationAdapter adapterAnimation = new SwingBottomInAnimationAdapter(adapter);
        // setAbsListView gives the animation wrapper the list whose rows it animates before the
        // wrapper becomes the list's adapter.
        adapterAnimation.setAbsListView(listViewCategories);
        listViewCategories.setAdapter(adapterAnimation);
        listViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //category
                currentCategory = adapter.getItem(i).getCategory();
                // currentCategory is set just before the dialog opens, because saveUrlImage later
                // uses it to pick the row that receives the photo.
                imageDialog();
            }
        });
    }

    private void imageDialog() {
        ViewComponetCustomAttributes dialogConfig = new ViewComponetCustomAttributes();
        // Only the camera option is offered; the gallery source is switched off for checkout
        // photos.
        dialogConfig.setCamera(true);
        dialogConfig.setGallery(false);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ImageSelectorDialogFragment imageSelectorDialogFragment = new ImageSelectorDialogFragment();
        imageSelectorDialogFragment.initListener(dialogConfig, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object result) {

            }
        });
        imageSelectorDialogFragment.show(fm, "imagedialog");
    }


    /**
     * Uploads a saved photo to S3 and leaves the progress dialog open until the form request
     * started from saveUrlImage returns; on cancel, failure, error callback or exception the
     * dialog is closed and a retry with the same file name is offered.
     */
    private void uploadImage(final String imageUrl) {
        uiUtils.showProgressDialog();
        try{
            final User user = Rocketpin.getInstance().getUser(activity);
            AmazonS3Client s3 = AmazonS3Utils.getAmazonS3Client(activity);
            // getExternalFilesDir can return null when external storage is not available, which
            // ends in the catch block and the retry dialog.
            String sdCardRoot = activity.getExternalFilesDir(null).getAbsolutePath();
            //prepare image destination
            File imagesFolder = new File(sdCardRoot + activity.getResources().getString(R.string.image_url));
            imagesFolder.mkdirs();
            // The file is looked up by name in the images folder, so the name passed in must refer
            // to a file the save step wrote there.
            File file = new File(imagesFolder,imageUrl);
            //prepare upload service
            TransferUtility transferUtility = TransferUtility.builder().context(activity).s3Client(s3).build();
            // The object key is the bare file name under the user's bucket plus the images folder;
            // saveUrlImage rebuilds the public path from the same parts.
            TransferObserver uploadObserver = transferUtility.upload(
                    user.getS3FilesBucket() +  activity.getResources().getString(R.string.s3_images_folder),
                    imageUrl,
                    file);
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.e("status",state.name());
                    // Only the terminal states COMPLETED, CANCELED and FAILED act; every other
                    // state is just logged.
                    if(state.name().equals("COMPLETED")) {
                        saveUrlImage(imageUrl,user.getS3FilesBucket());
                    }else if(state.name().equals("CANCELED")){
                        uiUtils.dismissProgressDialog();
                        retryUploadImage(imageUrl);
                    }else if(state.name().equals("FAILED")){
                        uiUtils.dismissProgressDialog();
                        retryUploadImage(imageUrl);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }


                @Override
                public void onError(int id, Exception ex) {
                    uiUtils.dismissProgressDialog();
                    retryUploadImage(imageUrl);
                    Log.e("Error  ",""+ex);
                }
            });
        }catch(Exception e){
            Log.e("Error upload image",e.getMessage());
            uiUtils.dismissProgressDialog();
            retryUploadImage(imageUrl);
        }
    }


    /**
     * Shows at most one retry dialog; each way of closing it resets the flag, and Reintentar calls
     * uploadImage again with the same file.
     */
    private void retryUploadImage(final String image){
        if(!dialogDisplayed){
            dialogDisplayed = true;
            DialogConfig dialogConfig = new DialogConfig( activity);
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNegativeButton(true);
            dialogConfig.setNeutralButton(false);
            dialogConfig.setTitle("Carga de imagen");
            dialogConfig.setMessage("Ha ocurrido un error al subir el archivo de imagen");
            dialogConfig.setTextPositiveButton("Reintentar");
            dialogConfig.setTextNegativeButton("Cancelar");

            uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                @Override
                public void onPositiveButtonPressed() {
                    dialogDisplayed = false;
                    uploadImage(image);
                }

                @Override
                public void onNegativeButtonPressed() {
                    dialogDisplayed = false;
                }

                @Override
                public void onNeutralButtonPressed() {
                }

                @Override
                public void onCancel() {
                    dialogDisplayed = false;
                }
            });

        }

    }



    /**
     * Builds the address as image_path + bucket + s3_images_folder + "/" + file name and stores it
     * on the pending category named currentCategory; if no row matches, nothing is stored but the
     * form is still sent.
     */
    private void saveUrlImage(String imageUrl, String s3FileBucket) {
        for (int i = 0; i < categories.size(); i++) {
            if(categories.get(i).getCategory().equals(currentCategory)){
                String path = getResources().getString(R.string.image_path) +
                        s3FileBucket +
                        activity.getResources().getString(R.string.s3_images_folder) + "/" +
                        imageUrl;
                categories.get(i).setImageUrl(path);
                break;
            }
        }
        if (adapter != null) {
            // Sorted again and redrawn so the list shows the new photo state of the changed row.
            Collections.sort(categories);
            adapter.notifyDataSetChanged();
        }
        //api service
        ApplicationFormRequest form = getFormatedCategories();
        sendCurrentCategoriesApi(form);
    }

    private void sendCountersDeprecated(){
        // send form
        ApplicationFormRequest applicationFormRequest = new ApplicationFormRequest();
        applicationFormRequest.setMissionId(missionId);
        ArrayList<FormRequest> formRequests = getCountersDeprecated();
        applicationFormRequest.setFormRequestArrayList(formRequests);
    }

    /**
     * First step of the finish chain: counters, then the category form through sendCategoriesApi,
     * then notificateFinish; the progress dialog shown here stays open across all three calls and
     * is closed by the last one or by the first failure.
     */
    private void sendCounters(){
        //send form with counters
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPIClient = new RocketpinAPI(activity);
        rocketpinAPIClient.SMUMissionCounters(missionId, new SMUCountersRequest(getCounters()), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                if(rocketpinError.ifNotError()){
                    ApplicationFormRequest form = getFormatedCategories();
                    sendCategoriesApi(form);
                }else{
                    uiUtils.dismissProgressDialog();
                    errorSendForm();
                }
            }
        });
    }


    private ArrayList<FormRequest> getCountersDeprecated(){
        ArrayList<String> publics = new ArrayList<>();
        ArrayList<String> internals = new ArrayList<>();
        ArrayList<FaldonRepeatedRequest> repeats = new ArrayList<>();

        //grabamos las recopolaciones de gondolas
        List<Shirttail> faldonList = Rocketpin.getInstance().getFaldonAuditeds(activity,missionId);

        for (int i = 0; i < faldonList.size(); i++) {
            if(!faldonList.get(i).getFaldonRepeatedList().isEmpty()){
                repeats.add(
                        new FaldonRepeatedRequest(
                                faldonList.get(i).getEan(),
                                faldonList.get(i).getFaldon(),
                                faldonList.get(i).getComunication(),
                                faldonList.get(i).getTimeInit(),
                                faldonList.get(i).getTimeEnd(),
                                faldonList.get(i).getCategory(),
                                faldonList.get(i).getFaldonRepeatedList()
                        )
                );
            }
            if(faldonList.get(i).getState() == 1){
                publics.add(faldonList.get(i).getEan());
            }else if(faldonList.get(i).getState() == 2){
                internals.add(faldonList.get(i).getEan());
            }
        }

        return new ArrayList<>();
    }


    /**
     * Tallies the audited shirttails: state 1 counts as public, state 2 as internal, any other
     * state in neither, and each one with a non-empty repeated list adds one campaign repeat;
     * states 1, 2, 1, 3 give 2 public and 1 internal.
     */
    private SMUCounterMetadata getCounters(){

        ArrayList<String> publics = new ArrayList<>();
        ArrayList<String> internals = new ArrayList<>();
        ArrayList<FaldonRepeatedRequest> repeats = new ArrayList<>();

        //grabamos las recopolaciones de gondolas
        List<Shirttail> faldonList = Rocketpin.getInstance().getFaldonAuditeds(activity,missionId);

        for (int i = 0; i < faldonList.size(); i++) {
            if(!faldonList.get(i).getFaldonRepeatedList().isEmpty()){
                repeats.add(
                        new FaldonRepeatedRequest(
                                faldonList.get(i).getEan(),
                                faldonList.get(i).getFaldon(),
                                faldonList.get(i).getComunication(),
                                faldonList.get(i).getTimeInit(),
                                faldonList.get(i).getTimeEnd(),
                                faldonList.get(i).getCategory(),
                                faldonList.get(i).getFaldonRepeatedList()
                        )
                );
            }
            if(faldonList.get(i).getState() == 1){
                publics.add(faldonList.get(i).getEan());
            }else if(faldonList.get(i).getState() == 2){
                internals.add(faldonList.get(i).getEan());
            }
        }


        SMUCounterMetadata smuCounterMetadata = new SMUCounterMetadata();
        smuCounterMetadata.setInternal(internals.size());
        smuCounterMetadata.setPublics(publics.size());
        // The not-found count comes from Rocketpin's not-found list and the per-category repeats
        // from the saved categories, not from the shirttails above.
        smuCounterMetadata.setNotFound(getNotFoundCounter().size());
        smuCounterMetadata.setRepeatsByCampain(repeats.size());
        smuCounterMetadata.setRepeatsByCategory(getSMURepeatedByCategory());
        return smuCounterMetadata;
    }


    /**
     * Reads the saved list again instead of the pending one, so every category is reported,
     * including completed ones; the local name hides the categories field.
     */
    private List<SMUCategoryRequest> getSMURepeatedByCategory(){
        List<SMUCategory> categories = new SharedPreferencesManager().getSavedSMUCategories(activity, missionId);
        List <SMUCategoryRequest> requests = new ArrayList<>();
        for (SMUCategory aSMUCategory : categories) {
            requests.add(new SMUCategoryRequest(aSMUCategory.getCategory(),aSMUCategory.getRepeated()));
        }
        return requests;
    }

    /**
     *  Contadores de no encontrados
     */
    private ArrayList<String> getNotFoundCounter(){
        // Only the barcodes are collected; getCounters uses just the size of the result.
        ArrayList<String> response = new ArrayList<>();
        //get all no founds
        List<FaldonNotFound> faldonNotFoundList  = Rocketpin.getInstance().getFaldonNotFound(activity,missionId);
        for (int i = 0; i < faldonNotFoundList.size(); i++) {
            response.add(faldonNotFoundList.get(i).getBarcode());
        }
        return response;
    }


    /**
     * Descarga el avance de imagenes del formulario sin finalizar el inventario rotativo.
     */
    private void sendCurrentCategoriesApi(final ApplicationFormRequest formDownload){
        // Progress update after one photo: the progress dialog closes however the call ends, and
        // the success dialog appears only when there is no error.
        RocketpinAPI rocketpinAPIClient = new RocketpinAPI(activity);
        rocketpinAPIClient.sendForm(formDownload, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                uiUtils.dismissProgressDialog();
                if(rocketpinError.ifNotError()){
                    successfullyImage();
                }
            }
        });
    }

    private void successfullyImage() {
        // Only the neutral button is enabled, so the dialog serves as an acknowledgement.
        DialogConfig dialogConfig = new DialogConfig( activity);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTitle("Carga de imagen");
        dialogConfig.setMessage("Imagen subida exitosamente");
        dialogConfig.setTextNeutralButton("Entendido");
        uiUtils.createDialog(dialogConfig);
    }

    /**
     * Envío de formulario, información de contadores e imagenes de categorias.
     */
    private void sendCategoriesApi(final ApplicationFormRequest formDownload){
        // Second step of the finish chain; on success it moves on to the finish notification with
        // the progress dialog still showing.
        RocketpinAPI rocketpinAPIClient = new RocketpinAPI(activity);
        rocketpinAPIClient.sendForm(formDownload, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                if(rocketpinError.ifNotError()){
                    notificateFinish();
                }else{
                    uiUtils.dismissProgressDialog();
                    errorSendForm();
                }
            }
        });
    }


    /**
     * Same chain as sendCounters, but starting from the given form instead of the counters
     * request.
     */
    private void sendFormApi(final ApplicationFormRequest formDownload){
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPIClient = new RocketpinAPI(activity);
        rocketpinAPIClient.sendForm(formDownload, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                if(rocketpinError.ifNotError()){
                    ApplicationFormRequest form = getFormatedCategories();
                    sendCategoriesApi(form);
                }else{
                    uiUtils.dismissProgressDialog();
                    errorSendForm();
                }
            }
        });
    }

    /**
     * Last step: whatever the result, the progress dialog closes, the finish epoch is saved with a
     * five minute countdown and the alarm is scheduled.
     */
    private void notificateFinish(){
        RocketpinAPI rocketpinAPIClient = new RocketpinAPI(activity);
        rocketpinAPIClient.SMUFinishNotification(new SMUFinishNotificationRequest(missionId), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                uiUtils.dismissProgressDialog();
                initTimer();
                scheduleAlarm();

            }
        });
    }


    //alarm

    private  void initTimer() {
        // The saved record switches the finish button and validateCounterToFinish to closing the
        // mission for this mission id; the countdown here and the alarm delay are both five
        // minutes.
        new SharedPreferencesManager().saveEpochSMUFinish(activity,missionId);
        startCountDown(5*60);

    }

    private void scheduleAlarm(){

        Toast.makeText(activity, "inicio alarma", Toast.LENGTH_LONG).show();
        Intent intentAlarm = new Intent(this,Notificationmassage.class );
        intentAlarm.putExtra("data","Alarm manager");
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; the broadcast goes to
        // Notificationmassage with a "data" extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,intentAlarm,PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        long timeAtButtonClick = SystemClock.elapsedRealtime();
        // 1000 * 60 * 5 is 300000 ms, five minutes, the same length as the countdown started in
        // initTimer.
        long tenSecondinMillis = 1000*60*5;
        // From Android 6, setExactAndAllowWhileIdle lets the alarm fire during Doze; older
        // versions use setExact. ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep,
        // and wakes the device.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,timeAtButtonClick+tenSecondinMillis,pendingIntent);
        }
        else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,timeAtButtonClick+tenSecondinMillis,pendingIntent);
        }
    }



    /**
     * Wraps the pending categories in a single FormRequest for missionId; the form component id
     * comes from the first pending category, and with none pending it is left unset.
     */
    private ApplicationFormRequest getFormatedCategories(){
        ApplicationFormRequest applicationFormRequest = new ApplicationFormRequest();
        applicationFormRequest.setMissionId(missionId);
        ArrayList<FormRequest> formRequests = new ArrayList<>();
        //categories
        FormRequest request = new FormRequest(
                new SMUCategoryImages(categories));
        if(!categories.isEmpty()){
            request.setFormComponentId(categories.get(0).getFormComponentId());
        }
        formRequests.add(request);
        //response
        applicationFormRequest.setFormRequestArrayList(formRequests);
        return applicationFormRequest;
    }




    /**
     * Needs a location fix; the request sends missionId, "finish", latitude and longitude, and on
     * success shows the completion dialog. Without a fix a toast says whether GPS is off or the
     * location is still loading, and the user can tap again.
     */
    private void closeMission(){
        if (bestLocation != null) {
            String[] coordenates = new String[4];
            coordenates[0] = missionId;
            coordenates[1] = "finish";
            // If reading the coordinates throws, the last two array entries stay null.
            try{
                coordenates[2] = String.valueOf(bestLocation.getLatitude());
                coordenates[3] = String.valueOf(bestLocation.getLongitude());
            }catch (Exception e){

            }
            new PutMissionThread(activity, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object result) {
                    uiUtils.dismissProgressDialog();
                    if(rocketpinError.ifNotError()){
                        showSendDialog();
                    }else{
                        uiUtils.showErrorDialog(rocketpinError);
                    }
                }
            }).execute(coordenates);
        }else{

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(activity, "Activa tu GPS para poder establer tu ubicación", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Aún no se ha cargado tu ubicación", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Saves an empty category list for the mission and calls Rocketpin's clear and release methods
     * for its audited and not-found records.
     */
    private void clearMission(){
        new SharedPreferencesManager().saveSMUCategories(activity,missionId,new ArrayList<SMUCategory>());
        Rocketpin.getInstance().clearFaldonsAuditeds(activity,missionId);
        Rocketpin.getInstance().releaseFaldonNotFound(activity,missionId);
    }

    private void errorSendForm() {
        DialogConfig dialogConfig = new DialogConfig( activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("No se ha podido enviar el formulario de tu misión");
        dialogConfig.setTextPositiveButton("Reintentar");
        dialogConfig.setTitle("¡Error!");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                // Reintentar restarts at the counters step, so counters are sent again even when
                // only a later form call failed.
                sendCounters();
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
    }

    private void showSendDialog() {

        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setMessage("La misión se ha completado con éxito.");
        dialogConfig.setTitle("¡Excelente!");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onNeutralButtonPressed() {
                // Mission data is cleared only once the user acknowledges, right before going
                // home.
                clearMission();
                IntentManager.getInstance().goHome(activity);
            }
            @Override
            public void onPositiveButtonPressed() {
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {

            }
        });

    }





    /**
     * Informational only: none of the dialog's handlers do anything.
     */
    private void notifyNeedImages(int counter) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setMessage("Hay " + counter + " categorías que requieren incorporar fotos");
        dialogConfig.setTitle("¡Atención!");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onNeutralButtonPressed() {

            }
            @Override
            public void onPositiveButtonPressed() {
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        // Each branch saves the bitmap as "gallery-image-fromcheckout" + user id + "-" + an epoch
        // string and uploads it under that name.
        switch (requestCode) {
            case Cons.GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri uri = data.getData();
                        bitmap = sharedMethods.decodeUri(activity, uri, true);
                        String imageDirection =
                                sharedMethods.saveBitmapInExternalStorage(
                                        activity,
                                        bitmap,
                                        "gallery-image-fromcheckout" +
                                                Rocketpin.getInstance().getUser(activity).getId() +
                                                "-" + sharedMethods.getEpochString());
                        uploadImage(imageDirection);
                    } catch (Exception e) {
                        // la imagen de galería no se pudo procesar; se ignora
                    }
                }
                break;
            case Cons.CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera writes to a Uri kept in Rocketpin, which must be set before
                        // the capture starts; a cancelled capture clears it.
                        Uri uri = Rocketpin.getInstance().getCameraUri();
                        if (uri != null) {
                            bitmap = sharedMethods.decodeUri(activity, uri, true);
                            String imageDirection = sharedMethods.saveBitmapInExternalStorage(
                                    activity,
                                    bitmap,
                                    "gallery-image-fromcheckout" +
                                            Rocketpin.getInstance().getUser(activity).getId() +
                                            "-" + sharedMethods.getEpochString());
                            uploadImage(imageDirection);

                        } else {
                            Toast.makeText(activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // la imagen de cámara no se pudo procesar; se ignora
                    }
                } else {
                    Rocketpin.getInstance().setCameraUri(null);
                }
                break;
            case Cons.CAMERA_REQUEST2:
                if (resultCode == RESULT_OK) {
                    try {
                        // This branch takes the bitmap returned in the "data" extra instead of
                        // reading a file Uri.
                        bitmap = (Bitmap) data.getExtras().get("data");
                        String imageDirection =
                                sharedMethods.saveBitmapInExternalStorage(activity,
                                        bitmap,
                                        "gallery-image-fromcheckout" +
                                                Rocketpin.getInstance().getUser(activity).getId() +
                                                "-" + sharedMethods.getEpochString());
                        uploadImage(imageDirection);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Permission is checked on every resume, since it can change while the activity is paused.
        marshMallowPermission = new MarshMallowPermission(activity);
        if (marshMallowPermission.checkPermissionForAGPS()) {
            // The receiver is registered only when permission is granted, which is why onPause
            // unregisters it inside a try.
            registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled
                    (LocationManager.GPS_PROVIDER)) {
                Toast.makeText(activity, "Activa tu GPS", Toast.LENGTH_LONG).show();
            } else {
                enableLocationManager();
            }
        } else {
            marshMallowPermission.requestPermissionForAGPS();
        }

    }






    /**
     * Requests updates at most every second and every 2 meters from each enabled provider; both
     * feed onLocationChanged, so bestLocation holds whichever fix arrived last.
     */
    private void enableLocationManager() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 2, this);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2, this);
        }
    }


    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Provider changes restart updates as soon as the user turns a provider on; requesting
            // again with the same listener and provider replaces the earlier request.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                enableLocationManager();
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled
                        (LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(activity, "Activa tu GPS", Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    @Override
    public void onLocationChanged(Location location) {
        // No accuracy check: the newest fix always replaces the previous one.
        bestLocation = location;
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

    @Override
    protected void onPause() {
        // The whole category list is saved, holding the image URLs set on the pending ones, so
        // they survive leaving the screen and completed categories stay counted.
        new SharedPreferencesManager().saveSMUCategories(activity, missionId, muestra);
        // onResume requests the updates and registers the receiver again.
        locationManager.removeUpdates(this);
        try {
            unregisterReceiver(mGpsSwitchStateReceiver);
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Resetting the flag lets a later upload failure show the retry dialog again.
        if(dialogDisplayed){
            dialogDisplayed = false;
        }
        super.onBackPressed();
    }

}
