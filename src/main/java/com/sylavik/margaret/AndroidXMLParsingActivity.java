/*
 * Loads a list of items as XML from the school portal for the phone number saved in default
 * preferences, and shows it in a RecyclerView. Tapping a row opens that item's page in
 * WebViewDialogActivity. onCreate reads the phone into telefon, picks a language code and runs
 * CarregaLlista on url(lang). Its background step turns each item element into a map keyed by
 * KEYS, and onPostExecute passes the maps to mostra on the main thread. Subclasses override url
 * and mostra to reuse this flow for other lists. telefon must be set before either URL is built.
 */
package com.sylavik.margaret;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

public class AndroidXMLParsingActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {

    /**
     * Child tags copied from each item. A tag that the item lacks becomes an empty string, so
     * every map holds all seven keys.
     */
    static final String[] KEYS = {"id", "data", "desc", "llegit", "remitent", "demanaresposta", "resposta"};

    RecyclerView llista;
    MyRecyclerViewAdapter adapter;
    String telefon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.llista);
        llista = findViewById(R.id.llista);
        llista.setLayoutManager(new LinearLayoutManager(this));
        telefon = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("telefon", null);
        final String langu = Locale.getDefault().getLanguage();
        // Language code sent as lan: a Catalan locale gives 1, English gives 3, and any other
        // language gives 2.
        String lang = "2";
        if(langu.equals("ca")) lang="1";
        else if(langu.equals("en")) lang="3";
        // Subclasses override url, so this one call picks the endpoint of whichever list screen is
        // running.
        new CarregaLlista().execute(url(lang));
    }

    String url(String lang) {
        return "https://www.school-portal.example/app_school/comunicats.php?tel=" + telefon + "&lan=" + lang;
    }

    void mostra(ArrayList<HashMap<String, String>> items) {
        adapter = new MyRecyclerViewAdapter(this, items);
        adapter.setClickListener(this);
        llista.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        obre(adapter.getItem(position));
    }

    void obre(String id) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.school-portal.example/app_school/llegeix.php?id=" + id + "&tel=" + telefon);
        startActivity(intent);
    }

    private class CarregaLlista extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... urls) {
            ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
            // Any failure, network or XML, is only printed. The maps built so far are still
            // returned, or none if the download failed, so the screen shows a short or empty list
            // instead of crashing.
            try {
                NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new URL(urls[0]).openStream()).getElementsByTagName("item");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (String key : KEYS) {
                        NodeList n = e.getElementsByTagName(key);
                        // Only the first descendant with the tag counts. For example, an item with
                        // id 101 and no resposta gives id=101 and resposta as an empty string.
                        map.put(key, n.getLength() > 0 ? n.item(0).getTextContent() : "");
                    }
                    items.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> items) {
            mostra(items);
        }
    }
}
