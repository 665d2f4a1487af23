/*
 * Holds a font catalogue as two FontBean lists named en and zh, together with three URI strings,
 * in the shape of a plain bean with getters and setters. It also declares the integer constants
 * used for FontBean's save type.
 */
package com.ralbenex.telsatec.bean;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class FontsBean {

    private List<FontBean> en;

    private String joinUri;
    private String joinUriEn;
    private String rootUri;
    private List<FontBean> zh;

    /**
     * These constants are the values for FontBean.fontSaveType. With SOURCE retention the
     * annotation is gone at runtime, so nothing checks that a stored int is one of 0 to 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FontSaveType {
        int TYPE_0 = 0;
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
    }

    public List<FontBean> getEn() {
        return this.en;
    }

    public String getJoinUri() {
        return this.joinUri;
    }

    public String getJoinUriEn() {
        return this.joinUriEn;
    }

    public String getRootUri() {
        return this.rootUri;
    }

    public List<FontBean> getZh() {
        return this.zh;
    }

    public void setEn(List<FontBean> en) {
        this.en = en;
    }

    public void setJoinUri(String joinUri) {
        this.joinUri = joinUri;
    }

    public void setJoinUriEn(String joinUriEn) {
        this.joinUriEn = joinUriEn;
    }

    public void setRootUri(String rootUri) {
        this.rootUri = rootUri;
    }

    public void setZh(List<FontBean> zh) {
        this.zh = zh;
    }
}
