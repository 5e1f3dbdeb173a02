/*
 * Shows the outcome of a checkpoint check passed in through the launching Intent: name, surname,
 * message, optional photo, service name and direction, over one of two background colours picked
 * by the success flag. In background mode a Timer closes the screen after a delay read from
 * preferences. After a successful check that carries a callback URL, the screen sends a GET
 * request to that URL. If that request fails, an error dialog lets the operator report the failure
 * to the server, and failed reports reopen retry dialogs until a RestListener success callback
 * clears the stored request.
 */
package com.solvato.mobilecheckpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.solvato.mobilecheckpoint.network.AuthVolleyMethods;
import com.solvato.mobilecheckpoint.network.PostMethods;
import com.solvato.mobilecheckpoint.network.SingltonClass;
import com.solvato.mobilecheckpoint.utils.Constants;
import com.solvato.mobilecheckpoint.utils.ParentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends ParentActivity implements AuthVolleyMethods.RestListener {

    /**
     * Pending auto-close timer. It is null unless background mode is on, and both the callback
     * error handler and onDestroy cancel it.
     */
    Timer _timer;
    SharedPreferences mPrefs;
    /**
     * URL and body of the failure report are kept in fields so that every retry from repostError
     * resends the same request. successResponse sets both to null.
     */
    private String _postErrorInternalUrl;
    private JSONObject _postErrorInternalPayload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resultreader);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        View backgroundLay = findViewById(R.id.background_lay);

        Intent intent = getIntent();

        // A missing extra counts as failure, so the screen shows the failure colour and no
        // callback is sent.
        boolean isSuccess = intent.getBooleanExtra("success", false);

        backgroundLay.setBackgroundColor(Color.parseColor(isSuccess ? "#33a133" : "#c23232"));

        TextView name_men_textview = findViewById(R.id.name_men_textview);
        name_men_textview.setText(intent.getStringExtra("name"));

        TextView surname_men_textview = findViewById(R.id.surname_men_textview);
        surname_men_textview.setText(intent.getStringExtra("surname"));

        TextView hello_textview = findViewById(R.id.hello_textview);
        hello_textview.setText(intent.getStringExtra("msg"));

        final ImageView imageView = findViewById(R.id.men_imageview);

        // The photo extra is used as an image URL and loaded through the shared Volley
        // ImageLoader. A progress indicator stays up until a response or an error arrives.
        if (intent.getStringExtra("photo") != null) {
            showProgress("Загрузка изображения");
            SingltonClass.getInstance(this).getImageLoader().get(intent.getStringExtra("photo"), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean b) {
                    imageView.setImageBitmap(imageContainer.getBitmap());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }

                @Override
                public void onErrorResponse(final VolleyError volleyError) {

                    // Any exception thrown while hiding the progress indicator or showing the
                    // dialog is printed instead of propagated.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideProgress();
                                showErrorDialog(volleyError.getLocalizedMessage());
                            } catch (Exception e) {
                                System.out.println(e.getLocalizedMessage());
                            }
                        }
                    });
                }
            });
        }

        Button next_button = findViewById(R.id.next_button);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String serviceName = intent.getStringExtra("service_name");
        int serviceType = intent.getIntExtra(Constants.SERVICE_TYPE, 0);
        String direction = intent.getStringExtra("direction");

        TextView textViewServiceName = findViewById(R.id.service_name);
        textViewServiceName.setText(serviceName);

        TextView directionTextView = findViewById(R.id.direction_text);
        // Both labels come from preferences and fall back to built-in texts when nothing is
        // stored.
        String entranceText = mPrefs.getString(Constants.DIRECTION_ENTRANCE_TEXT, "вХод");
        String exitText = mPrefs.getString(Constants.DIRECTION_EXIT_TEXT, "вЫход");

        // The direction line is hidden when the service type is absent (default 0) or there is no
        // direction extra. Otherwise "in" selects the entrance label, and any other value, null
        // included, selects the exit label.
        if (serviceType==0||!intent.hasExtra("direction")) {
            directionTextView.setVisibility(View.GONE);
        } else {
            String directionLabel = Objects.equals(direction, "in") ? entranceText : exitText;
            directionTextView.setText(directionLabel);
        }

        // Background mode counts as on when it was never set.
        boolean backgroundMode = mPrefs.getBoolean(Constants.BACKGROUND_MODE_SETTTINGS, true);
        if (backgroundMode) {

            // Close the result screen automatically after the configured delay
            _timer = new Timer();

            // The delay is stored as a string of seconds, so the default "3" fires after 3 * 1000
            // = 3000 ms. A non-numeric value makes Integer.parseInt throw NumberFormatException
            // here. The TimerTask runs on the Timer's own thread, so finish is posted with
            // runOnUiThread.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }, Integer.parseInt(mPrefs.getString(Constants.TIMEOUT_BACKGROUND_SETTTINGS, "3")) * 1000);
        }

        final String callbackUrl = intent.getStringExtra("callbackUrl");

        // The callback is sent only for a successful check whose URL is non-null and not blank
        // after trimming. serviceId and serviceSellId default to 0 when absent.
        if (isSuccess && callbackUrl != null && !callbackUrl.trim().equals("")) {
            final int serviceId = intent.getIntExtra("serviceId", 0);
            final int serviceSellId = intent.getIntExtra("serviceSellId", 0);
            StringRequest callbackRequest = new StringRequest(Request.Method.GET, callbackUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Уведомление отправлено...", Toast.LENGTH_SHORT);
                            // The toast is placed at the top of the screen, offset 10 px on each
                            // axis.
                            toast.setGravity(Gravity.TOP, 10, 10);
                            toast.show();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {

                            // Cancelling the auto-close keeps the screen open, so the error dialog
                            // is not closed by finish.
                            if(_timer!=null) _timer.cancel();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideProgress();
                                        // The dialog's action files the failure report. Any
                                        // exception from postError, including a JSONException
                                        // while building the payload, is swallowed.
                                        showErrorDialog("При отправке нотификации возникла ошибка!\n" + error.getLocalizedMessage(), new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    postError(serviceSellId, serviceId, callbackUrl, error.getLocalizedMessage());
                                                } catch (Exception ex) {

                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        System.out.println(e.getLocalizedMessage());
                                    }
                                }
                            });
                        }
                    });
            // Volley delivers both listeners on the main thread once the queued request completes.
            SingltonClass.getInstance(this).addToRequestQueue(callbackRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending task from calling finish after the activity is
        // destroyed.
        if (_timer != null) _timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Builds the failure report and sends it. The report holds the local time as
     * yyyy-MM-dd'T'HH:mm:ss with no zone, the stored service point id (-1 if none), the callback
     * URL, the error text, a fixed userId of 0, and both service ids.
     */
    public void postError(int serviceSellId, int serviceId, String callbackUrl, String description) throws JSONException {
        String validateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime());

        // With no server address stored, the URL is only the CALLBACK_ERROR suffix.
        _postErrorInternalUrl = mPrefs.getString(Constants.SERVERADDRESS_SETTTINGS, "") + Constants.CALLBACK_ERROR;

        _postErrorInternalPayload = new JSONObject();
        _postErrorInternalPayload.put("installationTime", validateTime);
        _postErrorInternalPayload.put("servicePointId", mPrefs.getInt(Constants.SERVICEPOINT_ID, -1));
        _postErrorInternalPayload.put("callbackUrl", callbackUrl);
        _postErrorInternalPayload.put("message", description);
        _postErrorInternalPayload.put("userId", 0);
        _postErrorInternalPayload.put("serviceId", serviceId);
        _postErrorInternalPayload.put("serviceSellId", serviceSellId);

        // postErrorInternal is called until it returns without throwing, and each thrown exception
        // first queues a retry dialog through repostError. A request that fails on the network is
        // reported later to errorResponse, not as an exception here.
        while (true) {
            try {
                postErrorInternal();
                break;
            } catch (Exception e) {
                repostError(e.getLocalizedMessage());
            }
        }
    }


    /**
     * Hides progress and shows a dialog whose action resends the stored URL and payload. Because
     * errorResponse also lands here, each failed send produces another dialog.
     */
    private void repostError(final String localizedMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgress();
                    showErrorDialog("При отправке сообщения об ошибке возникла ошибка!\n" + localizedMessage, new Runnable() {
                        @Override
                        public void run() {
                            postErrorInternal();
                        }
                    });
                } catch (Exception e) {
                    System.out.println(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Sends the stored URL and payload through PostMethods.postMethodVolley with this activity as
     * the listener, so the result arrives in successResponse or errorResponse. Both fields must
     * still be set when this runs.
     */
    public void postErrorInternal(){
        PostMethods pm = new PostMethods();
        pm.postMethodVolley(PersonalActivity.this, _postErrorInternalUrl, _postErrorInternalPayload, this);
    }

    /**
     * A success in either the object form or the array form clears the stored request, which ends
     * the retry cycle.
     */
    @Override
    public void successResponse(JSONObject response) {
        _postErrorInternalPayload = null;
        _postErrorInternalUrl = null;
    }

    @Override
    public void errorResponse(String error){
        repostError(error);
    }

    @Override
    public void successResponse(JSONArray array) {
        _postErrorInternalPayload = null;
        _postErrorInternalUrl = null;
    }
}
