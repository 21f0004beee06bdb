package com.fenrotro.activity;

/**
 * Base of the screens opened from the main frame's menu.
 */
public class TabBaseActivity extends BaseActivity {
}
