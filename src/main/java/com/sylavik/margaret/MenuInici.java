/*
 * Serves as the main menu, where each public method taking a View answers one button by starting
 * another screen. Some handlers open the list activities with no extras. Others open
 * WebViewDialogActivity with a page address in the "URL" extra. The rest hand an address to an
 * external app through ACTION_VIEW. Several addresses depend on the device language and on the
 * phone number that MainActivity saved under "telefon". The Back key closes the screen only when
 * pressed twice within three seconds.
 */
package com.sylavik.margaret;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

public class MenuInici extends AppCompatActivity {

    /**
     * Set by the first Back press and cleared three seconds later; a second press while it is true
     * finishes the activity.
     */
    private Boolean exit = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);


    }


    /**
     * Opens the list activity with no extras.
     */
    public void MostraComunicats(View v) {
        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        startActivity(intent);
    }

    public void MostraAgenda(View v) {
        Intent intent = new Intent(this, AndroidXMLParsingActivityAgenda.class);
        startActivity(intent);
    }

    public void MostraTutor(View v) {
        Intent intent = new Intent(this, AndroidXMLParsingActivityMessages.class);
        startActivity(intent);
    }

    public void MostraWeb(View v) {
        // The language picks the page id: "ca" and "en" each have their own id, and every other
        // language keeps the default.
        final String langu = Locale.getDefault().getLanguage();
        String id = "11158";
        if(langu.equals("ca")) id = "11157";
        else if(langu.equals("en")) id="11159";
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        // The address is passed to WebViewDialogActivity under the "URL" extra key.
        intent.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=" + id);
        startActivity(intent);
    }

    public void MostraAMPA(View v) {
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        // Same page for every language.
        intent.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=11140");
        startActivity(intent);
    }

    public void MostraContacta(View v) {
        final String langu = Locale.getDefault().getLanguage();
        // The lan parameter defaults to "2"; "ca" gives "1" and "en" gives "3".
        String lang = "2";
        if(langu.equals("ca")) lang="1";
        else if(langu.equals("en")) lang="3";
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.school-portal.example/app_school/contacta.php?lan="+lang);
        startActivity(intent);
    }

    public void MostraFotos(View v) {

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the phone that MainActivity saved; when none was saved this is null and the
        // concatenation below inserts the text "null".
        String telefon = prefs2.getString("telefon",null);
        final String langu = Locale.getDefault().getLanguage();
        String lang = "2";
        if(langu.equals("ca")) lang="1";
        else if(langu.equals("en")) lang="3";
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        // The phone is placed in the query without URL-encoding.
        intent.putExtra("URL", "https://www.school-portal.example/app_school/fotos.php?tel="+telefon+"&lan=" + lang);
        startActivity(intent);

    }


    public void MostraAlumnes(View v) {
        final String langu = Locale.getDefault().getLanguage();
        String lang = "2";
        if(langu.equals("ca")) lang="1";
        else if(langu.equals("en")) lang="3";
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs2.getString("telefon", null);
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        // Same phone and lan scheme as the photos page.
        intent.putExtra("URL", "https://www.school-portal.example/app_school/alumnes.php?tel="+telefon+"&lan="+lang);
        startActivity(intent);
    }

    public void MostraFactures(View v) {
        final String langu = Locale.getDefault().getLanguage();
        String lang = "2";
        if(langu.equals("ca")) lang="1";
        else if(langu.equals("en")) lang="3";
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs2.getString("telefon", null);
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        // Same phone and lan scheme as the photos page.
        intent.putExtra("URL", "https://www.school-portal.example/app_school/factures.php?tel="+telefon+"&lan="+lang);
        startActivity(intent);
    }

    public void MostraInfo(View v) {
        final String langu = Locale.getDefault().getLanguage();
        String id = "11153";
        // Same language-to-id pattern as MostraWeb, with a different set of ids.
        if(langu.equals("ca")) id = "11152";
        else if(langu.equals("en")) id="11154";
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=" + id);
        startActivity(intent);
    }

    public void MostraMenjador(View v) {
        final String langu = Locale.getDefault().getLanguage();
        String id = "11161";
        // Same language-to-id pattern again, for the canteen page ids.
        if(langu.equals("ca")) id = "11160";
        else if(langu.equals("en")) id="11162";
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=" + id);
        startActivity(intent);
    }

    /**
     * Does nothing when tapped.
     */
    public void MostraHoraris(View v) {

    }

    public void MostraDocuments(View v) {
        final String langu = Locale.getDefault().getLanguage();
        String lang = "2";
        if(langu.equals("ca")) lang="1";
        else if(langu.equals("en")) lang="3";
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs2.getString("telefon",null);
        // Base64.DEFAULT adds a trailing newline and can produce '+', '/' and '=', all inserted as
        // they are; for example, "600" encodes to "NjAw" followed by a newline.
        byte[] convert = telefon.getBytes();
        String telEncoded = Base64.encodeToString(convert, Base64.DEFAULT);
        Intent intent= new Intent(this,WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.school-portal.example/app_school/documents.php?tel="+telEncoded+"&lan=" + lang);
        startActivity(intent);
    }

    public void MostraProfessorat(View v) {
        // ACTION_VIEW lets the system choose an app for the address; no language or phone is
        // attached.
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-portal.example/index_mobile.php"));
        startActivity(intent);
    }

    public void MostraPagaments(View v) {
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-portal.example/app_school/payment.php"));
        startActivity(intent);
    }

    public void MostraTwitter(View v) {
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/example_school"));
        startActivity(intent);
    }

    public void MostraInstagram(View v) {
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.instagram.com/exampleschool"));
        startActivity(intent);
    }

    public void MostraFacebook(View v) {
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ExampleSchool"));
        startActivity(intent);
    }

    public void MostraAlexia(View v) {
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school-portal.example/app_school/alexia.php"));
        startActivity(intent);
    }

    public void MostraManage(View v) {
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school-portal.example/app_school/manage.php"));
        startActivity(intent);
    }


    /**
     * Returns true when the package manager knows the package and false on NameNotFoundException.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within the three-second window closes the menu; the first only shows the
        // hint.
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            exit= true;
            // The Handler is bound to the main thread, so the flag reset after 3000 ms runs there.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }
}
