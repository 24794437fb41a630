/*
 * First step of sharing a word. Denial shows a toast. A grant records an analytics event and fills
 * the activity's share layout with the word, its meaning and the rows for its part of speech. It
 * then requests external storage read and write permission with ShareStoragePermissionCallback,
 * which posts ShareImageRunnable to capture shareScrollView as an image and share it. All data
 * comes from fields of WordDetailActivity, which must be set before the grant arrives.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.ArabicBracketHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.TypefaceHelper;
import com.valsario.arabic.dictionary.R;
import com.umeng.analytics.MobclickAgent;

class ShareWordPermissionCallback implements RequestPermissionCallBack {
    final WordDetailActivity wordDetailActivity;

    ShareWordPermissionCallback(WordDetailActivity wordDetailActivity) {
        this.wordDetailActivity = wordDetailActivity;
    }

    @Override
    public void denied() {
        ToastUtils.showToastLong(wordDetailActivity, wordDetailActivity.getString(R.string.permission_get_failed_tips));
    }

    @Override
    public void granted() {
        // Recorded before the layout is filled, so each grant is counted even when the capture
        // later yields no image.
        MobclickAgent.onEvent(wordDetailActivity, "share_word");

        // initialize the text of the word
        TextView wordText = wordDetailActivity.shareWordView.findViewById(R.id.share_word);
        // The Arabic text views get the helper's typeface. The meaning and property labels keep
        // the layout's font.
        wordText.setTypeface(TypefaceHelper.getTypeface(wordDetailActivity, null));
        // initialize the text of the word explanation
        TextView wordMeaning = wordDetailActivity.shareWordView.findViewById(R.id.share_meaning);
        // initialize the word property
        TextView wordProperty = wordDetailActivity.shareWordView.findViewById(R.id.share_word_property);

        // initialize the present tense container
        RelativeLayout verbContainer = wordDetailActivity.shareWordView.findViewById(R.id.present_tense_container);
        // present tense
        TextView verbText = wordDetailActivity.shareWordView.findViewById(R.id.present_tense_label);
        verbText.setTypeface(TypefaceHelper.getTypeface(wordDetailActivity, null));
        // initialize the plural container
        RelativeLayout pluralContainer = wordDetailActivity.shareWordView.findViewById(R.id.plural_container);
        // plural
        TextView pluralText = wordDetailActivity.shareWordView.findViewById(R.id.plural_label);
        pluralText.setTypeface(TypefaceHelper.getTypeface(wordDetailActivity, null));

        // initialize the root container
        RelativeLayout rootContainer = wordDetailActivity.shareScrollView.findViewById(R.id.root_container);
        // root
        TextView rootText = wordDetailActivity.shareWordView.findViewById(R.id.root_label);
        rootText.setTypeface(TypefaceHelper.getTypeface(wordDetailActivity, null));

        // the word that needs to be initialized
        wordText.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(wordDetailActivity.dataWord));

        // the meaning of the word that needs to be initialized
        wordMeaning.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(wordDetailActivity.requestWordMeaning));

        // The branches are exclusive and checked in order, so a word flagged as both noun and verb
        // shows only the noun rows. Each branch touches only its own rows, and the rows it leaves
        // alone keep whatever visibility they already had.
        if (wordDetailActivity.is_noun) {
            // if it is a noun
            wordProperty.setText(R.string.noun);

            // TextUtils.isEmpty treats null and "" alike, so either one hides the plural row.
            if (TextUtils.isEmpty(wordDetailActivity.sharePlural)) {
                pluralContainer.setVisibility(View.GONE);
            } else {
                pluralContainer.setVisibility(View.VISIBLE);
                pluralText.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(wordDetailActivity.sharePlural));
            }


        } else if (wordDetailActivity.is_verb) {
            // if it is a verb
            wordProperty.setText(R.string.verb);
            rootContainer.setVisibility(View.VISIBLE);

            // The visibility of the root row depends only on cigen: an empty value hides it, and
            // any other value shows it with that text.
            if (TextUtils.isEmpty(wordDetailActivity.cigen)) {
                rootContainer.setVisibility(View.GONE);
            } else {
                rootContainer.setVisibility(View.VISIBLE);
                rootText.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(wordDetailActivity.cigen));
            }

            // The present-tense row is shown only when presentTense has text.
            if (TextUtils.isEmpty(wordDetailActivity.presentTense)) {
                verbContainer.setVisibility(View.GONE);
            } else {
                verbContainer.setVisibility(View.VISIBLE);
                verbText.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(wordDetailActivity.presentTense));
            }


        } else if (wordDetailActivity.is_form_word) {
            // if it is a function word
            wordProperty.setText(R.string.xuci);
        } else {
            wordProperty.setText(R.string.no_word_property);
        }
        // Storage permission is requested only after the layout is filled, so the image captured
        // after the second grant contains these texts.
        wordDetailActivity.requestPermissions(wordDetailActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ShareStoragePermissionCallback(this));
    }
}
