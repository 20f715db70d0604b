/*
 * Asks another app to enable a sticker pack and reacts to its answer. addStickerPack or
 * addStickerPackWithListener stores the pack and optional listener in fields, then starts the
 * ENABLE_STICKER_PACK action with request code 200. onActivityResult later reads those same
 * fields. On success it posts a download report over Volley unless the pack is already marked
 * added. It then schedules a battery-optimization prompt on batteryHandler and calls the listener.
 * shareStickerApp is a separate entry point that opens a share chooser with the app's store link.
 */
package com.example.samplestickerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.samplestickerapp.listeners.PackAddedListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that allows adding sticker pack to WhatsApp.
 */

public abstract class BaseAddStickerPackActivity extends BaseActivity {

    /**
     * Set by addStickerPackWithListener and reset to null by addStickerPack, so a listener from an
     * earlier request never fires for a later plain add. It is called only on RESULT_OK for
     * request 200.
     */
    PackAddedListener completionListener;
    /**
     * The pack from the most recent add call. onActivityResult reads isAdded on it, and
     * reportDownload reads its identifier, so an add call must come before the result arrives.
     */
    StickerPack stickerPack;
    /**
     * Rebuilt each time the delayed runnable runs. The button listeners dismiss the current dialog
     * through this field.
     */
    Dialog batteryDialog;
    /**
     * Made with the activity, so it posts to the main looper. onDestroy drops what it still holds,
     * so no dialog is built for a destroyed activity.
     */
    final Handler batteryHandler = new Handler();

    /**
     * Sends {"id": identifier} as a JSON POST on a new request queue. Both listeners are empty, so
     * the outcome is ignored. A JSONException from put is only printed.
     */
    private void reportDownload() {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject req = new JSONObject();
            req.put("id", stickerPack.identifier);
            final String requestBody = req.toString();

            // POST request with a JSON body
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stickers.example/api/v4/downloads.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The parsed result is just the HTTP status code as text, such as "200", or ""
                    // when there is no response.
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        // Volley sends whatever this returns as the request body, encoded as UTF-8
                        // to match getBodyContentType.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are set before launching so they are in place when the result returns. If no activity
     * handles the action, a toast is shown, and the fields still hold this pack.
     */
    protected void addStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
        this.completionListener = null;

        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_authority", "com.example.whatsapp.tamilstickers.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPack.name);
        try {
            // 200 must match the requestCode check in onActivityResult, or the result is ignored.
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same launch as addStickerPack, but keeps listener so that onPackAdded runs after a
     * successful add.
     */
    protected void addStickerPackWithListener(StickerPack stickerPack, PackAddedListener listener) {
        this.stickerPack = stickerPack;
        this.completionListener = listener;

        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_authority", "com.example.whatsapp.tamilstickers.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPack.name);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing below API 23 or when the app already ignores battery optimization. The check
     * happens now, not when the dialog appears. After delay ms the runnable builds a
     * non-cancelable dialog. Its positive button opens the system request for this package, and
     * its negative button only dismisses.
     */
    protected void requestBatteryOptimization(int delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isBatteryOptimizationIgnored()) {
                Intent intent = new Intent();
                String packageName = getPackageName();

                batteryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        batteryDialog = new Dialog(BaseAddStickerPackActivity.this);
                        batteryDialog.setContentView(R.layout.dialog_batteryoptimization);
                        // Set after setContentView so the dialog spans the full width and wraps
                        // its height.
                        batteryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        batteryDialog.setCancelable(false);

                        Button bat_positive_btn = (Button) batteryDialog.findViewById(R.id.bat_positive_btn);
                        Button bat_negetive_btn = (Button) batteryDialog.findViewById(R.id.bat_negetive_btn);

                        bat_positive_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                batteryDialog.dismiss();
                                // The intent and package name are captured from the outer method,
                                // so the action and data are filled in only when the button is
                                // pressed.
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + packageName));
                                startActivity(intent);

                            }
                        });

                        bat_negetive_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                batteryDialog.dismiss();
                            }
                        });
                        batteryDialog.show();
                    }
                }, delay);
            }
        }
    }

    /**
     * Returns false below API 23, where this PowerManager query does not exist.
     */
    protected boolean isBatteryOptimizationIgnored() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(packageName);
        }
        return false;
    }

    /**
     * Any exception while building or starting the chooser becomes a "Failed to share" toast.
     */
    protected void shareStickerApp() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String subject = "Tamil Stickers for WhatsApp";
            String body = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
            Toast.makeText(BaseAddStickerPackActivity.this, "Failed to share",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, including a battery prompt still inside its
        // 4000 ms delay.
        batteryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 200 is handled. A cancel only logs any validation_error extra. RESULT_OK
        // reports the download, schedules the prompt, then notifies the listener, in that order.
        // Other result codes do nothing.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        // validation errors are only logged
                        Log.e("AddStickerPackActivity", "Validation failed:" + validationError);
                    }
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    // WhatsApp indicates pack is successfully added to WhatsApp.
                    if (!stickerPack.isAdded()) {
                        // The report is skipped when the stored pack already says it is added, so
                        // re-adding a pack is not counted again.
                        reportDownload();
                    }
                    requestBatteryOptimization(4000);
                    if (completionListener != null) {
                        completionListener.onPackAdded();
                    }
                }
            }
        }
    }

}
