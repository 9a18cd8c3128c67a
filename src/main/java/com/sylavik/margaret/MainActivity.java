/*
 * Decides at launch whether the user must register or can go straight to the menu, and reports a
 * new registration to the school server. onCreate reads a name and phone from the launching intent
 * and the saved name, phone and push token from the default shared preferences. If neither source
 * has both name and phone, it opens RegisterActivity; otherwise it opens MenuInici. When the
 * intent carries both values, they are saved and a GuardaRegistreServidor task runs
 * registroServidor on a background thread, which stores the token and sends a form POST through
 * post. The task clears the saved name when the POST fails, so that the next launch asks the user
 * to register again.
 */
package com.sylavik.margaret;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    /**
     * Sent as the "codi" form field by the registration task; this class only reads it.
     */
    public static String codi;
    /**
     * Request code handed to the Play services error dialog so that its result can be told apart.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * The same key names both the intent extra and the preference entry for the user name.
     */
    private static final String PROPERTY_USER = "nom";
    public static String nom_prefs;
    public static String nom;
    public static String tel_prefs;
    public static String telefon;
    public static String codi_prefs;

    private static final String PROPERTY_TELEFON = "telefon";
    private static final String PROPERTY_CODI = "codi";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Push token read from preferences in onCreate and passed to the task; it is null until a
     * token has been stored under "registration_id".
     */
    private String regid;
    /**
     * Application context, kept so that onPostExecute can still edit preferences after this
     * activity has finished.
     */
    private Context context;

    /**
     * Tag used on log messages.
     */
    static final String TAG = "PROVADemo GCM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        Intent intent = getIntent();
        // getStringExtra returns null when the launching intent lacks the extra.
        nom = intent.getStringExtra(PROPERTY_USER);
        telefon = intent.getStringExtra(PROPERTY_TELEFON);



        // Without Play services neither next screen opens; the activity stays up and onResume
        // checks again.
        if (checkPlayServices()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            regid = prefs.getString(PROPERTY_REG_ID, null);

            nom_prefs = prefs.getString(PROPERTY_USER, null);
            tel_prefs = prefs.getString(PROPERTY_TELEFON, null);

            Log.i("REGID", "REGID: "+regid);
            // Registration is needed only when the saved pair is incomplete and the intent pair is
            // also incomplete. For example, a saved name and phone with an empty intent goes to
            // the menu; nothing saved plus an intent with both values posts and then goes to the
            // menu; nothing saved plus a name alone goes to RegisterActivity.
            if((nom_prefs == null || tel_prefs == null) && (telefon == null || nom == null)) {
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
            } else {
                //GUARDAR INFO CAPÇALERES SERVIDOR
                if (telefon != null && nom != null) {
                    // onPostExecute runs on the main thread only after this method returns, so the
                    // commit below always happens first, and a failed POST then removes the name
                    // that was just saved.
                    new GuardaRegistreServidor().execute(nom,telefon,codi,regid);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PROPERTY_TELEFON, telefon);
                    editor.putString(PROPERTY_USER, nom);
                    editor.commit();
                }
                // finish() drops this screen from the back stack, so Back from the menu does not
                // return here.
                startActivity(new Intent(this, MenuInici.class));
                finish();
            }
        } else {
            Log.i(TAG, "No se ha encontrado Google Play Services.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks again on each resume, so the resolution dialog can reappear after the user
        // returns from it.
        checkPlayServices();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Every non-success result returns false, but the dialog is shown only for errors the user
        // can resolve.
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Runs on the task's background thread. It saves the token before posting, so the token is
     * kept even if the POST fails. It returns true only when post completes without an
     * IOException, which means an HTTP 200 reply.
     */
    private boolean registroServidor(String usuario, String telefon, String codi, String regid) {

        final String urlServ = "https://www.school-portal.example/app_escoles/register.php";

        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regid);
        params.put("telefon", telefon);
        params.put("nom", usuario);
        params.put("codi", codi);
        // Fixed value sent with every registration.
        params.put("usu_pk", "632");






        // persist the regID - no need to register again.

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Log.d(TAG, "Guardem regId2:" + regid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.commit();

        try {
            post(urlServ, params);
            return true;


        } catch (IOException e) {
            // At this point the device has registered successfully, but the
            // server was unable to get notified.
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params   request parameters.
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException {
        // A malformed endpoint is rethrown as an unchecked IllegalArgumentException, which callers
        // that catch only IOException do not handle.
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        // Keys are appended as they are and values are URL-encoded, joined by '&' in HashMap
        // iteration order, which is unspecified. For example, nom="Ana B" becomes nom=Ana+B.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        // URL-encoding leaves only ASCII in the values and the keys here are ASCII, so the byte
        // count equals the character count.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The declared length must match the bytes written, or the connection fails.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported as an IOException.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Releases the connection on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Expects its arguments in this order: name, phone, code, token.
     */
    private class GuardaRegistreServidor extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... datos) {
            boolean registrat = registroServidor(datos[0], datos[1], datos[2], datos[3]);
            // Logs the activity's regid field, not the fourth argument.
            Log.d(TAG, "Guardem dades POST: registration_id=" + regid);

            // An empty string signals success and null signals failure to onPostExecute.
            return registrat ? "" : null;
        }

        @Override
        protected void onPostExecute(String result) {
            // the server did not get it: register again at the next start
            if (result == null) PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PROPERTY_USER).commit();
        }

    }
}
