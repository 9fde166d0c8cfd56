package com.lanvaria.myseryshop492187.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.ImageUrl;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.utils.AmazonS3Utils;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.io.File;
import java.util.ArrayList;

public class ImageUploaderThread extends AsyncTask<String, Void, Boolean> {

    private Context activity;
    private SharedMethods sharedMethods;
    private OnFinishThreadListener onFinishThreadListener;
    private ArrayList<ImageUrl> imagesUrls = new ArrayList<ImageUrl>();

    private Exception exception = null;
    private RocketpinError rocketpinError = new RocketpinError();

    private ArrayList<ImageUrl> imagesUrlsExist = new ArrayList<ImageUrl>();


    public ImageUploaderThread(Context activity, ArrayList<ImageUrl> imagesUrls, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
        this.imagesUrls = imagesUrls;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {

        Response response = new Response();
        if (sharedMethods.isOnline()) {

            if (!imagesUrls.isEmpty()) {

                Rocketpin rocketpin = Rocketpin.getInstance();
                User user = rocketpin.getUser(activity);
                AmazonS3Client s3 = AmazonS3Utils.getAmazonS3Client(activity);
                Log.e("S3AccesKey: ", user.getS3AccesKey());
                for (int i = 0; i < imagesUrls.size(); i++) {

                    try {

                        String fullPath = this.activity.getExternalFilesDir(null).getAbsolutePath() + this.activity.getResources().getString(R.string.image_url);
                        File file = new File(fullPath);
                        file.mkdirs();

                        File file2Upload = new File(file, imagesUrls.get(i).getImageUrl());
                        boolean exist = s3.doesObjectExist(user.getS3FilesBucket() + this.activity.getResources().getString(R.string.s3_images_folder), imagesUrls.get(i).getImageUrl());
                        if (exist) {
                            Log.e("imagen existe", imagesUrls.get(i).getImageUrl());
                        } else {
                            Log.e("imagen NUEVA", imagesUrls.get(i).getImageUrl());
                        }

                        if (!exist) {

                            TransferUtility transferUtility = TransferUtility.builder().context(activity).s3Client(s3).build();
                            TransferObserver observer = transferUtility.upload(user.getS3FilesBucket() + this.activity.getResources().getString(R.string.s3_images_folder), imagesUrls.get(i).getImageUrl(), file2Upload);
                            imagesUrls.get(i).setObserverId(observer.getId());


                            observer.setTransferListener(new TransferListener() {

                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    Log.e("onStateChanged", state.name());
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                    float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                                    int percentDone = (int) percentDonef;
                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    ErrorLog errorLog = ErrorLog.getInstance();
                                    errorLog.display("upload image", ex);
                                }

                            });

                            TransferState transferState = TransferState.IN_PROGRESS;
                            transferState = TransferState.COMPLETED;
                            transferState = observer.getState();

                        } else {
                            imagesUrlsExist.add(imagesUrls.get(i));

                        }

                    } catch (Exception e) {
                        this.exception = e;
                        ErrorLog.getInstance().display("ImageUploaderThread, response: " + response.getResponseString(), e);
                    }

                }
            }

        } else {

            rocketpinError.setCode(1001);

        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if (exception != null) {

            rocketpinError.setCode(1004);

        }

        onFinishThreadListener.onFinish(rocketpinError, this.imagesUrlsExist);

    }

    private ImageUrl getImageUrlByObserver(int observerId){

        ImageUrl iu = new ImageUrl();

        for(int i = 0; i < imagesUrls.size(); i++){
            if(observerId == imagesUrls.get(i).getObserverId()){
                iu = imagesUrls.get(i);
                break;
            }
        }

        return iu;
    }
}
