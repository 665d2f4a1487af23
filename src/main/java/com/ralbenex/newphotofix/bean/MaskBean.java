/*
 * Plain data holder for mask translation data: a list of MaskTranslateBean entries and an update
 * date string, exposed through getters and setters and kept by @Keep.
 */
package com.ralbenex.newphotofix.bean;

import androidx.annotation.Keep;

import java.util.List;

import unnamed.MaskTranslateBean;

@Keep
public class MaskBean {

    String updateDate;

    List<MaskTranslateBean> translation;

    public List<MaskTranslateBean> getTranslations() {
        return translation;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setTranslations(List<MaskTranslateBean> translation) {
        this.translation = translation;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

}
