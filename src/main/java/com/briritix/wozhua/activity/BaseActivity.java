/*
 * Adds no members; subclasses reach MBaseActivity's loading helpers through it.
 */
package com.briritix.wozhua.activity;

import com.netease.nim.uikit.custom.activity.MBaseActivity;

public class BaseActivity extends MBaseActivity {
    // 独立的activity业务处理父类
}
