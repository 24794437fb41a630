package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;

/**
 * PLACEHOLDER (drop at merge): the VIP purchase screen is written in another issue. This empty
 * screen only lets the scan screens that open it compile and run until then.
 */
public class PayDetailPageActivity extends BaseActivity {
}
