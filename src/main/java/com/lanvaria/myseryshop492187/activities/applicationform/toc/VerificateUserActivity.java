/*
 * Runs a step-by-step identity check for a mission. The user picks a document type, photographs
 * its front, photographs its back unless it is a passport, and takes a selfie. Each photo is
 * uploaded to S3, then the server is asked to compare face against document or face against face;
 * if a pending signature document matches the trigger action, the user previews and signs it. The
 * int field state holds the current step and is also the camera request code, and the file-name
 * and upload-flag helpers all switch on it, so a set...UI method must have set it before a photo
 * is taken or uploaded. Captured names, S3 paths and upload flags build up in faceVsDocTOC and
 * faceVsFaceTOC, and the outcome goes back to the caller as the int extra "verificate_result" just
 * before the activity finishes.
 */
package com.lanvaria.myseryshop492187.activities.applicationform.toc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Document;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.request.FaceVsDocTOC;
import com.lanvaria.myseryshop492187.models.request.FaceVsFaceTOC;
import com.lanvaria.myseryshop492187.models.request.SignPDFTOC;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.AmazonS3Utils;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.ImageUtils;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.PDFUtils;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

/*
 Activity de verificacion TOC: seleccion del tipo de documento, fotos de frente y dorso,
 selfie, verificacion biometrica y firma del documento de la mision.
 */

public class VerificateUserActivity extends AppCompatActivity {

    private static final String TAG = VerificateUserActivity.class.getSimpleName();
    /**
     * Base names for captured photos, picked by getImageName from the current step; setImage
     * appends the user id and the capture time in seconds to make the stored file name.
     */
    private static final String FRONT_DNI_PICTURE = "front-picture";
    private static final String BACK_DNI_PICTURE = "back-picture";
    private static final String SELFIE_PICTURE = "selfie-picture";

    // Valores para la identificacion de los tipos de dni
    private static final String DNI_TYPE_CHILE_NEW = "CHL2";
    private static final String DNI_TYPE_CHILE_OLD = "CHL1";
    private static final String DNI_TYPE_ARG_NEW = "ARG2";
    private static final String DNI_TYPE_ARG_OLD = "ARG1";
    private static final String DNI_TYPE_MX_NEW = "MEX2";
    private static final String DNI_TYPE_MX_OLD = "MEX1";
    /**
     * The only type not tied to the user's country; a passport skips the back-photo step in
     * onNextState, validateState and onBackState.
     */
    private static final String DNI_TYPE_PASSPORT = "PASS";


    /**
     * Same object as this, kept so the anonymous listeners below can pass it as a context and call
     * setResult or finish on it.
     */
    private Activity activity;
    private RocketpinAPI rocketpinAPI;
    private ImageUtils imageUtils;
    private PDFUtils pdfUtils;
    private UIUtils uiUtils;

    private TextView textViewTitle;
    private TextView textViewTitle2;
    private TextView textViewTitle3;
    private TextView textViewTitle4;

    private TextView textViewDniNew;
    private TextView textViewDniOld;
    private TextView textViewDniPassport;

    private ImageView imageViewDniNewMin;
    private ImageView imageViewDniOldMin;
    private ImageView imageViewDniPassportMin;
    private RelativeLayout relativeLayoutDniSelection;
    private RelativeLayout relativeLayoutButtons;
    private RelativeLayout relativeLayoutSign;
    private RelativeLayout relativeLayoutImage;
    private ImageView imageView9;
    private ImageView imageViewPicture;
    private LinearLayout linearLayoutImagePicture;
    private LinearLayout linearLayoutDniNew;
    private LinearLayout linearLayoutDniOld;
    private LinearLayout linearLayoutDniPassport;
    private ImageView imageViewRotateLeft;
    private ImageView imageViewRotateRight;
    private ImageView imageViewTakePicture;

    private Button buttonBack;
    private Button buttonNext;
    private Button buttonViewPdf;
    private Button buttonSignPdf;

    /**
     * Current step, one of Cons.DNI_SELECT, TAKE_FRONT_CI_PICTURE, TAKE_BACK_CI_PICTURE,
     * TAKE_SELFIE_PICTURE or SIGN_PDF; only the set...UI methods assign it, and it is also sent as
     * the camera request code.
     */
    private int state;
    /**
     * Failed verification attempts in this pass; responseHandler increments it up to 2 and reports
     * an unauthorized user on the next failure, and cleanUI resets it to 0.
     */
    private int counter;

    /**
     * Output location handed to the camera app by imageFromCamera; setImage decodes the captured
     * picture from it once the camera returns.
     */
    private Uri photoURI;
    private User user;
    private Mission mission;
    /**
     * The signature document still to be signed for this trigger action, or null when none is
     * pending; setSignDoc chooses it and signPDF moves on to the next one.
     */
    private Document signDoc;
    /**
     * Verification status received in the intent; responseHandler replaces it with each server
     * answer, so later checks see the newest statuses.
     */
    private TOC toc;
    /**
     * Request body for the face-against-document check, filled in across steps: document type,
     * front and back file names, their S3 paths and upload flags, signing entity and selfie path;
     * cleanUI swaps in a new instance.
     */
    private FaceVsDocTOC faceVsDocTOC = new FaceVsDocTOC();
    /**
     * Holds the selfie's local file name, its uploaded S3 path and its upload flag; faceVsDocTOC
     * copies the path from here before calling the server.
     */
    private FaceVsFaceTOC faceVsFaceTOC = new FaceVsFaceTOC();

    /**
     * Read from the "DOC_TRIGGER_ACTION" extra; setSignDoc keeps only documents whose trigger
     * action equals it.
     */
    private String triggerAction;

    private SharedMethods sharedMethods;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The locale is set before setContentView so the layout and every getString call below
        // resolve in the user's Spanish variant.
        this.setLocale ();
        setContentView (R.layout.activity_verificate_user);
        activity = this;

        rocketpinAPI = new RocketpinAPI (this);
        sharedMethods = new SharedMethods (activity);
        imageUtils = new ImageUtils (this);
        pdfUtils = new PDFUtils (this);
        uiUtils = new UIUtils(activity);

