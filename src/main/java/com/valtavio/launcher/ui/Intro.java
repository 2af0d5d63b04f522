/*
 * Keeps no state of its own: the one decision it makes comes from, and its one write goes to, the
 * default shared preferences of the application context.
 */
package com.valtavio.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavio.launcher.R;

// The first-start introduction. Its button marks the intro seen and opens the data-access
// notice while that has not been seen.
public class Intro extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        Button start = findViewById(R.id.intro_button);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply queues the write, and the read on the next line is of a different key, so
                // it does not depend on that write finishing.
                PreferenceManager.getDefaultSharedPreferences(Intro.this.getApplicationContext()).edit().putBoolean("intro_seen", true).apply();
                boolean dataAccessSeen = PreferenceManager.getDefaultSharedPreferences(Intro.this.getApplicationContext()).getBoolean("dataaccess_seen", false);
                if (!dataAccessSeen) {
                    // Gdpr is started before finish, so it opens in place of this screen.
                    Intro.this.startActivity(new Intent(Intro.this, Gdpr.class));
                }
                // finish runs in both cases, so with the notice already seen a tap only closes the
                // intro.
                Intro.this.finish();
            }
        });
    }
}
