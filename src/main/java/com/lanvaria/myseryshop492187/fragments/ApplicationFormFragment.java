/*
 * Shows one page of a multi-page application form and keeps its answers saved. The host activity
 * drives the page through onResumeFragment, which gets the page as JSON. That call parses the
 * page, builds a ViewManager for its components, restores saved answers, applies show/hide actions
 * the host has cached, and tells the host whether any non-Html view is visible. Only after that
 * does it wire up the buttons and texts. Answers are written through FormManagerSingleTone on
 * pause, before jumping to the end and before finishing. Gallery, camera and scanner results come
 * back through onFragmentResult and go to whichever view reports isInRequest.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormComunicator;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.interfaces.FragmentApplicationFormLifeCycle;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.ImageResultContainer;
import com.lanvaria.myseryshop492187.models.IncompletePage;
import com.lanvaria.myseryshop492187.models.KeysActions;
import com.lanvaria.myseryshop492187.models.dynamicsView.MyView;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewPageApplicationFrom;
import com.lanvaria.myseryshop492187.ui.ViewManager;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.FormManagerSingleTone;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;

/**
 * Each step of onResumeFragment reads viewPageApplicationFrom or viewManager set by an earlier
 * step, so that order must be kept. Nearly every method catches its own exceptions and sends them
 * to ErrorLog, so one failing step does not stop the rest.
 */
public class ApplicationFormFragment extends Fragment implements FragmentApplicationFormLifeCycle {

    private static final String TAG = ApplicationFormFragment.class.getSimpleName();

    private Activity activity;
    private ApplicationFormComunicator communicator;
    private UIUtils uiUtils;
    private SharedMethods sharedMethods;
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Index of this page among all pages, read from the arguments; it is also the key used with
     * saveContent and the base for next-page navigation.
     */
    private int position = 0;
    /**
     * First page index that may show the go-to-end button; 0 turns the button off.
     */
    private int skipFromPage = 0;
    /**
     * Total page count, so size - 1 is the index of the final page.
     */
    private int size = 0;
    private boolean isLastPosition = false;
    /**
     * Saved answers for this page, loaded in loadData and pushed into the views by
     * updateViewsFromCache.
     */
    private String contentCache = "";
    /**
     * Set to true once a visible non-Html view is found, and reset at the start of each
     * validateEmptyFragment check.
     */
    boolean isVisible = false;

    private TextView textViewName, textViewDescription;
    private LinearLayout linearLayoutContent;
    private Button buttonGoEnd, buttonNext;
    private ViewPageApplicationFrom viewPageApplicationFrom;
    private ViewManager viewManager;

    public ApplicationFormFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes keeps the page state, the ViewManager
        // and the communicator in memory when the activity is recreated.
        setRetainInstance(true);

        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onCreate...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onCreateView...");

        return inflater.inflate(R.layout.fragment_application_form, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onActivityCreated...");
        // These helpers are null until this runs; the dialogs and image handling below depend on
        // them.
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);

