/*
 * An empty subclass of AbsWxEntryActivity, so all its behavior comes from the base class.
 */
package com.netease.newsappf.wxapi;

import com.netease.cm.snsset_flt.activity.AbsWxEntryActivity;

public class WXEntryActivity extends AbsWxEntryActivity {

}
