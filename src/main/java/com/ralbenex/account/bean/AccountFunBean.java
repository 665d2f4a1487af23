/*
 * Holds a mutable pair of int identifiers, one for an image and one for a title, with plain
 * getters and setters. toString prints both values. @Keep keeps the class and its members through
 * code shrinking.
 */
package com.ralbenex.account.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class AccountFunBean {
    private int imageid;
    private int titleid;

    public AccountFunBean(int imageid, int titleid) {
        this.imageid = imageid;
        this.titleid = titleid;
    }

    public int getImageid() {
        return imageid;
    }

    public int getTitleid() {
        return titleid;
    }

    public void setImageid(int imageid) {
        this.imageid = imageid;
    }

    public void setTitleid(int titleid) {
        this.titleid = titleid;
    }

    @NonNull
    @Override
    public String toString() {
        return "AccountFunBean{" +
                "imageid=" + imageid +
                ", titleid=" + titleid +
                '}';
    }
}