        setTranslucentStatus ();
        // getData must run before setSignDoc, which needs mission and triggerAction, and initUI
        // must run before checkPermissions, whose set...UI calls write to the views found there.
        getData ();
        setSignDoc ();
        initUI ();
        checkPermissions ();
    }

    /**
     * System back asks for confirmation; only the positive button leaves, through the default back
     * handling, and no "verificate_result" extra is set on that path.
     */
    @Override
    public void onBackPressed () {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(true);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(getString(R.string.verificate_user_act_dialog_pending_on_back));
        dialogConfig.setTextPositiveButton(getString(R.string.verificate_user_act_dialog_pending_positive_button));
        dialogConfig.setTitle(getString(R.string.verificate_user_act_dialog_pending_verification_title));
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {}

            @Override
            public void onNegativeButtonPressed() {}

            @Override
            public void onNeutralButtonPressed() {}

            @Override
            public void onPositiveButtonPressed() {
                // The qualified form is needed inside the anonymous listener so the call reaches
                // the activity's own superclass and does not loop back into this override.
                VerificateUserActivity.super.onBackPressed();
            }
        });
    }

    /**
     * From KitKat on, the window draws under the status and navigation bars; the root layout is
     * then padded by both bar heights so content is not drawn beneath them.
     */
    private void setTranslucentStatus () {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View linearLayout = findViewById(R.id.linearLayoutBackground);
            linearLayout.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    private void initUI () {
        ImageView imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
        // The background city image is rendered from a vector drawable at 320 by 138 with the
        // PrimaryScene style, then set as a bitmap.
        Bitmap bitmap = sharedMethods.getCustomVectorDrawable(R.drawable.city_gray, 320, 138, R.style.PrimaryScene);
        imageViewBackground.setImageBitmap(bitmap);

        imageView9 = (ImageView)findViewById(R.id.imageView9);
        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        textViewTitle2 = (TextView)findViewById(R.id.textViewTitle2);
        textViewTitle3 = (TextView)findViewById(R.id.textViewTitle3);
        textViewTitle4 = (TextView)findViewById(R.id.textViewTitle4);

        textViewDniNew = (TextView)findViewById(R.id.textViewDniNew);
        textViewDniOld = (TextView)findViewById(R.id.textViewDniOld);
        textViewDniPassport = (TextView)findViewById(R.id.textViewDniPassport);

        buttonBack = (Button)findViewById(R.id.buttonBack);
        buttonNext = (Button)findViewById(R.id.buttonNext);
        buttonViewPdf = (Button)findViewById(R.id.buttonViewPdf);
        buttonSignPdf = (Button)findViewById(R.id.buttonSignPdf);



        imageViewPicture = (ImageView)findViewById(R.id.imageViewPicture);
        imageViewRotateLeft = (ImageView)findViewById(R.id.imageViewRotateLeft);
        imageViewRotateRight = (ImageView)findViewById(R.id.imageViewRotateRight);
        imageViewTakePicture = (ImageView)findViewById(R.id.imageViewTakePicture);

        imageViewDniNewMin = (ImageView)findViewById(R.id.imageViewDniNewMin);
        imageViewDniOldMin = (ImageView)findViewById(R.id.imageViewDniOldMin);
        imageViewDniPassportMin = (ImageView)findViewById(R.id.imageViewDniPassportMin);
        linearLayoutImagePicture = (LinearLayout)findViewById(R.id.linearLayoutImagePicture);
        linearLayoutDniNew = (LinearLayout)findViewById(R.id.linearLayoutDniNew);
        linearLayoutDniOld = (LinearLayout)findViewById(R.id.linearLayoutDniOld);
        linearLayoutDniPassport = (LinearLayout)findViewById(R.id.linearLayoutDniPassport);
        relativeLayoutDniSelection = (RelativeLayout)findViewById(R.id.relativeLayoutDniSelection);
        relativeLayoutImage = (RelativeLayout)findViewById(R.id.relativeLayoutImage);
        relativeLayoutButtons = (RelativeLayout)findViewById(R.id.relativeLayoutButtons);
        relativeLayoutSign = (RelativeLayout)findViewById(R.id.relativeLayoutSign);

        // The Back and Next buttons do nothing on their own: onBackState and onNextState decide
        // per state what, if anything, happens.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackState();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextState();
            }
        });

        imageViewRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateImage(true);
            }
        });

        imageViewRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateImage(false);
            }
        });

        linearLayoutDniNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDniNew();
            }
        });

        linearLayoutDniOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDniOld();
            }
        });

        linearLayoutDniPassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDniPassport();
            }
        });

        imageViewTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageFromCamera();
            }
        });

        // Tapping the preview opens the saved file of the current step full screen; getFileName
        // follows state, so the front, back or selfie photo is shown as appropriate.
        imageViewPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = imageUtils.getFile(getFileName());
                    String path = file.getAbsolutePath();
                    IntentManager.getInstance().goFullScreenImage (activity, path, null);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                    ErrorLog.getInstance().display(e.getMessage(), e);
                }
            }
        });

        buttonViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPDF();
            }
        });

        buttonSignPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signPDF();
            }
        });


    }

    /**
     * With no extras, toc, mission, triggerAction and user all stay null.
     */
    private void getData () {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            toc = (TOC) bundle.getSerializable("toc");
            mission = (Mission) bundle.getSerializable("mission");
            triggerAction = bundle.getString("DOC_TRIGGER_ACTION");
            // The mission id is registered globally before the user is loaded; getMissionId gives
            // an empty string when the mission extra is missing.
            Rocketpin.getInstance().setCurrentMissionId(getMissionId());
            user = Rocketpin.getInstance().getUser(activity);
        }
    }

    /**
     * Asks for storage first and camera second; onRequestPermissionsResult calls this again after
     * a grant, so each pass requests the next missing permission or, once both are held, picks the
     * starting step from the statuses in toc.
     */
    private void checkPermissions() {
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(activity);
        if (marshMallowPermission.checkPermissionForExternalStorage()) {
            if (marshMallowPermission.checkPermissionForCamera()) {
                // Both checks already confirmed and a document waiting to be signed: go to
                // signing, or, for a document with signing entity "double", decide on another
                // capture round.
                if (toc.getFaceVsDocStatus() != null && toc.getFaceVsDocStatus().equals("confirmed") && toc.getFaceVsFaceStatus() != null && toc.getFaceVsFaceStatus().equals("confirmed") && signDoc != null) {
                    if (signDoc.getSigningEntity().equals("double")) {
                        if (faceVsDocTOC.getSigningEntity().equals("admin_user") && !toc.getFaceVsFaceStatus().equals("confirmed")) {
                            setSelfieUI();
                        } else if (faceVsDocTOC.getSigningEntity().equals("admin_user") && toc.getFaceVsFaceStatus().equals("confirmed")) {
                            // Starts a new capture round with empty requests and signing entity
                            // "double", which switches the titles and sample images to their
                            // double-sign variants.
                            cleanUI("double");
                        } else {
                            setSelectDniUI();
                        }
                    } else {
                        // A single-signer document after both checks are confirmed needs no more
                        // photos, only preview and signature.
                        setPDFViewUI();
                    }
                } else if (toc.getFaceVsDocStatus() != null && toc.getFaceVsDocStatus().equals("confirmed")) {
                    // Document check done but face check pending: only a selfie is needed.
                    setSelfieUI();
                } else {
                    setSelectDniUI();
                }
            } else {
                marshMallowPermission.requestPermissionForCamera();
            }
        } else {
            marshMallowPermission.requestPermissionForExternalStorage();
        }
    }

    /**
     * First step: choose the document type. The titles are hidden while their texts and colours
     * change and shown again at the end, so the user never sees half-updated text.
     */
    private void setSelectDniUI () {
        state = Cons.DNI_SELECT;
        textViewTitle.setVisibility(View.INVISIBLE);
        textViewTitle2.setVisibility(View.INVISIBLE);
        textViewTitle3.setVisibility(View.INVISIBLE);
        textViewTitle4.setVisibility(View.INVISIBLE);

        // Double-sign rounds use the primary_dark colour and their own title strings, so the user
        // can tell the two rounds apart.
        if (!isDoubleSign ()) {
            textViewTitle.setText(getString(R.string.verificate_user_view_title1));
            changeTextViewTextColor (textViewTitle, R.color.primary);
            changeTextViewTextColor (textViewTitle3, R.color.primary);
            textViewTitle4.setText(getString(R.string.verificate_user_view_title53));
        } else {
            textViewTitle.setText(getString(R.string.verificate_user_view_title1_visit));
            changeTextViewTextColor (textViewTitle, R.color.primary_dark);
            changeTextViewTextColor (textViewTitle3, R.color.primary_dark);
            textViewTitle4.setText(getString(R.string.verificate_user_view_title54));
        }


        textViewTitle2.setText(getString(R.string.verificate_user_view_title51));
        textViewTitle3.setText(getString(R.string.verificate_user_view_title52));

        imageViewDniNewMin.setImageResource(getFrontDniNewResourceId (true));
        imageViewDniPassportMin.setImageResource(getPassportResourceId (true));

        relativeLayoutImage.setVisibility(View.INVISIBLE);
        imageView9.setVisibility(View.INVISIBLE);
        linearLayoutImagePicture.setVisibility(View.INVISIBLE);
        relativeLayoutDniSelection.setVisibility(View.VISIBLE);
        // An old card is offered only for country ids 1, 2 and 5; otherwise the old option is
        // hidden and its height set to 0 so it takes no room.
        if (!hasOldDni ()) {
            linearLayoutDniOld.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = linearLayoutDniOld.getLayoutParams();
            params.height = 0;
            linearLayoutDniOld.setLayoutParams(params);
        } else {
            imageViewDniOldMin.setImageResource(getFrontDniOldResourceId (true));
        }

        // Back is always greyed here because onBackState has no earlier step to return to from
        // DNI_SELECT.
        disableBackButton (true);
        // Next stays active when a type was chosen earlier, for example after coming back from the
        // front step, because faceVsDocTOC keeps the choice.
        if (!isValidDniType()) {
            disableNextButton (true);
        } else {
            disableNextButton (false);
        }

        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle2.setVisibility(View.VISIBLE);
        textViewTitle3.setVisibility(View.VISIBLE);
        textViewTitle4.setVisibility(View.VISIBLE);
    }

    /**
     * Front-photo step. If a front file exists it is shown with rotate controls; otherwise a
     * sample card image for the chosen type is shown. getDniType must already be non-null, which
     * onNextState checks before calling this.
     */
    private void setFrontDniUI () {
        state = Cons.TAKE_FRONT_CI_PICTURE;
        textViewTitle.setVisibility(View.INVISIBLE);
        textViewTitle2.setVisibility(View.INVISIBLE);
        textViewTitle3.setVisibility(View.INVISIBLE);
        textViewTitle4.setVisibility(View.INVISIBLE);
        imageView9.setVisibility(View.INVISIBLE);

        imageViewTakePicture.setVisibility(View.INVISIBLE);
        imageViewRotateLeft.setVisibility(View.INVISIBLE);
        imageViewRotateRight.setVisibility(View.INVISIBLE);

        // Passports get their own instruction text, in single and in double-sign rounds alike.
        if (!isDoubleSign()) {
            if(faceVsDocTOC.getDniType().equals(DNI_TYPE_PASSPORT)) {
                textViewTitle4.setText(R.string.verificate_user_view_title43);
            } else {
                textViewTitle4.setText(R.string.verificate_user_view_title4);
            }
        } else {
            if(faceVsDocTOC.getDniType().equals(DNI_TYPE_PASSPORT)) {
                textViewTitle4.setText(R.string.verificate_user_view_title42);
            } else {
                textViewTitle4.setText(R.string.verificate_user_view_title41);
            }
        }

        textViewTitle2.setText(R.string.verificate_user_view_title2);
        textViewTitle3.setText(R.string.verificate_user_view_title3);

        relativeLayoutImage.setVisibility(View.VISIBLE);
        relativeLayoutDniSelection.setVisibility(View.INVISIBLE);
        linearLayoutImagePicture.setVisibility(View.INVISIBLE);
        // A file name left from an earlier capture is shown again, so coming back to this step
        // does not lose the photo.
        if (faceVsDocTOC.getDniFrontFileName() != null) {
            setImagePicture ();
        } else {
            // For example, country id 2 and the new card give "ARG2", so the front image comes
            // from getFrontDniNewResourceId(false), the id-2 variant.
            if (faceVsDocTOC.getDniType().equals(DNI_TYPE_CHILE_NEW) || faceVsDocTOC.getDniType().equals(DNI_TYPE_ARG_NEW) || faceVsDocTOC.getDniType().equals(DNI_TYPE_MX_NEW)) {
                imageView9.setImageResource(getFrontDniNewResourceId (false));
            } else if (faceVsDocTOC.getDniType().equals(DNI_TYPE_CHILE_OLD) || faceVsDocTOC.getDniType().equals(DNI_TYPE_MX_OLD) || faceVsDocTOC.getDniType().equals(DNI_TYPE_ARG_OLD)) {
                imageView9.setImageResource(getFrontDniOldResourceId (false));
            } else if(faceVsDocTOC.getDniType().equals(DNI_TYPE_PASSPORT)) {
                imageView9.setImageResource(getPassportResourceId (false));
            }

            imageView9.setVisibility(View.VISIBLE);
        }

        disableBackButton (false);
        // isValidDniFront also clears back-photo data when the type is a passport.
        if (!isValidDniFront()) {
            disableNextButton (true);
        } else {
            disableNextButton (false);
        }

        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle2.setVisibility(View.VISIBLE);
        textViewTitle3.setVisibility(View.VISIBLE);
        textViewTitle4.setVisibility(View.VISIBLE);
        imageViewTakePicture.setVisibility(View.VISIBLE);
    }

    /**
     * Back-photo step, reached only for non-passport types, so it has no passport branch. It keeps
     * the image panel and Back state of the front step it follows.
     */
    private void setBackDniUI () {
        state = Cons.TAKE_BACK_CI_PICTURE;
        textViewTitle.setVisibility(View.INVISIBLE);
        textViewTitle2.setVisibility(View.INVISIBLE);
        textViewTitle3.setVisibility(View.INVISIBLE);
        textViewTitle4.setVisibility(View.INVISIBLE);
        imageView9.setVisibility(View.INVISIBLE);

        imageViewTakePicture.setVisibility(View.INVISIBLE);
        imageViewRotateLeft.setVisibility(View.INVISIBLE);
        imageViewRotateRight.setVisibility(View.INVISIBLE);

        textViewTitle3.setText(R.string.verificate_user_view_title5);
        if (!isDoubleSign()) {
            textViewTitle4.setText(R.string.verificate_user_view_title4);
        } else {
            textViewTitle4.setText(R.string.verificate_user_view_title41);
        }
        linearLayoutImagePicture.setVisibility(View.INVISIBLE);
        imageViewTakePicture.setVisibility(View.VISIBLE);
        // A saved back photo is shown again; otherwise the sample back image for a new or old card
        // is shown.
        if (faceVsDocTOC.getDniBackFileName() != null) {
            setImagePicture ();
        } else {
            if (faceVsDocTOC.getDniType().equals(DNI_TYPE_CHILE_NEW) || faceVsDocTOC.getDniType().equals(DNI_TYPE_ARG_NEW) || faceVsDocTOC.getDniType().equals(DNI_TYPE_MX_NEW)) {
                imageView9.setImageResource(getBackDniNewResourceId ());
            } else if (faceVsDocTOC.getDniType().equals(DNI_TYPE_CHILE_OLD) || faceVsDocTOC.getDniType().equals(DNI_TYPE_MX_OLD) || faceVsDocTOC.getDniType().equals(DNI_TYPE_ARG_OLD)) {
                imageView9.setImageResource(getBackDniOldResourceId ());
            }
            imageView9.setVisibility(View.VISIBLE);
        }

        if (! isValidDniBack()) {
            disableNextButton (true);
        } else {
            disableNextButton (false);
        }

        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle2.setVisibility(View.VISIBLE);
        textViewTitle3.setVisibility(View.VISIBLE);
        textViewTitle4.setVisibility(View.VISIBLE);
        imageViewTakePicture.setVisibility(View.VISIBLE);
    }

    /**
     * Selfie step. Because isFrontCamera depends on state, setting TAKE_SELFIE_PICTURE here also
     * makes setImage decode the capture as a front-camera photo.
     */
    private void setSelfieUI () {
        state = Cons.TAKE_SELFIE_PICTURE;
        textViewTitle.setVisibility(View.INVISIBLE);
        textViewTitle2.setVisibility(View.INVISIBLE);
        textViewTitle3.setVisibility(View.INVISIBLE);
        textViewTitle4.setVisibility(View.INVISIBLE);
        imageView9.setVisibility(View.INVISIBLE);

        imageViewTakePicture.setVisibility(View.INVISIBLE);
        imageViewRotateLeft.setVisibility(View.INVISIBLE);
        imageViewRotateRight.setVisibility(View.INVISIBLE);


        // In double-sign rounds the fourth title is emptied and stays hidden, because the final
        // block below does not make it visible again.
        if (!isDoubleSign()) {
            textViewTitle3.setText(R.string.verificate_user_view_title61);
            textViewTitle4.setText(R.string.verificate_user_view_title7);
            textViewTitle4.setVisibility(View.VISIBLE);
        } else {
            textViewTitle3.setText(R.string.verificate_user_view_title62);
            textViewTitle4.setText("");
            textViewTitle4.setVisibility(View.INVISIBLE);
        }


        relativeLayoutImage.setVisibility(View.VISIBLE);
        relativeLayoutDniSelection.setVisibility(View.INVISIBLE);
        if (faceVsFaceTOC.getSelfieFileName() != null) {
            setImagePicture ();
        } else {
            if (!isDoubleSign()) {
                imageView9.setImageResource(R.drawable.ic_selfie);
            } else {
                imageView9.setImageResource(R.drawable.ic_photo_visit);
            }
            imageView9.setVisibility(View.VISIBLE);
            linearLayoutImagePicture.setVisibility(View.INVISIBLE);
        }

        // When the document check is not part of this pass, onBackState has no step to return to
        // from the selfie, so Back is greyed to match.
        if (!isFaceVsDoc() && !isDoubleSign()) {
            disableBackButton(true);
        }

        if (! isValidSelfie()) {
            disableNextButton (true);
        } else {
            disableNextButton (false);
        }

        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle2.setVisibility(View.VISIBLE);
        textViewTitle3.setVisibility(View.VISIBLE);
        imageViewTakePicture.setVisibility(View.VISIBLE);
    }

    /**
     * Signing step: the image panel and the Back/Next bar are hidden and the sign panel shown;
     * SIGN_PDF has no case in onBackState or onNextState, so only the view and sign buttons act
     * from here.
     */
    private void setPDFViewUI () {
        state = Cons.SIGN_PDF;
        textViewTitle.setVisibility(View.INVISIBLE);
        textViewTitle2.setVisibility(View.INVISIBLE);
        textViewTitle3.setVisibility(View.INVISIBLE);
        textViewTitle4.setVisibility(View.INVISIBLE);

        textViewTitle.setText(R.string.verificate_user_view_title8);
        textViewTitle2.setText(R.string.verificate_user_view_title9);
        textViewTitle3.setText("");
        textViewTitle4.setText("");

        relativeLayoutImage.setVisibility(View.INVISIBLE);
        relativeLayoutSign.setVisibility(View.VISIBLE);
        relativeLayoutButtons.setVisibility(View.INVISIBLE);
        relativeLayoutDniSelection.setVisibility(View.INVISIBLE);

        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle2.setVisibility(View.VISIBLE);
        textViewTitle3.setVisibility(View.VISIBLE);
    }

    /**
     * The stored type depends on the country: id 1 gives "CHL2", 2 gives "ARG2", 5 gives "MEX2".
     * Any other id stores null, so isValidDniType stays false and Next does not advance even
     * though it is recoloured.
     */
    private void onSelectDniNew () {
        faceVsDocTOC.setDniType(getDniTypeNew ());
        disableNextButton (false);
        setSelectDniColor (true, false, false);
    }

    /**
     * Works like onSelectDniNew, using the old-card codes; the option is only visible for
     * countries for which hasOldDni returns true.
     */
    private void onSelectDniOld () {
        faceVsDocTOC.setDniType(getDniTypeOld ());
        disableNextButton (false);
        setSelectDniColor (false, true, false);
    }


    /**
     * Passport needs no country lookup, so this always stores a non-null type.
     */
    private void onSelectDniPassport () {
        faceVsDocTOC.setDniType(DNI_TYPE_PASSPORT);
        disableNextButton (false);
        setSelectDniColor (false, false, true);
    }

    /**
     * Each flag set true gets the selected background and light text; each flag set false gets no
     * background and primary text, so passing all false clears the selection. Before Jelly Bean
     * the older setBackgroundDrawable call is used.
     */
    private void setSelectDniColor (boolean dniNew, boolean dniOld, boolean dniPassport) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            linearLayoutDniNew.setBackgroundDrawable(dniNew ? ContextCompat.getDrawable(activity, R.drawable.background_radius_selected) : null);
            linearLayoutDniOld.setBackgroundDrawable(dniOld ? ContextCompat.getDrawable(activity, R.drawable.background_radius_selected) : null);
            linearLayoutDniPassport.setBackgroundDrawable(dniPassport ? ContextCompat.getDrawable(activity, R.drawable.background_radius_selected) : null);
        } else {
            linearLayoutDniNew.setBackground(dniNew ? ContextCompat.getDrawable(activity, R.drawable.background_radius_selected) : null);
            linearLayoutDniOld.setBackground(dniOld ? ContextCompat.getDrawable(activity, R.drawable.background_radius_selected) : null);
            linearLayoutDniPassport.setBackground(dniPassport ? ContextCompat.getDrawable(activity, R.drawable.background_radius_selected) : null);
        }

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            textViewDniNew.setTextColor(dniNew ?  ContextCompat.getColor(activity, R.color.primary_text_light) : ContextCompat.getColor(activity, R.color.primary));
            textViewDniOld.setTextColor(dniOld ? ContextCompat.getColor(activity, R.color.primary_text_light) : ContextCompat.getColor(activity, R.color.primary));
            textViewDniPassport.setTextColor(dniPassport ? ContextCompat.getColor(activity, R.color.primary_text_light) : ContextCompat.getColor(activity, R.color.primary));
        } else {
            textViewDniNew.setTextColor(dniNew ? getResources().getColor(R.color.primary_text_light) : getResources().getColor(R.color.primary));
            textViewDniOld.setTextColor(dniOld ? getResources().getColor(R.color.primary_text_light) : getResources().getColor(R.color.primary));
            textViewDniPassport.setTextColor(dniPassport ? getResources().getColor(R.color.primary_text_light) : getResources().getColor(R.color.primary));
        }
    }

    /**
     * Replaces both requests, dropping the chosen type, file names, S3 paths and upload flags, and
     * resets the attempt counter. The signing entity is set before setSelectDniUI, which reads it
     * through isDoubleSign.
     */
    private void cleanUI (String signingEntity) {
        faceVsDocTOC = new FaceVsDocTOC ();
        faceVsDocTOC.setSigningEntity(signingEntity);
        faceVsFaceTOC = new FaceVsFaceTOC ();
        counter=0;
        relativeLayoutImage.setVisibility(View.INVISIBLE);
        setSelectDniColor (false, false, false);
        setSelectDniUI ();
    }

    /**
     * Goes one step back without erasing anything, so photos already captured are shown again by
     * the earlier step.
     */
    private void onBackState () {
        switch (state) {
            case Cons.TAKE_FRONT_CI_PICTURE:
                setSelectDniUI ();
                break;
            case Cons.TAKE_BACK_CI_PICTURE:
                setFrontDniUI ();
                break;
            case Cons.TAKE_SELFIE_PICTURE:
                // From the selfie, a passport returns to the front step and any card type to the
                // back step; in a face-only pass nothing happens, which matches the greyed Back.
                if (isFaceVsDoc() || isDoubleSign()) {
                    if (faceVsDocTOC.getDniType().equals(DNI_TYPE_PASSPORT)) {
                        setFrontDniUI();
                    } else {
                        setBackDniUI();
                    }
                }
                break;
            default:
                Log.d (TAG, "Option not implemented");
        }
    }

    /**
     * At the front and back steps a photo not yet uploaded is uploaded first, and validateState
     * moves forward once the upload completes; a photo already uploaded and not rotated or retaken
     * moves forward at once.
     */
    private void onNextState () {
        switch (state) {
            case Cons.DNI_SELECT:
                if (isValidDniType()) {
                    setFrontDniUI();
                }
                break;
            case Cons.TAKE_FRONT_CI_PICTURE:
                if (isValidDniFront()) {
                    if (faceVsDocTOC.isDniFrontUpload ()) {
                        if (faceVsDocTOC.getDniType().equals(DNI_TYPE_PASSPORT)) {
                            setSelfieUI();
                        } else {
                            setBackDniUI();
                        }
                    } else {
                        uploadImage();
                    }
                }
                break;
            case Cons.TAKE_BACK_CI_PICTURE:
                if (isValidDniBack()) {
                    if (faceVsDocTOC.isDniBackUpload ()) {
                        setSelfieUI();
                    } else {
                        uploadImage();
                    }
                }
                break;
            case Cons.TAKE_SELFIE_PICTURE:
                // The selfie is uploaded every time, with no check of the upload flag, because its
                // upload completion is what starts the server verification in validateState.
                if (isValidSelfie()) {
                    uploadImage ();
                }
                break;
            default:
                Log.d (TAG, "Option not implemented");
        }
    }

    /**
     * Decodes the saved file of the current step into the preview, hides the sample image and
     * shows the rotate controls; a missing file shows the file-not-found error dialog.
     */
    private void setImagePicture () {
        try {
            File file = imageUtils.getFile(getFileName ());
            String path = file.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageViewPicture.setImageBitmap(bitmap);
            imageView9.setVisibility(View.INVISIBLE);
            linearLayoutImagePicture.setVisibility(View.VISIBLE);
            imageViewRotateLeft.setVisibility(View.VISIBLE);
            imageViewRotateRight.setVisibility(View.VISIBLE);
            disableNextButton(false);
        } catch (FileNotFoundException e) {
            Log.e (TAG, e.getMessage (), e);
            uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_FILE_NOT_FOUND));
            ErrorLog.getInstance().display (e.getMessage(), e);
        }
    }

    /**
     * Left gives -90 degrees and right +90. The rotated bitmap is written back under the same file
     * name and the upload flag is cleared, so the next Next uploads the rotated version again.
     */
    private void rotateImage (boolean left) {
        try {
            File file = imageUtils.getFile(getFileName ());
            String path = file.getAbsolutePath();
            int angle = 90;
            if (left) { angle *= -1; }

            Bitmap bitmap = sharedMethods.rotateImage(path, angle);
            imageViewPicture.setImageBitmap(bitmap);
            sharedMethods.saveBitmapInExternalStorage (activity, bitmap, getFileName(), false);
            setUploadFile (false);
        } catch (Exception e) {
            Log.e (TAG, e.getMessage (), e);
            uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_FILE_NOT_FOUND));
            ErrorLog.getInstance().display (e.getMessage(), e);
        }
    }

    /**
     * The output file is named after the current step and the request code is state, so
     * onActivityResult and setImage can tell which photo came back. The grant flags let the camera
     * app write to the URI.
     */
    private void imageFromCamera () {
        File file = imageUtils.createFile (getImageName ());
        photoURI = imageUtils.uriFromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (photoURI != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }
        // state must not change until the camera returns, because setImage reads it to name and
        // store the result.
        activity.startActivityForResult(intent, state);
    }

    /**
     * Only RESULT_OK is handled; a cancelled capture leaves the previous photo and file name as
     * they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Cons.TAKE_FRONT_CI_PICTURE:
                case Cons.TAKE_BACK_CI_PICTURE:
                case Cons.TAKE_SELFIE_PICTURE:
                    setImage ();
                    break;
                default:
                    Log.e (TAG, "Result not implemented");
            }
        }
    }

    /**
     * The new name is the step name, the user id and the time in seconds, e.g.
     * "front-picture-42-123456" for user 42. The name returned by saveBitmapInExternalStorage is
     * stored, the upload flag is cleared and the preview refreshed.
     */
    private void setImage (){
        try {
            long times = System.currentTimeMillis() / 1000;
            String image_name = getImageName() + "-" + Integer.toString(Rocketpin.getInstance().getUser(activity).getId()) + "-" + times;
            Bitmap bitmap = sharedMethods.decodeUri(activity, photoURI, isFrontCamera());
            String fileName = sharedMethods.saveBitmapInExternalStorage(activity, bitmap, image_name, false);
            setFileName(fileName);
            setUploadFile(false);
            setImagePicture();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display (e.getMessage(), e);
        }
    }

    /**
     * Uploads the current step's file under its own file name into the user's bucket plus the
     * s3_images_folder string. On COMPLETED the dialog closes and validateState records the path
     * and moves on; FAILED and onError show an error instead.
     */
    private void uploadImage () {
        uiUtils.showProgressDialog();
        try {
            AmazonS3Client amazonS3Client = AmazonS3Utils.getAmazonS3Client(activity, 50000);
            File file = imageUtils.getFile(getFileName());
            TransferUtility transferUtility = TransferUtility.builder().context(activity).s3Client(amazonS3Client).build();
            // getFileName and, later, validateState both read state, so the step must not change
            // while the upload is running.
            TransferObserver observer = transferUtility.upload(user.getS3FilesBucket() + activity.getResources().getString(R.string.s3_images_folder), getFileName(), file);

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState ts) {
                    Log.d(TAG, "State: " + ts.name());
                    if (ts.equals(TransferState.COMPLETED)) {
                        Log.d(TAG, "TOC image: " + getFileName());
                        uiUtils.dismissProgressDialog();
                        validateState (user.getS3FilesBucket());
                    } else if (ts.equals(TransferState.FAILED)) {
                        uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_GENERAL));
                        uiUtils.dismissProgressDialog();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) { }

                @Override
                public void onError(int id, Exception ex) {
                    uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_UPLOAD_IMAGE));
                    uiUtils.dismissProgressDialog();
                    Log.e(TAG, ex.getMessage(), ex);
                }
            });
        } catch (Exception e) {
            uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_GENERAL));
            uiUtils.dismissProgressDialog();
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display (e.getMessage(), e);
        }
    }

    /**
     * After an upload, stores the public path, made of image_path, the folder, s3_images_folder,
     * "/" and the file name, in the request for the current step, marks it uploaded and goes on to
     * the next step or the server check.
     */
    private void validateState (String folderName) {
        switch (state) {
            case Cons.TAKE_FRONT_CI_PICTURE:
                faceVsDocTOC.setDniFront(getResources().getString(R.string.image_path) + folderName + getResources().getString(R.string.s3_images_folder) + "/" + getFileName ());
                faceVsDocTOC.setDniFrontUpload(true);
                // A passport goes straight from front to selfie; any card type goes to the back
                // step.
                if (faceVsDocTOC.getDniType().equals(DNI_TYPE_PASSPORT)) {
                    setSelfieUI();
                } else {
                    setBackDniUI();
                }
                break;
            case Cons.TAKE_BACK_CI_PICTURE:
                faceVsDocTOC.setDniBack(getResources().getString(R.string.image_path) + folderName + getResources().getString(R.string.s3_images_folder) + "/" + getFileName ());
                faceVsDocTOC.setDniBackUpload(true);
                setSelfieUI();
                break;
            case Cons.TAKE_SELFIE_PICTURE:
                // A confirmed document check means this selfie is for the face check, except in
                // the double-sign round, which repeats the document check. Otherwise the document
                // check runs with this selfie. "confirmed".equals also handles a null status.
                if ("confirmed".equals(toc.getFaceVsDocStatus())) {
                    faceVsFaceTOC.setCurrentSelfie(getResources().getString(R.string.image_path) + folderName + getResources().getString(R.string.s3_images_folder) + "/" + getFileName ());
                    faceVsFaceTOC.setUpload(true);
                    if (signDoc != null && signDoc.getSigningEntity().equals("double") && isDoubleSign()) {
                        faceVsDocTOC ();
                    } else {
                        faceVsFaceTOC ();
                    }
                } else {
                    faceVsFaceTOC.setCurrentSelfie(getResources().getString(R.string.image_path) + folderName + getResources().getString(R.string.s3_images_folder) + "/" + getFileName ());
                    faceVsFaceTOC.setUpload(true);
                    faceVsDocTOC ();
                }
                break;
            default:
                Log.d (TAG, "Option not implemented");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A granted camera or storage permission runs the check again, so the next missing
        // permission is requested or the flow starts.
        if (grantResults[0] != PackageManager.PERMISSION_DENIED && (requestCode == 3 || requestCode == 2)) {
            checkPermissions();
        }
    }

    /**
     * Documents with id 0 or less are refused with a toast. Otherwise "<id>.pdf" is downloaded for
     * this mission, written to a file named by the id and opened in any app that views PDFs.
     */
    private void openPDF () {
        if (signDoc.getId() > 0) {
            String filename = Long.toString(signDoc.getId()) + ".pdf";
            uiUtils.showProgressDialog();
            rocketpinAPI.downloadDocument(filename, getMissionId(), new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError error, Object data) {
                    uiUtils.dismissProgressDialog();
                    if (error.ifNotError()) {
                        try {
                            File file = pdfUtils.createFile(Long.toString(signDoc.getId()), (ResponseBody)data);
                            Uri uri = pdfUtils.uriFromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(intent);
                            // The preview flag is set only after the viewer was started without an
                            // exception, and signPDF checks this flag.
                            signDoc.setPreview(true);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, e.getMessage(), e);
                            Toast.makeText(activity, getString(R.string.verificate_user_no_pdf_app_preview), Toast.LENGTH_SHORT).show();
                            ErrorLog.getInstance().display (e.getMessage(), e);
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                            uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_GENERAL));
                            ErrorLog.getInstance().display (e.getMessage(), e);
                        }
                    } else {
                        uiUtils.showErrorDialog(error);
                    }
                }
            });
        } else {
            Toast.makeText(activity, getString(R.string.verificate_user_act_alert_doc_preview), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A document that requires a preview cannot be signed until openPDF has set its preview flag;
     * otherwise only a toast is shown.
     */
    private void signPDF () {
        boolean canSign = true;
        if (signDoc.isNeedPreview()) {
            if (!signDoc.isPreview()) {
                canSign = false;
            }
        }

        if (canSign) {
            uiUtils.showProgressDialog ();
            SignPDFTOC signPDFTOC = new SignPDFTOC();
            signPDFTOC.setDocumentId (signDoc.getId());
            rocketpinAPI.signPDFTOC (signPDFTOC, getMissionId(), new OnFinishThreadListener() {
                @Override
                public void onFinish (RocketpinError error, Object data) {
                    uiUtils.dismissProgressDialog ();
                    if (error.ifNotError ()) {
                        // Marks the signed document in the mission's list, then setSignDoc picks
                        // the next unsigned one for the same trigger action; when there is none
                        // the activity finishes with result 1.
                        updateSignDocReadySigned ();
                        setSignDoc ();
                        if (signDoc != null) {
                            setPDFViewUI();
                            Toast.makeText(activity, getString(R.string.verificate_user_act_dialog_sign_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            authorizedUser();
                        }
                    } else {
                        uiUtils.showErrorDialog(error);
                    }
                }
            });
        } else {
            Toast.makeText(activity, getString(R.string.verificate_user_act_alert_sign), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the uploaded selfie path into the document request, so the server compares that face
     * with the document photos, then calls the API with the mission id.
     */
    private void faceVsDocTOC() {
        faceVsDocTOC.setSelfie(faceVsFaceTOC.getCurrentSelfie());
        uiUtils.showProgressDialog();
        rocketpinAPI.faceVsDocTOC(faceVsDocTOC, getMissionId(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object data) {
                responseHandler(error, data, true);
            }
        });
    }

    /**
     * Sends only the selfie request; unlike faceVsDocTOC, no mission id is passed.
     */
    private void faceVsFaceTOC() {
        uiUtils.showProgressDialog();
        rocketpinAPI.faceVsFaceTOC(faceVsFaceTOC, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object data) {
                responseHandler(error, data, false);
            }
        });
    }

    /**
     * Handles both checks. A successful call replaces toc with the server's answer and reads the
     * status for the check that ran: "confirmed" moves on, "partial" returns to document choice,
     * and anything else counts as a failed attempt.
     */
    private void responseHandler(RocketpinError error, Object data, boolean faceVsDoc) {
        uiUtils.dismissProgressDialog();
        if (error.ifNotError()) {
            toc = (TOC) data;
            String result;
            if (faceVsDoc) {
                result = toc.getFaceVsDocStatus();
            } else {
                result = toc.getFaceVsFaceStatus();
            }
            if (result.equals("confirmed")) {
                // After confirmation a pending signature document leads to signing, or to another
                // capture round when the document is "double" and this round's signing entity is
                // "admin_user"; with nothing to sign the result is 1.
                if (signDoc != null && signDoc.isSignature()) {
                    if (signDoc.getSigningEntity().equals("double") && faceVsDocTOC.getSigningEntity().equals("admin_user")) {
                        cleanUI("double");
                    } else {
                        setPDFViewUI();
                    }
                } else {
                    authorizedUser();
                }
            } else if (result.equals("partial")) {
                Toast.makeText(activity, getString(R.string.verificate_user_act_alert_not_have_dni_info), Toast.LENGTH_SHORT).show();
                if (isFaceVsDoc()) {
                    setSelectDniUI();
                }
            } else {
                // counter starts at 0, so the first two failures raise it to 1 and 2 and show a
                // message, and the third ends the activity as unauthorized.
                if (counter >= 2) {
                    unauthorizedUser();
                } else {
                    counter++;
                    // A biometric result below 1 shows the biometric-negative message; otherwise
                    // the face-not-found message is shown.
                    if (toc.getBiometricResult() < 1) {
                        Toast.makeText(activity, getString(R.string.verificate_user_act_alert_biometric_negative), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, getString(R.string.verificate_user_act_alert_face_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            if (counter >= 2) {
                unauthorizedUser ();
            } else {
                counter++;
                uiUtils.showErrorDialog(error);
                // A call error with a code strictly between 400 and 500, in a pass that includes
                // the document check, also returns to document choice so new photos can be taken.
                if ((error.getCode() > 400 && error.getCode() < 500) && isFaceVsDoc()) {
                    setSelectDniUI();
                }
            }
        }
    }

    private void authorizedUser () {
        verificationResult(1);
    }

    /**
     * The failure result is 2 when there is no document to sign and 3 when one was waiting.
     */
    private void unauthorizedUser () {
        if (signDoc == null) {
            verificationResult(2);
        } else {
            verificationResult(3);
        }
    }

    /**
     * RESULT_OK is set for success and failure alike; the caller tells them apart by the int extra
     * "verificate_result".
     */
    private void verificationResult (int result) {
        Intent intent = new Intent ();
        intent.putExtra("verificate_result", result);
        activity.setResult(RESULT_OK, intent);
        activity.finish ();
    }

    /**
     * Loops over every document with no break, so when several unsigned signature documents match
     * the trigger action the last one in the list wins; a null mission leaves signDoc null.
     */
    private void setSignDoc () {
        signDoc = null;
        if (mission != null) {
            for (Document document : mission.getDocuments()) {
                if (document.isSignature()) {
                    if (!document.isAlreadySigned()) {
                        if (document.getTriggerAction().equals(triggerAction)) {
                            signDoc = document;
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by id in the mission's own list so the next setSignDoc call skips this document.
     */
    private void updateSignDocReadySigned () {
        for (Document document : mission.getDocuments()) {
            if (document.getId() == signDoc.getId()) {
                document.setAlreadySigned(true);
            }
        }
    }

    private boolean isFrontCamera () {
        // Only the selfie step is treated as a front-camera capture when the photo is decoded.
        return state == Cons.TAKE_SELFIE_PICTURE;
    }

    private boolean isDoubleSign (){
        // Reads the signing entity of the current request, which cleanUI sets, not that of
        // signDoc.
        return faceVsDocTOC.getSigningEntity().equals("double");
    }

    private boolean isFaceVsDoc () {
        // False only when the document check is confirmed and the face check is not, e.g.
        // "confirmed" and "pending"; true when the document check is missing or unconfirmed, or
        // when both are confirmed.
        return toc.getFaceVsDocStatus() == null || !toc.getFaceVsDocStatus().equals("confirmed") || "confirmed".equals(toc.getFaceVsFaceStatus());
    }

    /**
     * Gives null for steps that take no photo.
     */
    private String getImageName () {
        switch (state) {
            case Cons.TAKE_FRONT_CI_PICTURE:
                return FRONT_DNI_PICTURE;
            case Cons.TAKE_BACK_CI_PICTURE:
                return BACK_DNI_PICTURE;
            case Cons.TAKE_SELFIE_PICTURE:
                return SELFIE_PICTURE;
            default:
                return null;
        }
    }

    /**
     * Routes the flag to the request that owns the current step's photo; it does nothing outside
     * the three capture steps.
     */
    private void setUploadFile (boolean upload) {
        switch (state) {
            case Cons.TAKE_FRONT_CI_PICTURE:
                faceVsDocTOC.setDniFrontUpload(upload);
                break;
            case Cons.TAKE_BACK_CI_PICTURE:
                faceVsDocTOC.setDniBackUpload(upload);
                break;
            case Cons.TAKE_SELFIE_PICTURE:
                faceVsFaceTOC.setUpload(upload);
                break;
            default:
                break;
        }
    }

    /**
     * Routes the saved file name in the same way as setUploadFile; it does nothing outside the
     * capture steps.
     */
    private void setFileName (String filename) {
        switch (state) {
            case Cons.TAKE_FRONT_CI_PICTURE:
                faceVsDocTOC.setDniFrontFileName(filename);
                break;
            case Cons.TAKE_BACK_CI_PICTURE:
                faceVsDocTOC.setDniBackFileName(filename);
                break;
            case Cons.TAKE_SELFIE_PICTURE:
                faceVsFaceTOC.setSelfieFileName(filename);
                break;
            default:
                break;
        }
    }

    /**
     * Reads back what setFileName stored for the current step; null outside the capture steps or
     * before any capture.
     */
    private String getFileName () {
        switch (state) {
            case Cons.TAKE_FRONT_CI_PICTURE:
                return faceVsDocTOC.getDniFrontFileName();
            case Cons.TAKE_BACK_CI_PICTURE:
                return faceVsDocTOC.getDniBackFileName();
            case Cons.TAKE_SELFIE_PICTURE:
                return faceVsFaceTOC.getSelfieFileName();
            default:
                return null;
        }
    }

    /** UI **/
    private void disableBackButton (boolean disable) {
        // Only the text colour changes; the button stays clickable, and onBackState decides
        // whether anything happens.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            buttonBack.setTextColor(disable ? ContextCompat.getColor(activity, R.color.disable) : ContextCompat.getColor(activity, R.color.primary));
        } else {
            buttonBack.setTextColor(disable ? getResources().getColor(R.color.disable) : getResources().getColor(R.color.primary));
        }
    }

    private void disableNextButton (boolean disable) {
        // Like disableBackButton, this only recolours Next; onNextState repeats the validity
        // checks itself.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            buttonNext.setTextColor(disable ? ContextCompat.getColor(activity, R.color.disable) : ContextCompat.getColor(activity, R.color.primary));
        } else {
            buttonNext.setTextColor(disable ? getResources().getColor(R.color.disable) : getResources().getColor(R.color.primary));
        }
    }

    private void changeTextViewTextColor (TextView textView, int color) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            textView.setTextColor(ContextCompat.getColor(activity, color));
        } else {
            textView.setTextColor(getResources().getColor(color));
        }
    }

    private String getMissionId () {
        if (mission != null) {
            // Falls back to an empty string when no mission was passed.
            return mission.getId();
        } else {
            return "";
        }
    }

    /** VALIDATIONS **/
    private boolean isValidDniType () {
        // Only a non-null type counts, so a country with no matching code never passes.
        return faceVsDocTOC.getDniType() != null;
    }


    private boolean isValidDniFront () {
        // For passports it also clears the back photo's path, upload flag and file name, so data
        // left from a card chosen earlier is not sent. It runs whenever the front step is shown or
        // left.
        if (faceVsDocTOC.getDniFrontFileName() == null) {
            return false;
        } else if (faceVsDocTOC.getDniType().equals(DNI_TYPE_PASSPORT)) {
            faceVsDocTOC.setDniBack(null);
            faceVsDocTOC.setDniBackUpload(false);
            faceVsDocTOC.setDniBackFileName(null);
        }
        return true;
    }

    private boolean isValidDniBack () {
        // Only a captured file is required here; whether it was uploaded is checked in
        // onNextState.
        return faceVsDocTOC.getDniBackFileName() != null;
    }

    private boolean isValidSelfie () {
        // Only a captured selfie file is required; upload and verification follow in onNextState.
        return faceVsFaceTOC.getSelfieFileName() != null;
    }

    /** DATA **/
    // Paises: 1 Chile, 2 Argentina, 5 Mexico
    private int getFrontDniNewResourceId (boolean mini) {
        // Any other country id falls back to the images for id 1; the other image lookups below
        // follow the same rule.
        switch (user.getCountry().getId()) {
            case 1:
                return mini ? R.drawable.ic_dni_new_front_min_chile : R.drawable.ic_dni_new_front_chile;
            case 2:
                return mini ? R.drawable.ic_dni_new_front_min_arg : R.drawable.ic_dni_new_front_arg;
            case 5:
                return mini ? R.drawable.ic_dni_new_front_min_mx : R.drawable.ic_dni_new_front_mx;
            default:
                return mini ? R.drawable.ic_dni_new_front_min_chile : R.drawable.ic_dni_new_front_chile;
        }
    }

    private int getFrontDniOldResourceId (boolean mini) {
        switch (user.getCountry().getId()) {
            case 1:
                return mini ? R.drawable.ic_dni_old_front_min_chile : R.drawable.ic_dni_old_front_chile;
            case 2:
                return mini ? R.drawable.ic_dni_old_front_min_arg : R.drawable.ic_dni_old_front_arg;
            case 5:
                return mini ? R.drawable.ic_dni_old_front_min_mx : R.drawable.ic_dni_old_front_mx;
            default:
                return mini ? R.drawable.ic_dni_old_front_min_chile : R.drawable.ic_dni_old_front_chile;
        }
    }

    private int getBackDniNewResourceId () {
        switch (user.getCountry().getId()) {
            case 1:
                return R.drawable.ic_dni_new_back_chile;
            case 2:
                return R.drawable.ic_dni_new_back_arg;
            case 5:
                return R.drawable.ic_dni_new_back_mx;
            default:
                return R.drawable.ic_dni_new_back_chile;
        }
    }

    private int getBackDniOldResourceId () {
        switch (user.getCountry().getId()) {
            case 1:
                return R.drawable.ic_dni_old_back_chile;
            case 2:
                return R.drawable.ic_dni_old_back_arg;
            case 5:
                return R.drawable.ic_dni_old_back_mx;
            default:
                return R.drawable.ic_dni_old_back_chile;
        }
    }

    private int getPassportResourceId (boolean mini) {
        switch (user.getCountry().getId()) {
            case 1:
                return mini ? R.drawable.ic_dni_passport_min_chile : R.drawable.ic_dni_passport_chile;
            case 2:
                return mini ? R.drawable.ic_dni_passport_min_arg: R.drawable.ic_dni_passport_arg;
            case 5:
                return mini ? R.drawable.ic_dni_passport_min_mx: R.drawable.ic_dni_passport_mx;
            default:
                return mini ? R.drawable.ic_dni_passport_min_chile : R.drawable.ic_dni_passport_chile;
        }
    }

    private String getDniTypeNew () {
        // No code for other country ids: null leaves the type unset, so the selection step cannot
        // advance.
        switch (user.getCountry().getId()) {
            case 1:
                return DNI_TYPE_CHILE_NEW;
            case 2:
                return DNI_TYPE_ARG_NEW;
            case 5:
                return DNI_TYPE_MX_NEW;
            default:
                return null;
        }
    }

    private String getDniTypeOld () {
        switch (user.getCountry().getId()) {
            case 1:
                return DNI_TYPE_CHILE_OLD;
            case 2:
                return DNI_TYPE_ARG_OLD;
            case 5:
                return DNI_TYPE_MX_OLD;
            default:
                return null;
        }
    }

    private boolean hasOldDni () {
        // Returns true only for ids 1, 2 and 5, matching the ids for which getDniTypeOld returns a
        // code.
        switch (user.getCountry().getId()) {
            case 1:
                return true;
            case 2:
                return true;
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Country id 1 uses plain Spanish; any other country uses Spanish with its ISO3 short name in
     * upper case, e.g. "mex" gives Locale("es", "MEX").
     */
    private void setLocale () {
        User user = Rocketpin.getInstance().getUser(this);
        if (user.getCountry().getId() == 1) {
            configLocale (null);
        } else {
            configLocale (user.getCountry().getShortNameISO3().toUpperCase());
        }
    }

    /**
     * Sets the process default locale and updates the base context's resources, so strings and
     * layouts loaded afterwards use it; for this reason it runs before setContentView.
     */
    private void configLocale (String countryCode) {
        Locale locale;
        if (countryCode != null) {
            locale = new Locale("es", countryCode);
        } else {
            locale = new Locale("es");
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
