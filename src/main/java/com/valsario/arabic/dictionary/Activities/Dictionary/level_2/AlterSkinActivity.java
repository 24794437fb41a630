/*
 * Lets the user pick a background skin from a grid of twelve drawable thumbnails and saves the
 * chosen index. onCreate loads the saved index into mPosition and then builds the grid adapter in
 * initView. A tap on a cell moves mPosition and the adapter's highlight only for the first cell or
 * for a pay state of at least 2; any other tap opens an upgrade dialog instead. The done button
 * writes mPosition back through UserSettings, sets RESULT_OK and leaves the screen.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Adapters.AlterSkinAdapter;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Views.AlertDialog;

public class AlterSkinActivity extends BaseActivity{
    private ImageButton ibBack;
    // initialize the gridview
    private GridView gridview;
    //save the settings
    private Button done;

    /**
     * Index into mThumbIds of the current choice. It starts as the saved skin and changes only
     * through a tap that passes the pay check, so the done button can never save a locked skin.
     */
    private int mPosition;
    private AlterSkinAdapter adapter;
    //Define the array to store the skin images
    private Integer[] mThumbIds = {
            R.drawable.image_0,
            R.drawable.image_1,
            R.drawable.image_2,
            R.drawable.image_3,
            R.drawable.image_4,
            R.drawable.image_5,
            R.drawable.image_6,
            R.drawable.image_7,
            R.drawable.image_8,
            R.drawable.image_9,
            R.drawable.image_10,
            R.drawable.image_11,
    };
    /**
     * gridview must already be bound here, since setAdapter is called on it directly.
     */
    private void initView() {
        //initialize the adapater
        adapter = new AlterSkinAdapter(this, mThumbIds);
        gridview.setAdapter(adapter);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(v -> onBackPressed());
        // Saves mPosition even if nothing was tapped, so pressing done with no change writes the
        // loaded value back. setResult comes before onBackPressed so that the caller still
        // receives RESULT_OK when the screen finishes.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save user settings
                UserSettings.saveSkin(AlterSkinActivity.this, mPosition);
                AlterSkinActivity.this.setResult(RESULT_OK);
                onBackPressed();
            }
        });
        // For example, tapping position 5 with a pay state of 1 leaves mPosition unchanged and
        // shows the dialog, while the same tap with a pay state of 2 or more selects it.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView, int position, long id){
                //If you select the first Bg or have upgraded, you can select any Bg
                //(the first one is the default to switch)
                if(position == 0){
                    mPosition = position;
                    adapter.selectedBgPisition(position);
                    // Redraws the cells so that the highlight follows the new position.
                    adapter.notifyDataSetChanged();
                }else if(UserSettings.getPayState(AlterSkinActivity.this)>= 2){
                    mPosition = position;
                    adapter.selectedBgPisition(position);
                    adapter.notifyDataSetChanged();
                }else {
                    // setCancelable(false) makes the user choose one of the two buttons.
                    new AlertDialog(AlterSkinActivity.this).builder()
                            .setTitle(getString(R.string.upgrade_using_all_image))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.tab_upgrade), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    //Jump to the upgrade page
                                    Intent intent = new Intent(AlterSkinActivity.this, PayDetailPageActivity.class);
                                    startActivity(intent);
                                    // Leaves this screen after starting the upgrade page without
                                    // saving or setting a result, so the caller gets the default
                                    // RESULT_CANCELED.
                                    onBackPressed();
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new
                            View.OnClickListener() {

                                // Does no work of its own, and the current selection stays as it
                                // was.
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            }
        });
    }

    /**
     * link layout
     */
    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_alter_skin);
        ibBack = (ImageButton)findViewById(R.id.back_ib);
        gridview = (GridView)findViewById(R.id.gridview);
        done = (Button)findViewById(R.id.dictionary_alter_skin_done_btn);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, so that done without a new tap keeps the saved skin.
        mPosition = UserSettings.getSkin(this);
        initView();
    }
}
