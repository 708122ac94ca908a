/*
 * Shows a chat screen whose content is entirely the activity_mchat layout, set once in onCreate
 * with no other setup.
 */
package com.briritix.wozhua.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briritix.wozhua.R;

public class MChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mchat);
    }
}
