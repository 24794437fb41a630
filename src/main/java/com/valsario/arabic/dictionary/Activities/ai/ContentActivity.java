package com.valsario.arabic.dictionary.Activities.ai;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Modules.ShareHelper;
import com.valsario.arabic.dictionary.R;

/**
 * One AI reply in full screen, as the AI screens open it: the text it answers (extra "content"),
 * the reply ("trans") under its kind ("type", e.g. "AI翻译"). The reply is read aloud in its
 * language ("lang") with the voice "lang_sound", when one is given, and shared as a long image.
 */
public class ContentActivity extends BaseActivity {

    private SpeechConfig speechConfig = null;
    private SpeechSynthesizer synthesizer = null;

    @Override
    public void connectLayouts(ViewGroup view) {
        super.connectLayouts(view);
        setContentView(R.layout.activity_content);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String content = intent.getStringExtra("content");
        String trans = intent.getStringExtra("trans");
        String lang = intent.getStringExtra("lang");
        String langSound = intent.getStringExtra("lang_sound");
        ((TextView) findViewById(R.id.content_type_tv)).setText(type);
        ((TextView) findViewById(R.id.content_content_tv)).setText(content);
        ((TextView) findViewById(R.id.content_trans_tv)).setText(trans);
        findViewById(R.id.content_back).setOnClickListener(v -> finish());

        View sound = findViewById(R.id.content_sound_iv);
        sound.setVisibility(TextUtils.isEmpty(langSound) ? View.GONE : View.VISIBLE);
        sound.setOnClickListener(v -> {
            if (synthesizer == null) {
                speechConfig = SpeechConfig.fromSubscription("YOUR_SPEECH_SUBSCRIPTION_KEY", "eastasia");
                speechConfig.setSpeechSynthesisLanguage(lang);
                speechConfig.setSpeechSynthesisVoiceName(langSound);
                // Without an audio config the synthesizer plays to the speaker itself.
                synthesizer = new SpeechSynthesizer(speechConfig);
            }
            synthesizer.SpeakTextAsync(trans);
        });

        findViewById(R.id.content_share_iv).setOnClickListener(v -> {
            ShareHelper shareHelper = new ShareHelper(this);
            shareHelper.setShareImage(this, content, type, trans);
            shareHelper.setShareType(1);
            shareHelper.share();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (synthesizer != null) {
            synthesizer.close();
            speechConfig.close();
        }
    }
}
