/*
 * Shows the portal's agenda with the inherited loading, rows and taps; only the endpoint differs.
 */
package com.sylavik.margaret;

public class AndroidXMLParsingActivityAgenda extends AndroidXMLParsingActivity {

    @Override
    String url(String lang) {
        return "https://www.school-portal.example/app_school/agenda.php?tel=" + telefon + "&lan=" + lang;
    }
}
