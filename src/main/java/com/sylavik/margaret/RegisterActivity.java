/*
 * Reads name, phone and code from the register form. When any field is empty it shows a toast and
 * stays open; otherwise it starts MainActivity with the data and finishes.
 */
package com.sylavik.margaret;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
    }

    public void Registra(View v) {
        String nom = ((EditText) findViewById(R.id.nom)).getText().toString();
        String telefon = ((EditText) findViewById(R.id.telefon)).getText().toString();
        String codi = ((EditText) findViewById(R.id.codi)).getText().toString();
        // Only empty text is refused; a field holding only spaces passes.
        if (nom.isEmpty() || telefon.isEmpty() || codi.isEmpty()) {
            Toast.makeText(this, R.string.camps_buits, Toast.LENGTH_SHORT).show();
            return;
        }
        // The code goes through a static field rather than an extra, so it is set before the
        // activity is started.
        MainActivity.codi = codi;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("nom", nom);
        intent.putExtra("telefon", telefon);
        startActivity(intent);
        finish();
    }
}
