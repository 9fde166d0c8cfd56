package com.lanvaria.myseryshop492187.activities.camera.scan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanvaria.myseryshop492187.R;

/**
 * Lets the user pick the camera the scanner uses, by its id. Both buttons hand a camera id back,
 * the chosen one or the one it started with, because the scanner stops its camera while this is
 * open.
 */
public class CameraSelectorDialogFragment extends DialogFragment {

    public interface CameraSelectorDialogListener {
        void onCameraSelected(int cameraId);
    }

    private static final String CAMERA_ID = "cameraId";
    private CameraSelectorDialogListener listener;
    private int cameraId;

    public static DialogFragment newInstance(CameraSelectorDialogListener listener, int cameraId) {
        CameraSelectorDialogFragment fragment = new CameraSelectorDialogFragment();
        fragment.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putInt(CAMERA_ID, cameraId);
        fragment.setArguments(arguments);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After a recreation the hosting scanner is the listener.
        if (listener == null) {
            listener = (CameraSelectorDialogListener) getActivity();
        }
        final int initialCameraId = getArguments().getInt(CAMERA_ID);
        cameraId = initialCameraId;

        int numberOfCameras = Camera.getNumberOfCameras();
        String[] cameraNames = new String[numberOfCameras];
        // -1 (no camera picked yet) checks the first one, which the scanner opens by default.
        int checkedIndex = 0;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraNames[i] = "Cámara frontal";
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraNames[i] = "Cámara trasera";
            } else {
                cameraNames[i] = "Cámara " + i;
            }
            if (i == initialCameraId) {
                checkedIndex = i;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_camera)
                .setSingleChoiceItems(cameraNames, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraId = which;
                    }
                })
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCameraSelected(cameraId);
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCameraSelected(initialCameraId);
                    }
                })
                .create();
    }
}
