package com.valsario.arabic.dictionary.Activities.ai;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.R;

/**
 * The AI tools opened from the home tab: translation, study chat and composition, one fragment
 * each under a row of tabs. All three are added at once and switched with show and hide, so each
 * keeps its state and stops recording when hidden. The microphone is asked for once, for voice
 * input; permission results (the fragments ask for storage before sharing) go on to the fragment
 * shown.
 */
public class AiActivity extends BaseActivity {

    /**
     * Not the fragments' 1028, whose handler expects a callback of its own.
     */
    private static final int RECORD_AUDIO_REQUEST = 1029;
    private static final String[] TYPES = {"translate", "study", "composition"};

    private TextView[] tabs;
    private BaseFragment[] fragments;
    private int shown = 0;

    @Override
    public void connectLayouts(ViewGroup view) {
        super.connectLayouts(view);
        setContentView(R.layout.activity_ai);
        tabs = new TextView[]{findViewById(R.id.tab_translate), findViewById(R.id.tab_study), findViewById(R.id.tab_composition)};
    }

    @Override
    public void bindActions() {
        super.bindActions();
        findViewById(R.id.ai_back).setOnClickListener(v -> finish());
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> show(index));
        }
    }

    @Override
    public void initDatas() {
        super.initDatas();
        fragments = new BaseFragment[]{new TranslateFragment(), new StudyFragment(), new CompositionFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TYPES.length; i++) {
            // After a restart the fragment manager already holds them under their types.
            Fragment existing = getSupportFragmentManager().findFragmentByTag(TYPES[i]);
            if (existing != null) {
                fragments[i] = (BaseFragment) existing;
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", TYPES[i]);
            fragments[i].setArguments(bundle);
            transaction.add(R.id.ai_container, fragments[i], TYPES[i]);
        }
        transaction.commitNow();
        show(0);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
        }
    }

    private void show(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == index);
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitNow();
        shown = index;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragments[shown].onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
