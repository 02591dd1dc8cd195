/*
 * Builds its whole screen in code from one TextView. If the extra is absent, getStringExtra gives
 * null and the view stays blank.
 */
package com.melvavel.imsdk.contact.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** A user's details: the user's id ("userId"). */
public class ContactDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView id = new TextView(this);
        id.setText(getIntent().getStringExtra("userId"));
        setContentView(id);
    }
}
