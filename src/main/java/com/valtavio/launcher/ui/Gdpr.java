/*
 * Shows a notice about data access with a privacy line, and records that the user has seen it.
 * onCreate loads the "dataaccess_seen" flag into accepted and then calls setupViews. setupViews
 * builds the notice body as HTML from string resources, hides the "later" button, and makes the OK
 * button store the flag and close the screen. It also turns the privacy phrase in the consent line
 * into an underlined link that opens the terms page in a browser.
 */
package com.valtavio.launcher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valtavio.launcher.R;

public class Gdpr extends AppCompatActivity {
    /**
     * Mirrors the stored "dataaccess_seen" flag and is set to true when OK is pressed.
     */
    public boolean accepted;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr);
        try {
            reportFullyDrawn();
        } catch (Exception ignored) {
        }
        this.accepted = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("dataaccess_seen", false);

        setupViews();
    }

    public void setupViews() {
        TextView gdpr_title = findViewById(R.id.appmagic_dg_title);
        TextView gdpr_content = findViewById(R.id.appmagic_dg_content);
        Button gdpr_accept = findViewById(R.id.appmagic_dg_accept);
        Button gdpr_later = findViewById(R.id.appmagic_dg_later);
        gdpr_title.setText(getString(R.string.select_tech));
        StringBuilder sb = new StringBuilder();
        // The body is made of bold headings and paragraphs from string resources, divided by a
        // plain underscore rule.
        sb.append("<br><b>");
        sb.append(getString(R.string.noads1));
        sb.append(", ");
        sb.append(getString(R.string.noads2));
        sb.append(", ");
        sb.append(getString(R.string.noads3));
        sb.append(":</b><br><p></p><br><p>");
        sb.append(getString(R.string.noads5));
        sb.append("</p><br><p>");
        sb.append(getString(R.string.noads6));
        sb.append("</p><br><p></p><p>");
        sb.append("___________________");
        sb.append("</p><p></p><br><b>");
        sb.append(getString(R.string.intro_2_title1));
        sb.append(":</b><br><p> </p><br><p>");
        sb.append(getString(R.string.select_tech2));
        sb.append("</p><br>");
        // Every "." becomes ".<br>", so each sentence ends a line. This also splits dots inside
        // words or numbers: "v1.2" turns into "v1.<br>2".
        gdpr_content.setText(Html.fromHtml(sb.toString().replace(".", ".<br>"), Html.FROM_HTML_MODE_COMPACT));
        // Only one choice is offered: the later button is hidden and the accept button reads OK.
        gdpr_later.setVisibility(View.GONE);
        gdpr_accept.setText(getString(R.string.ok));
        gdpr_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written with apply, which saves it asynchronously, and the activity
                // closes right away.
                PreferenceManager.getDefaultSharedPreferences(Gdpr.this.getApplicationContext()).edit().putBoolean("dataaccess_seen", true).apply();
                Gdpr.this.accepted = true;
                Gdpr.this.finish();
            }
        });
        TextView privacy = findViewById(R.id.appmagic_dg_privacy);
        // The consent text and the privacy phrase are joined by a space, and the phrase becomes
        // the link.
        String text = getString(R.string.appmagic_dg_consent_content) + " " + getString(R.string.appmagic_dg_privacy);
        String highlightEn = getString(R.string.appmagic_dg_privacy);
        // The fallback bounds cover the whole text except its last character and are used if no
        // match is found.
        int highlightStart = 0;
        int highlightEnd = text.length() - 1;
        // Pattern.quote makes the phrase match literally even if it contains regex characters. The
        // phrase is in the text by construction, so a match is found and the first occurrence
        // wins. If the consent text already contains the phrase, that earlier copy becomes the
        // link.
        Matcher matcher = Pattern.compile(Pattern.quote(highlightEn)).matcher(text);
        if (matcher.find()) {
            highlightStart = matcher.start();
            highlightEnd = matcher.end();
        }
        privacy.setVisibility(View.VISIBLE);
        SpannableString ss = new SpannableString(text);
        // If the span bounds are out of range, the catch below links the fallback range instead.
        try {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the terms page in whatever app handles a view intent; an
                        // exception, such as a missing handler, is swallowed.
                        intent.setData(Uri.parse("http://www.appmaker.example/terms.html"));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the default link styling and adds an underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacy.setText(ss);
        } catch (IndexOutOfBoundsException e) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.appmaker.example/terms.html"));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacy.setText(ss);
        }
        // LinkMovementMethod lets the ClickableSpan receive taps. The transparent highlight hides
        // the tap background, and the link colour comes from pink_z.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setHighlightColor(Color.TRANSPARENT);
        privacy.setLinkTextColor(getColor(R.color.pink_z));
    }
}
