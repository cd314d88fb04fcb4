/*
 * Shows the message passed in the intent extras and, when the button is pressed, opens updateUrl
 * with an ACTION_VIEW intent for whatever app handles that link. MainActivity's update check
 * starts this screen and supplies both extras.
 */
package com.fenmeto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateActivity extends AppCompatActivity {

    private String updateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        updateUrl = getIntent().getStringExtra("updateUrl");
        String message = getIntent().getStringExtra("message");

        TextView messageTextView = findViewById(R.id.update_message);
        messageTextView.setText(message);

        Button updateButton = findViewById(R.id.update_button);
        updateButton.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
            startActivity(browserIntent);
        });
    }
}
