package com.lanvaria.myseryshop492187.utils;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.User;

/**
 * S3 clients signed with the logged-in user's file keys. The endpoint comes from
 * R.string.s3_endpoint; buckets are addressed by path, since callers pass "bucket/folder".
 */
public class AmazonS3Utils {

    public static AmazonS3Client getAmazonS3Client(Context context) {
        return getAmazonS3Client(context, new ClientConfiguration());
    }

    /**
     * timeout in milliseconds, for both connecting and reading.
     */
    public static AmazonS3Client getAmazonS3Client(Context context, int timeout) {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setConnectionTimeout(timeout);
        clientConfiguration.setSocketTimeout(timeout);
        return getAmazonS3Client(context, clientConfiguration);
    }

    private static AmazonS3Client getAmazonS3Client(Context context, ClientConfiguration clientConfiguration) {
        User user = Rocketpin.getInstance().getUser(context);
        AmazonS3Client amazonS3Client = new AmazonS3Client(
                new BasicAWSCredentials(user.getS3AccesKey(), user.getS3SecretKey()), clientConfiguration);
        amazonS3Client.setEndpoint(context.getString(R.string.s3_endpoint));
        amazonS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return amazonS3Client;
    }
}
