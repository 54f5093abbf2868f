/*
 * An activity that hosts NativeCameraFragment for scanning, gets camera permission and runs the
 * paid-feature purchase flow. onCreate registers JumpReceiver, adds the fragment, and then either
 * enables the camera at once or asks for permission. onRequestPermissionsResult then enables the
 * camera or closes the screen. When the product is not recorded as bought, an offer dialog is
 * shown whose handler may set up PurchaseUtil; dialog 1, opened by broadcast, offers the same
 * setup. The handler field starts buyItem on message 1000. Images returned to onActivityResult are
 * re-encoded as PNG and passed to processStillImage.
 */
package com.minetia.dictionary.waygoscan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.BelvirelProduct;
import com.minetia.dictionary.util.PurchaseUtil;
import com.minetia.wcc.dictionary.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScanActivity extends BaseActivity {
    private IntentFilter itFilter;
    private JumpReceiver jumper;

    /**
     * Request codes accepted by onActivityResult for a picked image.
     */
    public static int SELECT_PIC_KITKAT = 233;
    public static int SELECT_PIC = 234;
    private static final String TAG = ScanActivity.class.getCanonicalName();


    private PurchaseUtil purchaseUtil;
    private BelvirelProduct belvirelProduct;
    /**
     * Receives PurchaseUtil's messages once setHandler is called. purchaseUtil and belvirelProduct
     * are assigned before every setHandler call, so both exist when message 1000 arrives. The same
     * value given to setProductId is passed to buyItem.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                purchaseUtil.buyItem(belvirelProduct.getPriceAndroid());
            }
        }
    };

    NativeCameraFragment cameraFragment;

    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 300;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        long t0=System.currentTimeMillis();

        setContentView(R.layout.activity_camera);

        // JumpReceiver listens for these three actions until onDestroy unregisters it.
        jumper = new JumpReceiver();
        itFilter = new IntentFilter("com.minetia.dictionary.jump.search");
        itFilter.addAction("purchaseBelvirelDialog");
        itFilter.addAction("com.minetia.dictionary.finish.scan");
        registerReceiver(jumper, itFilter);

        cameraFragment=new NativeCameraFragment();
        // commit only schedules the transaction, so the fragment's view may not exist yet when
        // setInitcameraable runs below. The stored flag lets onCreateView build the camera at that
        // later point.
        getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, cameraFragment).commit();

        // Without camera permission, a request is made and the camera waits for
        // onRequestPermissionsResult. With it, the fragment is told to build the camera now.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }else{
            cameraFragment.setInitcameraable(true);
        }


        Log.e("ScanActivity--oncreate", (System.currentTimeMillis() - t0) + "ms");

            // Only message 2 does anything. Once purchaseAccChecking approves, it sets up
            // PurchaseUtil for the product and hands it the handler field, much as the OK button
            // of dialog 1 does.
            final Handler purchaseHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    switch (msg.what) {
                        case 2: {
                            if (MemberShipManager.getInstance().purchaseAccChecking(ScanActivity.this)) {
                                belvirelProduct = new BelvirelProduct();

                                String[] productID = {belvirelProduct.getPriceAndroid()};
                                purchaseUtil = new PurchaseUtil(ScanActivity.this);

                                purchaseUtil.setProductId(productID);
                                purchaseUtil.initPurchase();
                                purchaseUtil.setHandler(handler, true);
                            }

                            break;
                        }
                        default:
                            break;
                    }
                }
            };

        // The offer dialog appears only when this product id is not recorded as bought.
        // purchaseHandler receives the dialog's messages.
        if (!IDAO.getProductIsBuy("com.minetia.wccdictionary.belvirel_translate")) {
            showFeelGoodDialog(R.layout.dialog_after_scan_nobuy, lanPref.getPreferenceStringValue("tutorial_txt_1waygo"), lanPref.getPreferenceStringValue("common_btn_buynow"), lanPref.getPreferenceStringValue("common_btn_trynow"), purchaseHandler);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(jumper);

        // purchaseUtil exists only if a purchase setup was started.
        if (purchaseUtil != null) {
            purchaseUtil.stopPucahse();
        }

    }

    /**
     * id is not checked, so every showDialog call gets this purchase dialog. The receiver opens it
     * with id 1, which both buttons dismiss.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        belvirelProduct = new BelvirelProduct();
        String priceAndroid = belvirelProduct.getPriceAndroid();
        String strTitle = getResources().getString(R.string.purchaseDlog_belvirel_title);

        String srtBody = getResources().getString(R.string.purchaseDlog_belvirel_body);
        String strCancel = getResources().getString(R.string.purchaseDlog_close);
        String price = pref.getPreferenceStringValue(priceAndroid);
        // The price shown is the one stored in prefs under the product id. With no stored value,
        // the button reads $14.99.
        String strBuyItem = (price == null) ? "$14.99" : price;

        dialog = new Dialog(this, R.style.giftDialog);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_two_btn, null);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
        TextView tvBody = (TextView) v.findViewById(R.id.tvDilogBody);
        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Button btnOK = (Button) v.findViewById(R.id.btnOK);

        tvTitle.setText(strTitle);
        tvBody.setText(srtBody);
        tvBody.setGravity(Gravity.CENTER);
        btnCancel.setText(strCancel);
        btnOK.setText(strBuyItem);

        dialog.setContentView(v);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the dialog also closes the scan screen.
                dismissDialog(1);
                finish();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sets up the purchase the same way purchaseHandler does, but without the
                // purchaseAccChecking step.
                dismissDialog(1);

                belvirelProduct = new BelvirelProduct();
                String[] productID = {belvirelProduct.getPriceAndroid()};

                purchaseUtil = new PurchaseUtil(ScanActivity.this);

                purchaseUtil.setProductId(productID);
                purchaseUtil.initPurchase();
                purchaseUtil.setHandler(handler, true);

            }
        });

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for one of the two request codes, with a URI present, is
        // processed.
        if (resultCode == RESULT_OK && (requestCode == SELECT_PIC || requestCode == SELECT_PIC_KITKAT)
                && data != null && data.getData() != null) {
            Bitmap b = null;
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                if (in != null) {
                    // decodeStream returns null for data that is not an image. The null check
                    // below turns that into an early return, as it does after a read error.
                    b = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not read the picked image", e);
            }
            if (b == null) {
                return;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // The bitmap is re-encoded as PNG bytes, and the whole array, from offset 0 to its
            // length, goes to the static g_belvirel for still-image processing.
            b.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            CameraPreview.g_belvirel.processStillImage(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // setInitcameraable builds the camera at once if the fragment's view exists;
                    // otherwise onCreateView builds it when it runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraFragment.setInitcameraable(true);
                        }
                    });

                } else {
                    // Camera permission denied: the scan screen cannot work.
                    finish();
                }
                return;
            }
        }
    }





    /**
     * The jump.search and finish.scan actions close this screen. purchaseBelvirelDialog opens dialog
     * 1.
     */
    private class JumpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate delivers only these three actions, so exactly one
            // branch runs for each broadcast.
            if (intent.getAction().equals("com.minetia.dictionary.jump.search")) {
                ScanActivity.this.finish();
            }

            if (intent.getAction().equals("purchaseBelvirelDialog")) {
                // showDialog builds dialog 1 through onCreateDialog on first use and reuses it
                // after that.
                showDialog(1);
            }

            if (intent.getAction().equals("com.minetia.dictionary.finish.scan")) {
                ScanActivity.this.finish();
            }

        }
    }




}
