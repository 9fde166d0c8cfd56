package com.lanvaria.myseryshop492187.activities.camera.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.Result;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans one code for a form's scanner field and returns its text in the extra "data". The form
 * reads that extra whatever the result, so leaving without a scan returns "" too.
 */
public class CameraScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_scanner);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scannerView = (ZXingScannerView) findViewById(R.id.scannerView);

        // The camera starts in onResume, which runs again once the permission dialog closes.
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        returnData(result.getText(), RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        returnData("", RESULT_CANCELED);
    }

    private void returnData(String data, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(resultCode, intent);
        finish();
    }
}
