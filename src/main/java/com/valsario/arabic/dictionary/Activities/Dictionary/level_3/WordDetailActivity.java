/*
 * initDatas reads the request extras, shows the word, meaning and sound mark from them at once,
 * sets up the helpers and text-to-speech, then requestWordDetail posts the word to the word_search
 * endpoint behind a loading dialog. WordDetailConnectionListener handles the reply, and
 * parseResponseJsonData fills the page from its first entry and hides every section that has no
 * data. Fields such as dataWord, wordId, root, rootIndex and derivatives are set there and read
 * later by the click handlers, so until a reply arrives those handlers see the extras or the
 * fields' defaults. Tapped words reach popupWindow through PopupWindowDelegate, and
 * collectIsClicked toggles a word in the word book, keeping the cached newWordList in step.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mireno.android.utils.AppUtils;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_2.ArabicSearchActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Adapters.ExpandableItemAdapter;
import com.valsario.arabic.dictionary.Adapters.WordDetailGridViewAdapter;
import com.valsario.arabic.dictionary.Beans.ArabicBean;
import com.valsario.arabic.dictionary.Beans.Level0Item;
import com.valsario.arabic.dictionary.Beans.Level1Item;
import com.valsario.arabic.dictionary.Beans.WordDetailBean;
import com.valsario.arabic.dictionary.Constants.Constant;
import com.valsario.arabic.dictionary.Interface.PopupWindowDelegate;
import com.valsario.arabic.dictionary.Modules.ArabicBracketHelper;
import com.valsario.arabic.dictionary.Modules.ArabicRemoveSymbolHelper;
import com.valsario.arabic.dictionary.Modules.ArabicSearchHelper;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ExpandableTextView;
import com.valsario.arabic.dictionary.Modules.GetClickTextUtils;
import com.valsario.arabic.dictionary.Modules.ScreenUtils;
import com.valsario.arabic.dictionary.Modules.ShareHelper;
import com.valsario.arabic.dictionary.Modules.TextViewPopupWindow;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.TypefaceHelper;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.Modules.WordRecordLoader;
import com.valsario.arabic.dictionary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A word's detail page. It asks the word search endpoint for the word given as "request_word"
 * (WordDetailConnectionListener handles the reply) and shows its forms, senses with examples,
 * derived words and dictionary meanings. A tapped word opens its popup card; the title bar shares
 * the word as a card image and opens the error report.
 */
public class WordDetailActivity extends BaseActivity implements PopupWindowDelegate {
    /** The word book table in UserData.db. */
    static final String WORD_TABLE = "new_word";

    final Handler mHandler = new Handler(Looper.getMainLooper());
    ShareHelper shareHelper;

    View scrollView;
    View emptyView;
    TextView emptyViewTv;
    ImageView emptyViewIv;
    TextView emptyViewReloadingTv;
    View layout_vip_banner;
    View layout_vip_panel;
    View word_detail_empty_view;
    TextView txtTimes;
    View contentContainerLl;
    View word_detail_page_content_2;
    View word_detail_page_content_3_1;
    View word_detail_page_content_3_2;
    View word_detail_page_content_3_3;
    View word_detail_activity_item_word_derivative_label_container;

    // the share card, filled by ShareWordPermissionCallback
    View shareWordView;
    ScrollView shareScrollView;

    // the word shown
    String dataWord;
    String requestWordMeaning;
    boolean is_noun;
    boolean is_verb;
    boolean is_form_word;
    String sharePlural;
    String cigen;
    String presentTense;

    private String requestWord;
    private String soundMark;
    /**
     * Stays 0 until a reply is parsed, so an error report sent before that carries "0" as the word
     * id.
     */
    private int wordId;
    private String root;
    /**
     * The root's page in the root dictionary; it is sent on only when it is above 0.
     */
    private int rootIndex;

    private View titleBar;
    private TextView wordLabel;
    private TextView soundmarkLabel;
    private TextView meaningLabel;
    private TextView propertyLabel;
    private TextView formsLabel;
    private TextView rootLabel;
    private ExpandableTextView synonymsTv;
    private ExpandableTextView antonymTv;
    /**
     * Holds the three dictionary views in order 1, 2, 3. The section arrays in bindActions and
     * parseResponseJsonData use the same index order.
     */
    private ExpandableTextView[] dictMeaningTvs;
    private GridView derivativeGv;
    /**
     * Starts as an empty array, so the grid click handler and the share code never see null before
     * a reply.
     */
    private String[] derivatives = new String[0];
    private ExpandableItemAdapter ciyiAdapter;

