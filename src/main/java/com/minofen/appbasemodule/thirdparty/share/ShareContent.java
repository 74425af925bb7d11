/*
 * Plain holder of a share's title, description, page link and thumbnail address.
 */
package com.minofen.appbasemodule.thirdparty.share;

/**
 * 分享内容
 */
public class ShareContent {
    public String title;
    public String desc;
    public String webUrl;
    public String thumbUrl;
}
