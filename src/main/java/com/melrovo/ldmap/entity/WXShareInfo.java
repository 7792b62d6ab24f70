package com.melrovo.ldmap.entity;

import android.graphics.Bitmap;

/*
   微信分享信息
 */
public class WXShareInfo {
    public transient Bitmap pictureResource; // set from img_url, not read from the JSON
    public int type;
    public String img_url;
    public String url;
    public String title;
    public String description;
}
