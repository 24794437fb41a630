/*
 * Views are bound in connectLayouts and wired in bindActions. onCreateView sizes the status-bar
 * spacer and creates the HTTPS helper that the button's click handler later uses. A click picks
 * language codes from originalLanguageIsChinese, appends the URI-encoded text to a Google
 * Translate URL, and sends a GET request. The reply's "sentences" array is joined by its "trans"
 * fields and shown on the UI thread.
 */
package com.valsario.arabic.dictionary.Activities.Translation;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Translation screen: a switch toggles the translation direction between Arabic and Chinese, and
 * the button sends the typed text to a translation URL. The translation is shown below; error
 * codes are printed to standard output.
 */
public class TranslationFragment extends BaseFragment {
  /**
   * Spacer whose height is set to statusBarHeight, so content sits below the transparent status
   * bar.
   */
  private TextView adapterUiLayout;
  private EditText editText;
  private ImageView switchLanguage;
  private TextView originalLanguage;
  private TextView targetLanguage;
  private TextView translationContent;
  private Button button;

  /**
   * Starts false, so translations run from ar to zh until the switch is first tapped.
   */
  private boolean originalLanguageIsChinese;


  /**
   * Reads 1024-byte chunks until read returns -1, then decodes the collected bytes as UTF-8.
   * Multi-byte characters split across chunks still decode correctly, because decoding happens
   * only after all bytes have been read. The stream is closed on success.
   */
  public static String getStringFromInputStream (InputStream is) throws IOException
{
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  byte [] buffer = new byte [1024];
  int len;
  while ((len = is.read(buffer)) != -1)
    baos.write(buffer, 0, len);

  is.close();

  String result = baos.toString("UTF-8");
  baos.close();
  return result;
}

  private ConnectionHttpsHelper connectionHttpsHelper;


  @Override
  public void bindActions() {
    super.bindActions();
    switchLanguage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (originalLanguageIsChinese) {
          originalLanguageIsChinese = false;
          originalLanguage.setText("阿文");
          targetLanguage.setText("中文(简体)");
        } else {
          originalLanguageIsChinese = true;
          originalLanguage.setText("中文(简体)");
          targetLanguage.setText("阿文");
        }
      }
    });
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String text = editText.getText().toString();
        // These starting values are always replaced by the branch below.
        String from = "zh";
        String to = "en";
        if (originalLanguageIsChinese) {
          from = "zh";
          to = "ar";
        }else {
          from = "ar";
          to = "zh";
        }
        //ar是阿拉伯语
        String url = "https://translate.googleapis.com/translate_a/single?client=gtx&sl="
            + from + "&tl=" + to
            + "&dt=t&dj=1&q=";
        // Sent empty; everything the request needs is in the URL.
        HashMap<String, String> params = new HashMap<>();
        // Each click replaces the listener, so only the latest one receives callbacks.
        connectionHttpsHelper.completionListener = new ConnectionHelperListener() {
          @Override
          public void connectionGotData(JSONObject jsonObject) {
            // For sentences [{"trans":"Hello. "},{"trans":"World"}], the result is "Hello. World".
            // A missing array yields empty text, which clears the previous translation.
            JSONArray sentences = jsonObject.optJSONArray("sentences");
            StringBuilder translation = new StringBuilder();
            for (int i = 0; sentences != null && i < sentences.length(); i++) {
              translation.append(sentences.optJSONObject(i).optString("trans"));
            }
            // runOnUiThread makes sure the view is updated on the main thread, whichever thread
            // delivers the callback.
            getActivity().runOnUiThread(() -> translationContent.setText(translation));
          }

          @Override
          public void connectionGotError(int errorCode) {
            System.out.println("errorCode   : " + errorCode);
          }
        };
        // Uri.encode percent-escapes spaces and Arabic or Chinese characters so they fit after q=.
        connectionHttpsHelper.getRequestNew(url + Uri.encode(text), params);
      }
    });
  }

  @Override
  public void connectLayouts(ViewGroup contentView) {
    super.connectLayouts(contentView);
    adapterUiLayout = contentView.findViewById(R.id.adapter_ui_layout);
    editText = contentView.findViewById(R.id.et);
    switchLanguage = contentView.findViewById(R.id.language_switch_iv);
    originalLanguage = contentView.findViewById(R.id.original_language_tv);
    targetLanguage = contentView.findViewById(R.id.target_language_tv);
    translationContent = contentView.findViewById(R.id.translation_content);
    button = contentView.findViewById(R.id.btn);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getActivity().getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    // The cast requires the spacer's parent to be a RelativeLayout.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adapterUiLayout.getLayoutParams();
    layoutParams.height = statusBarHeight;
    adapterUiLayout.setLayoutParams(layoutParams);
    // Created here before any click can happen; the click handler reuses this single instance.
    connectionHttpsHelper = new ConnectionHttpsHelper(getActivity());
    return overallView;
  }

}
