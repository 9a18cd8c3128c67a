/*
 * Shows the portal's messages list through the inherited loading flow, but binds rows with
 * MyRecyclerViewAdapterMessages. This mostra never calls the parent's, so the inherited adapter
 * field stays null. Taps must therefore be resolved through adapterMessages, as onItemClick does.
 */
package com.sylavik.margaret;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidXMLParsingActivityMessages extends AndroidXMLParsingActivity implements MyRecyclerViewAdapterMessages.ItemClickListener {

    MyRecyclerViewAdapterMessages adapterMessages;

    @Override
    String url(String lang) {
        return "https://www.school-portal.example/app_school/missatges.php?tel=" + telefon + "&lan=" + lang;
    }

    @Override
    void mostra(ArrayList<HashMap<String, String>> items) {
        adapterMessages = new MyRecyclerViewAdapterMessages(this, items);
        adapterMessages.setClickListener(this);
        llista.setAdapter(adapterMessages);
    }

    @Override
    public void onItemClick(View view, int position) {
        obre(adapterMessages.getItem(position));
    }
}