    private ConnectionHttpsHelper connectionHelper;
    private ConnectRequestParameterHelper parameterHelper;
    private WordRecordLoader wordRecordLoader;
    private List<ArabicBean> newWordList;
    private TextToSpeech speaker;

    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_word_detail);
        titleBar = findViewById(R.id.word_detail_title_bar);
        scrollView = findViewById(R.id.word_detail_scroll_view);
        emptyView = findViewById(R.id.empty_view);
        emptyViewTv = findViewById(R.id.empty_view_tv);
        emptyViewIv = findViewById(R.id.empty_view_iv);
        emptyViewReloadingTv = findViewById(R.id.empty_view_reloading_tv);
        layout_vip_banner = findViewById(R.id.layout_vip_banner);
        layout_vip_panel = findViewById(R.id.layout_vip_panel);
        word_detail_empty_view = findViewById(R.id.word_detail_empty_view);
        txtTimes = findViewById(R.id.txt_times);
        contentContainerLl = findViewById(R.id.word_detail_content_container);
        word_detail_page_content_2 = findViewById(R.id.word_detail_page_content_2);
        word_detail_page_content_3_1 = findViewById(R.id.word_detail_page_content_3_1);
        word_detail_page_content_3_2 = findViewById(R.id.word_detail_page_content_3_2);
        word_detail_page_content_3_3 = findViewById(R.id.word_detail_page_content_3_3);
        word_detail_activity_item_word_derivative_label_container = findViewById(R.id.word_detail_activity_item_word_derivative_label_container);
        wordLabel = findViewById(R.id.word_label);
        soundmarkLabel = findViewById(R.id.soundmark_label);
        meaningLabel = findViewById(R.id.word_meaning_label);
        propertyLabel = findViewById(R.id.word_property_label);
        formsLabel = findViewById(R.id.word_forms_label);
        rootLabel = findViewById(R.id.word_root_label);
        synonymsTv = findViewById(R.id.synonyms_label);
        antonymTv = findViewById(R.id.antonym_label);
        dictMeaningTvs = new ExpandableTextView[]{findViewById(R.id.dict_1_meaning_label),
                findViewById(R.id.dict_2_meaning_label), findViewById(R.id.dict_3_meaning_label)};
        derivativeGv = findViewById(R.id.derivative_gv);
        wordLabel.setTypeface(TypefaceHelper.getTypeface(this, null));

        // word lists are split on "/", the Arabic dictionary's text on spaces; every piece opens its popup
        GetClickTextUtils wordClicks = new GetClickTextUtils();
        wordClicks.delegate = this;
        GetClickTextUtils sampleClicks = new GetClickTextUtils();
        sampleClicks.isSample = true;
        sampleClicks.delegate = this;
        synonymsTv.init(this, wordClicks);
        antonymTv.init(this, wordClicks);
        // Only the second dictionary gets a click helper here, the sample one. Dictionaries 1 and
        // 3 are not given one.
        dictMeaningTvs[1].init(this, sampleClicks);

        RecyclerView ciyiRv = findViewById(R.id.base_ciyi_rv);
        ciyiRv.setLayoutManager(new LinearLayoutManager(this));
        ciyiAdapter = new ExpandableItemAdapter(new ArrayList<>());
        ciyiRv.setAdapter(ciyiAdapter);

        // Inflated without a parent, so it is never part of this page's layout; the share callback
        // fills it and draws it as the card.
        shareWordView = LayoutInflater.from(this).inflate(R.layout.share_word_layout, null);
        shareScrollView = shareWordView.findViewById(R.id.share_scroll_view);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        findViewById(R.id.back_ib).setOnClickListener(v -> onBackPressed());
        // Sharing first asks for storage write permission, and ShareWordPermissionCallback
        // receives the result.
        findViewById(R.id.share_btn).setOnClickListener(v -> requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ShareWordPermissionCallback(this)));
        findViewById(R.id.error_report_btn).setOnClickListener(v -> {
            Intent intent = new Intent(this, WordErrorSubmitActivity.class);
            // Before a reply, dataWord is null and the report names the requested word instead.
            intent.putExtra("word", dataWord == null ? requestWord : dataWord);
            intent.putExtra("word_id", String.valueOf(wordId));
            intent.putExtra("translation", requestWordMeaning);
            startActivity(intent);
        });
        findViewById(R.id.search_title_container).setOnClickListener(v ->
                startActivity(new Intent(this, ArabicSearchActivity.class).putExtra("arabicSearch", "word")));
        rootLabel.setOnClickListener(v -> {
            Intent intent = new Intent(this, RootDictWordDetailActivity.class);
            intent.putExtra("word_detail_root", root);
            // A missing or 0 page number leaves the extra out, so the root dictionary gets only
            // the root.
            if (rootIndex > 0) {
                intent.putExtra("root_dict_index", String.valueOf(rootIndex));
            }
            startActivity(intent);
        });
        // Reloading clears the empty view's text and image, hides it and sends the same request
        // again.
        emptyViewReloadingTv.setOnClickListener(v -> {
            emptyViewTv.setText("");
            emptyViewIv.setBackground(null);
            emptyView.setVisibility(View.GONE);
            requestWordDetail();
        });
        // a dictionary's title shows its whole text or the start again
        View[] dictSections = {word_detail_page_content_3_1, word_detail_page_content_3_2, word_detail_page_content_3_3};
        for (int i = 0; i < dictSections.length; i++) {
            ExpandableTextView tv = dictMeaningTvs[i];
            // Each loop pass captures its own tv, so each dictionary title toggles only its own
            // text.
            dictSections[i].setOnClickListener(v -> tv.setText());
        }
        // The position indexes derivatives, the same array the grid adapter was built from. The
        // zero line bounds are passed because a grid cell has no text line.
        derivativeGv.setOnItemClickListener((parent, view, position, id) -> popupWindow(derivatives[position], 0, 0));
        ciyiAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only sense rows (Level0Item) expand or collapse on a tap; the example rows under
            // them ignore taps.
            if (adapter.getItem(position) instanceof Level0Item) {
                if (((Level0Item) adapter.getItem(position)).isExpanded()) {
                    adapter.collapse(position);
                } else {
                    adapter.expand(position);
                }
            }
        });
        // sel indexes the adapter's current data, which includes any expanded example rows, and
        // the title of the sense row at that index is spoken.
        ciyiAdapter.setItemSoundClick((view, sel) -> speak(((Level0Item) ciyiAdapter.getData().get(sel)).title));
        // the VIP offer opens the VIP purchase page, as the Mine tab's VIP row does
        View.OnClickListener openVip = v -> startActivity(new Intent(this, PayDetailPageActivity.class));
        layout_vip_banner.setOnClickListener(openVip);
        layout_vip_panel.setOnClickListener(openVip);
    }

    @Override
    public void initDatas() {
        super.initDatas();
        Intent intent = getIntent();
        requestWord = intent.getStringExtra("request_word");
        requestWordMeaning = intent.getStringExtra("request_word_meaning");
        soundMark = intent.getStringExtra("request_word_sound_mark");
        // Only the exact value "no" hides the search bar; any other value or none leaves it shown.
        if ("no".equals(intent.getStringExtra("isShowSearchTitleContainer"))) {
            findViewById(R.id.search_title_container).setVisibility(View.GONE);
        }
        // The header is filled from the extras first, so the page is not blank while the request
        // runs; the reply overwrites it later.
        wordLabel.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(requestWord));
        // A sound mark is wrapped in slashes, so "abc" shows as "/abc/", and a missing one shows
        // nothing.
        soundmarkLabel.setText(TextUtils.isEmpty(soundMark) ? "" : "/" + soundMark + "/");
        meaningLabel.setText(requestWordMeaning);

        shareHelper = new ShareHelper(this);
        wordRecordLoader = new WordRecordLoader(this);
        connectionHelper = new ConnectionHttpsHelper(this);
        parameterHelper = new ConnectRequestParameterHelper(this);
        // The Arabic locale is set inside the init callback, because the engine can only take a
        // language once it reports SUCCESS.
        speaker = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                speaker.setLanguage(new Locale("ar"));
            }
        });
        requestWordDetail();
    }

    private void requestWordDetail() {
        sweetAlertDialog.setTitleText(getString(R.string.isLoading));
        sweetAlertDialog.show();
        // Each request installs a new listener, replacing the one from any earlier request.
        connectionHelper.completionListener = new WordDetailConnectionListener(this);
        connectionHelper.postRequest(Constant.HTTPS_BASEURL + "word_search", parameterHelper.createRequestJsonDataForWordSearch(requestWord));
    }

    private static String[] split(String forms) {
        // Null or empty gives no items, and "a/b/c" gives three. String.split drops trailing empty
        // pieces, so "a/b/" gives two.
        return TextUtils.isEmpty(forms) ? new String[0] : forms.split("/");
    }

    /** Shows text in a tappable view, hiding its section when there is none. */
    private static void showText(View section, ExpandableTextView tv, String text) {
        // The section is hidden for null or empty text. The view's text is only replaced when
        // there is text, so a hidden view keeps what it had.
        section.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text, TextView.BufferType.SPANNABLE);
        }
    }

    /** Fills the page from the first entry found. */
    void parseResponseJsonData(List<WordDetailBean.Data> list) {
        // The caller must pass a non-empty list; an empty one throws IndexOutOfBoundsException
        // here before any field is set.
        WordDetailBean.Data data = list.get(0);
        wordId = data.getWord_id();
        dataWord = data.getWord();
        // The reply's meaning replaces the one from the extras only when it is non-empty.
        if (!TextUtils.isEmpty(data.getMeaning())) {
            requestWordMeaning = data.getMeaning();
        }
        is_noun = data.is_noun();
        is_verb = data.is_verb();
        is_form_word = data.is_form_word();
        presentTense = data.getPresent_tense();
        cigen = data.getCigen();
        root = data.getRoot();
        rootIndex = data.getPage_num();
        derivatives = split(data.getDerivative());
        // a noun's first derived form is its plural
        sharePlural = is_noun && derivatives.length > 0 ? derivatives[0] : null;

        wordLabel.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(dataWord));
        meaningLabel.setText(requestWordMeaning);
        // A word flagged as more than one type gets the first label that matches, in the order
        // noun, verb, form word; with no flags it gets "no property".
        propertyLabel.setText(is_noun ? R.string.noun : is_verb ? R.string.verb : is_form_word ? R.string.xuci : R.string.no_word_property);
        StringBuilder forms = new StringBuilder();
        // Present forms are joined with " - " and empty ones are skipped. For example, past "p",
        // present empty and imperative "i" give "p - i".
        for (String form : new String[]{data.getPast_tense(), data.getPresent_tense(), data.getImperative()}) {
            if (!TextUtils.isEmpty(form)) {
                forms.append(forms.length() > 0 ? " - " : "").append(form);
            }
        }
        if (sharePlural != null) {
            // The plural is appended right after the R.string.plural text, with no separator added
            // here.
            forms.append(getString(R.string.plural)).append(sharePlural);
        }
        formsLabel.setText(forms);
        formsLabel.setVisibility(forms.length() == 0 ? View.GONE : View.VISIBLE);
        rootLabel.setText(getString(R.string.root_dict_entry) + " › " + root);
        // A null or empty root hides the label, so whatever text was built for it above is never
        // shown.
        rootLabel.setVisibility(TextUtils.isEmpty(root) ? View.GONE : View.VISIBLE);
        showText(findViewById(R.id.synonyms_container), synonymsTv, data.getSynonyms());
        showText(findViewById(R.id.antonym_container), antonymTv, data.getAntonym());

        // senses, one a line: Arabic|Chinese|example|its translation
        List<MultiItemEntity> senses = new ArrayList<>();
        if (!TextUtils.isEmpty(data.getBase_ciyi())) {
            for (String line : data.getBase_ciyi().split("\n")) {
                // The sense number counts from 1. "A|B|e1|t1|e2" gives sense 1 titled A with
                // meaning B and one example (e1, t1); the lone e2 is dropped because it has no
                // translation after it.
                String[] parts = line.split("\\|");
                Level0Item sense = new Level0Item(senses.size() + 1, parts[0], parts.length > 1 ? parts[1] : "");
                for (int i = 2; i + 1 < parts.length; i += 2) {
                    sense.addSubItem(new Level1Item(parts[i], parts[i + 1]));
                }
                senses.add(sense);
            }
        }
        ciyiAdapter.setNewData(senses);
        word_detail_page_content_2.setVisibility(senses.isEmpty() ? View.GONE : View.VISIBLE);

        derivativeGv.setAdapter(new WordDetailGridViewAdapter(this, derivatives, derivatives.length));
        // Three cells per row, with (n + 2) / 3 rounding up, and 40 dp per row. For example, 7
        // derived forms give 3 rows, which is 120 dp in pixels.
        derivativeGv.getLayoutParams().height = (derivatives.length + 2) / 3 * AppUtils.dpToPx(this, 40);
        word_detail_activity_item_word_derivative_label_container.setVisibility(derivatives.length == 0 ? View.GONE : View.VISIBLE);

        View[] dictSections = {word_detail_page_content_3_1, word_detail_page_content_3_2, word_detail_page_content_3_3};
        String[] dictMeanings = {data.getDict_1_meaning(), data.getDict_2_meaning(), data.getDict_3_meaning()};
        // Sections, views and texts share the same index, so dictionary i fills only its own
        // section.
        for (int i = 0; i < dictSections.length; i++) {
            showText(dictSections[i], dictMeaningTvs[i], dictMeanings[i]);
        }

        // a guest sees the searches left today
        boolean guest = TextUtils.isEmpty(UserSettings.getUserId(this));
        txtTimes.setText(String.valueOf(data.getSearch_times()));
        // A user counts as a guest when no user id is stored; signed-in users see neither VIP
        // view.
        layout_vip_banner.setVisibility(guest ? View.VISIBLE : View.GONE);
        layout_vip_panel.setVisibility(guest ? View.VISIBLE : View.GONE);
    }

    /** Reloads the word book, which tells the popups whether a word is collected. */
    void getNewWordList(WordDetailBean.Data data) {
        // Reloads the word book table and replaces the cache that isCollected reads; the argument
        // is not used.
        newWordList = wordRecordLoader.getNewWordList(true, WORD_TABLE);
    }

    private boolean isCollected(String word) {
        // Loads the word book on first use if nothing has filled the cache yet.
        if (newWordList == null) {
            newWordList = wordRecordLoader.getNewWordList(true, WORD_TABLE);
        }
        // Both sides lose their symbols before comparing, so a tapped word with marks matches the
        // same letters stored without them.
        String plain = ArabicRemoveSymbolHelper.removeSymbol(word);
        for (ArabicBean bean : newWordList) {
            if (plain.equals(ArabicRemoveSymbolHelper.removeSymbol(bean.getO()))) {
                return true;
            }
        }
        return false;
    }

    private void speak(String text) {
        speaker.speak(text, TextToSpeech.QUEUE_FLUSH, null, "word");
    }

    /** A tapped word: its card, with the soundmark and meaning of the offline word list. */
    @Override
    public void popupWindow(String tappedWord, int lineTop, int lineBottom) {
        // Removes the blank characters added for display and trims the word; a tap on only blanks
        // shows no card.
        String word = ArabicBracketHelper.removeBlankCharactrOfTheWord(tappedWord).trim();
        if (word.isEmpty()) {
            return;
        }
        // When the offline list has no match or is not loaded, the card still opens with an empty
        // sound mark and meaning.
        List<ArabicBean> found = new ArabicSearchHelper().getSearchResult(word, true, false);
        ArabicBean bean = found == null || found.isEmpty() ? null : found.get(0);
        TextViewPopupWindow popup = TextViewPopupWindow.getSingleton();
        // The popup is a shared singleton, so its delegate is pointed at this page on every tap.
        popup.delegate = this;
        // The card is placed against the title bar, and half the screen width is passed as its
        // position value.
        popup.showTipPopupWindow(this, titleBar, word, bean == null ? "" : bean.getP(), bean == null ? "" : bean.getM(),
                isCollected(word), ScreenUtils.getScreenWidth(this) / 2, v -> speak(word));
    }

    @Override
    public void moreExplainIsClicked(String word, String meaning, String soundMark) {
        // Opens a new instance of this page on top of the current one, with the popup's word,
        // meaning and sound mark.
        Intent intent = new Intent(this, WordDetailActivity.class);
        intent.putExtra("request_word", word);
        intent.putExtra("request_word_meaning", meaning);
        intent.putExtra("request_word_sound_mark", soundMark);
        startActivity(intent);
    }

    /** Adds the word to the word book, or takes it out if it is there already. */
    @Override
    public void collectIsClicked(boolean isChecked, String word, String meaning, String soundMark, View v) {
        // The new state comes from the word book itself rather than from the view's checked state.
        boolean collected = isCollected(word);
        if (collected) {
            wordRecordLoader.removeNewWord(word, WORD_TABLE);
        } else {
            wordRecordLoader.saveNewWordList(word, meaning, soundMark, WORD_TABLE);
        }
        // Reloads the cache so the next isCollected check sees this change.
        newWordList = wordRecordLoader.getNewWordList(true, WORD_TABLE);
        // Icon, label and toast show the new state: a word that was collected gets the uncollect
        // icon and the "collect" label.
        v.setBackgroundResource(collected ? R.mipmap.popup_window_uncollect : R.mipmap.popup_window_collected);
        ((TextView) ((View) v.getParent()).findViewById(R.id.popupWindow_content_collect_tv))
                .setText(collected ? R.string.label_collect : R.string.label_collected);
        ToastUtils.showToastShort(this, getString(collected ? R.string.uncollected : R.string.collected));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the speech engine to release it, and dismisses a loading dialog that is still
        // showing so it does not outlive the activity.
        speaker.shutdown();
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