        uiUtils = new UIUtils(activity);
        sharedPreferencesManager = new SharedPreferencesManager();
 }

    // comunicador onAttach (Context)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onAttach 23...");
        try {
            // If the host does not implement ApplicationFormComunicator, the cast throws and
            // communicator stays null. Later calls then fail inside their own catch blocks.
            communicator = (ApplicationFormComunicator)context;
        }catch (Exception e){
            ErrorLog.getInstance().display("onAttach", e);
        }
    }

    // comunicador onAttach (Activity)
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onAttach...");
        try {
            // Both onAttach overloads set communicator, so it is assigned whichever one the
            // platform calls.
            communicator = (ApplicationFormComunicator)activity;
        }catch (Exception e){
            ErrorLog.getInstance().display("onAttach", e);
        }
    }

    /**
     * Needs viewManager and viewPageApplicationFrom already set by onResumeFragment.
     */
    private void initUI() {
        try {
            FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "initUI...");
            linearLayoutContent = (LinearLayout) getView().findViewById(R.id.linearLayoutContent);
            // Clearing first keeps the page from holding duplicate views when it is resumed again
            // and a new ViewManager view is added.
            linearLayoutContent.removeAllViews();
            linearLayoutContent.addView(viewManager.getView());
            buttonGoEnd = (Button) getView().findViewById(R.id.buttonGoEnd);
            // The go-to-end button is shown only on a page that is not last, has position > 0, has
            // skipFromPage > 0 and has position >= skipFromPage. For example, with skipFromPage 3
            // and size 8, pages 3 to 6 show it.
            if(!isLastPosition){
                if(position>0){
                    if(skipFromPage>0){
                        if(position >=skipFromPage){
                            buttonGoEnd.setVisibility(View.VISIBLE);
                            buttonGoEnd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The page is saved before the completeness check, so the host
                                    // judges this page on its current answers.
                                    FormManagerSingleTone.getInstance().saveContent(activity, viewManager.getContent(), viewPageApplicationFrom.getId(), position);

                                    // check that all pages are complete before jumping to the last one
                                    ArrayList<IncompletePage> incompletePages = communicator.isPagesCompletes(position, false);
                                    // An empty list means every page is complete, so the form
                                    // jumps straight to the final page at size - 1.
                                    if (incompletePages.size() == 0) {
                                        communicator.changeViewPage(size - 1);
                                    } else {
                                        notificateIncompletePage(incompletePages);
                                    }
                                }
                            });
                        }

                    }
                }
            }

            buttonNext = (Button) getView().findViewById(R.id.buttonNext);
            if (isLastPosition) {
                buttonNext.setText("Finalizar");
            }

            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On pages that are not last, Next only asks the host to move to position + 1.
                    if (!isLastPosition) {
                        communicator.changeViewPage(position + 1);
                    } else {
                        // The button is made unclickable before submitting, so repeated taps do
                        // not call putApplicationForm again. The button itself is handed to the
                        // host.
                        buttonNext.setClickable(false);

                        FormManagerSingleTone.getInstance().saveContent(activity, viewManager.getContent(), viewPageApplicationFrom.getId(), position);

                        communicator.putApplicationForm(buttonNext);
                    }
                }
            });

            textViewName = (TextView) getView().findViewById(R.id.textViewName);
            // The description TextView comes from the editTextDescription id.
            textViewDescription = (TextView) getView().findViewById(R.id.editTextDescription);

            setText(textViewName, viewPageApplicationFrom.getName());
            setText(textViewDescription, viewPageApplicationFrom.getDescription());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }

    /**
     * Warns that questions are unanswered. Confirming moves to the first entry of incompletePages.
     */
    private void notificateIncompletePage(final ArrayList<IncompletePage> incompletePages){
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "notificateIncompletePage...");
        DialogConfig dialogConfig = new DialogConfig(activity);

        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);

        dialogConfig.setMessage("Tienes preguntas sin responder");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("¡Atención!");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                try {
                    // The index is used only if the list is not empty and the index is zero or
                    // more, so a negative page index is never passed to changeViewPage.
                    if (incompletePages.size() > 0 && incompletePages.get(0).getPage() >= 0) {
                        try {
                            communicator.changeViewPage(incompletePages.get(0).getPage());
                        } catch (Exception e) {
                            ErrorLog.getInstance().display(e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    ErrorLog.getInstance().display(e.getMessage(), e);
                }
            }

            @Override
            public void onNegativeButtonPressed() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });


    }

    /**
     * Shows the text only when it is non-null, not the literal string "null" and not empty;
     * otherwise it hides the view. For example, a page whose description was written as "null"
     * shows no description row.
     */
    private void setText(TextView textView, String text) {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "setText...");
        if (text != null) {
            if (!text.equals("null")) {
                int length = text.length();
                if (length > 0) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text);
                } else {
                    textView.setVisibility(View.GONE);
                }
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when validateEmptyFragment finds no ViewManager. The positive button opens a fixed
     * video address through an ACTION_VIEW intent.
     */
    private void displaySmartPhoneError() {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "displaySmartPhoneError...");
        DialogConfig dialogConfig = new DialogConfig(activity);

        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);

        dialogConfig.setMessage("Se ha detectado que su celular está trabajando lento. Se recomienda configurar su teléfono según lo indica el siguiente video");
        dialogConfig.setTextPositiveButton("Ver Video");
        dialogConfig.setTitle("¡Ups!");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=RUHAdZnDhrE"));
                startActivity(browserIntent);

            }

            @Override
            public void onNegativeButtonPressed() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    /**
     * Sets isVisible and reports this page's visibility to the host by page id. onResumeFragment
     * reads isVisible afterwards to decide whether to build the UI.
     */
    private void validateEmptyFragment(){
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "validateEmptyFragment...");
        if (viewManager!= null) {
            ArrayList<MyView> views = viewManager.getAllViews();
            // Reset here so the result of an earlier resume cannot carry over.
            isVisible = false;
            for (int i = 0; i<views.size(); i++){
                Log.e("view type ->"," "+views.get(i).getType());
                // Views with a null type are skipped, and so are Html views. A page holding only
                // Html or hidden views counts as not visible.
                if (views.get(i).getType()!=null) {
                    if (!views.get(i).getType().equals("Html")) {

                        if (views.get(i).getView().getVisibility() == View.VISIBLE) {
                            isVisible = true;
                            // One visible view is enough, so the scan stops at the first one.
                            break;
                        }
                    }
                }
            }
            try{
                if(!isVisible){
                    //Oculto
                    Log.e("visibility ->", "oculto");
                    communicator.updateFormVisivility(viewPageApplicationFrom.getId(), false);
                }else{
                    //Visible
                    Log.e("visibility ->", "visible");
                    communicator.updateFormVisivility(viewPageApplicationFrom.getId(), true);
                }
            }catch (Exception e){
                ErrorLog.getInstance().display(e.getMessage(),e);
            }
        } else{
            displaySmartPhoneError();
        }
    }

    /**
     * Restores saved answers into the views; it must run after a new ViewManager is built, or the
     * fresh views stay empty.
     */
    private void updateViewsFromCache(){
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "updateViewsFromCache...");
        viewManager.updateViews(contentCache);
        Log.e("Update "+viewPageApplicationFrom.getName(), contentCache);
    }

    /**
     * Parses the page and reads the navigation arguments. An empty json keeps the previously
     * parsed page.
     */
    private void loadData(String json) {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "loadData...");
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, json);
        Bundle bundle = getArguments();
        Gson gson = new Gson();
        try {
            if(json.length()>0){
                viewPageApplicationFrom = gson.fromJson(json, new TypeToken<ViewPageApplicationFrom>() {}.getType());
            }
            // Missing keys read as 0 or false through the Bundle getters. Null arguments throw
            // here, and the exception is caught below, leaving the remaining fields unchanged.
            position = bundle.getInt("position");
            isLastPosition = bundle.getBoolean("isLastPosition");
            size = bundle.getInt("size");
            skipFromPage = bundle.getInt("skipFromPage");

            // Saved content is looked up by page id, so it needs viewPageApplicationFrom to be
            // parsed.
            contentCache = FormManagerSingleTone.getInstance().getSavedContentString(activity, viewPageApplicationFrom.getId());

        } catch (Exception e) {
            ErrorLog.getInstance().display("contentCache",e);
        }
    }

    /**
     * Hands a result to every view currently waiting for one; views that are not waiting are left
     * alone.
     */
    private void updateImageView(Object o){
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "updateImageView...");
        if (viewManager != null) {
            for (int i = 0; i < viewManager.getAllViews().size(); i++) {
                if (viewManager.getAllViews().get(i).isInRequest()) {
                    viewManager.getAllViews().get(i).updateView(o);
                }
            }
        }
    }

    // pause lifecycle event from fragment
    @Override
    public void onPauseFragment() {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onPauseFragment...");
        try{
            if (viewManager != null) {
                // Saves only when a ViewManager exists, which means the page has been resumed at
                // least once.
                FormManagerSingleTone.getInstance().saveContent(activity, viewManager.getContent(), viewPageApplicationFrom.getId(), position);
            }
        }catch (Exception e){
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }

    // resume lifecycle event from fragment
    @Override
    public void onResumeFragment(Activity activity, String content) {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onResumeFragment...");
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, content);
        // The steps below run in order: parse, build views, restore answers, apply dependencies,
        // check visibility, then build the UI.
        loadData(content);

        // Each resume replaces the views, so answers typed earlier survive only through the saved
        // cache.
        viewManager = new ViewManager(activity, viewPageApplicationFrom.getViewComponents());

        updateViewsFromCache();

        verifyDependencies();

        validateEmptyFragment();
        // Hidden pages skip initUI, so their buttons and texts are not wired; the last page is
        // always wired so the form can be finished.
        if(isVisible || isLastPosition){
            try {
                initUI();
            }catch (Exception e){
                ErrorLog.getInstance().display(e.getMessage(), e);
            }
        }
    }

    /**
     * Applies show/hide actions cached by the host for this page's key. Keys with action 1 are
     * displayed, keys with action 0 are hidden, and other action values are ignored.
     */
    private void verifyDependencies(){
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "verifyDependencies...");
        try {
            ArrayList<KeysActions> keysActions = communicator.getViewKeysCache(viewPageApplicationFrom.getKey());

            ArrayList<String> activateAux = new ArrayList<>();
            ArrayList<String> negativeAux = new ArrayList<>();
            //separate values
            for (int i = 0; i<keysActions.size(); i++){
                if(keysActions.get(i).getAction()==1){

                    activateAux.add(keysActions.get(i).getKey());
                }else if(keysActions.get(i).getAction()==0){

                    negativeAux.add(keysActions.get(i).getKey());
                }
            }

            // Hiding is applied before displaying.
            goneDependency(negativeAux);
            displayDependency(activateAux);

            //clean old values
            communicator.setViewKeysCache(new ArrayList<KeysActions>(),viewPageApplicationFrom.getKey());

        }catch (Exception e){
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }

    @Override
    public void displayDependency(ArrayList<String> list) {
        viewManager.updateDependentView(list);
    }

    @Override
    public void goneDependency(ArrayList<String> list){
        viewManager.goneDependency(list);
    }

    // require data from fragment
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "onFragmentResult...");
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "requestCode: "+requestCode);
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "resultCode: "+resultCode);
        ImageResultContainer imageResultContainer = new ImageResultContainer();
        if (resultCode == -1) {
            imageResultContainer.setValidResponse(true);
        }else{
            imageResultContainer.setValidResponse(false);
        }
        switch(requestCode) {
            case Cons.GALLERY_REQUEST:
                if (resultCode == -1) {
                    try {
                        if (viewManager != null && viewManager.getAllViews() != null) {
                            for (int i = 0; i < viewManager.getAllViews().size(); i++) {
                                if (viewManager.getAllViews().get(i).isInRequest()) {
                                    Uri image = data.getData();
                                    // The picked URI is decoded and saved to external storage
                                    // under a name from getComponentName. The container keeps both
                                    // the saved path and the picked URI's own path.
                                    Bitmap bitmap = sharedMethods.decodeUri(activity, image, false);
                                    String imagePath = sharedMethods.saveBitmapInExternalStorage(activity, bitmap, Rocketpin.getInstance().getComponentName(activity));

                                    imageResultContainer.setStringUrl(imagePath);
                                    try {
                                        imageResultContainer.setNoReziseImagePath(image.getPath());
                                    }catch (Exception e){
                                        ErrorLog.getInstance().display(new String[]{e.getMessage(), "GALLERY_REQUEST"}, e);
                                    }
                                    // Only the first waiting view triggers decoding and saving;
                                    // the result then reaches every waiting view through
                                    // updateImageView.
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        // A failure marks the result invalid and shows an error toast.
                        imageResultContainer.setValidResponse(false);
                        Toast.makeText(activity, "Error al generar imagen", Toast.LENGTH_SHORT).show();
                        ErrorLog.getInstance().display("ImgaeViewInput", e);
                    }
                }
                updateImageView(imageResultContainer);

                break;
            case Cons.CAMERA_REQUEST:
                if (resultCode == -1) {
                    try {
                        if (viewManager != null) {
                            for (int i = 0; i < viewManager.getAllViews().size(); i++) {
                                if (viewManager.getAllViews().get(i).isInRequest()) {
                                    // Camera shots are read from the URI that Rocketpin stored,
                                    // not from the result intent.
                                    Uri uri = Rocketpin.getInstance().getCameraUri();
                                    Bitmap bitmap = sharedMethods.decodeUri(activity, uri, false);
                                    String imagePath = sharedMethods.saveBitmapInExternalStorage(activity, bitmap, Rocketpin.getInstance().getComponentName(activity));

                                    imageResultContainer.setStringUrl(imagePath);
                                    try {
                                        imageResultContainer.setNoReziseImagePath(uri.getPath());
                                    }catch (Exception e){
                                        ErrorLog.getInstance().display(new String[]{e.getMessage(), "CAMERA_REQUEST", "in loop"}, e);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        // A failure records the camera bug flag both in memory and in shared
                        // preferences.
                        Rocketpin.getInstance().setCameraBug(true);
                        new SharedPreferencesManager().setCameraBug(activity);
                        Toast.makeText(activity, "Error al generar imagen", Toast.LENGTH_SHORT).show();
                        ErrorLog.getInstance().display(new String[]{e.getMessage(), "CAMERA_REQUEST", "out loop"}, e);
                    }
                }else{
                    // A cancelled or failed capture clears the stored camera URI.
                    Rocketpin.getInstance().setCameraUri(null);
                }
                updateImageView(imageResultContainer);
                break;
            case Cons.CAMERA_REQUEST2:
                if (resultCode == -1 ) {
                    // On success this case first shows the camera-quality dialog and then still
                    // saves the image.
                    displayCameraError();
                    try{
                        if (viewManager != null) {
                            for (int i = 0; i < viewManager.getAllViews().size(); i++) {
                                if (viewManager.getAllViews().get(i).isInRequest()) {
                                    // The image arrives as a Bitmap in the "data" extra instead of
                                    // a URI, so no original path is set.
                                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                                    String imagePath = sharedMethods.saveBitmapInExternalStorage(activity, bitmap, Rocketpin.getInstance().getComponentName(activity));

                                    imageResultContainer.setStringUrl(imagePath);
                                    // Saving succeeded, so the camera bug flag is cleared.
                                    Rocketpin.getInstance().setCameraBug(false);
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        Toast.makeText(activity, "Error al generar imagen", Toast.LENGTH_SHORT).show();
                        ErrorLog.getInstance().display(new String[]{e.getMessage(), "CAMERA_REQUEST2"}, e);
                    }
                }
                updateImageView(imageResultContainer);
                break;


            case Cons.SCANNER_REQUEST:
                // Reads the path from the "data" extra as a String, whatever resultCode is. Without
                // a result intent the path is left empty.
                String imagePath = (data != null && data.getExtras() != null) ? (String) data.getExtras().get("data") : "";

                imageResultContainer.setStringUrl(imagePath);
                updateImageView(imageResultContainer);

                break;
        }
    }

    @Override
    public void focusedScroll(int viewId){
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "focusedScroll...");
        try {
            // Asking the parent to give focus to the child scrolls the view into sight. A missing
            // id or absent root view throws, and that is caught.
            View focusedView= getView().findViewById(viewId);
            focusedView.getParent().requestChildFocus(focusedView,focusedView);
        }catch (Exception e){
            ErrorLog.getInstance().display(e.getMessage(),e);
        }
    }

    /**
     * Information-only dialog with no listener, so the button only closes it.
     */
    private void displayCameraError() {
        FirebaseDatabaseManager.getInstance(getActivity()).logDebug(TAG, "displayCameraError...");
        DialogConfig dialogConfig = new DialogConfig(activity);

        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);

        dialogConfig.setMessage("No se ha podido cargar una imagen de buena calidad, por favor minimiza la app Taskmint, tóma una fotografía desde tu cámara y déjala guardada, ya que pronto te contactaremos. ");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("¡Ups!");

        uiUtils.createDialog(dialogConfig);
    }
}
