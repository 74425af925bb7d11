/*
 * Inherits title, description, link and thumbnail, and adds only the callback name field.
 */
package com.minofen.appbasemodule.webview;

import com.minofen.appbasemodule.thirdparty.share.ShareContent;

/**
 * 页面appLocalShare传来的分享数据(Gson解析): 分享内容及结果回调的js方法名
 */
public class LocalShareData extends ShareContent {
    public String cbname;
}
