/*
 * Carries an index, a total named sum, a float progress value and optionally a FilesBean. Its
 * constructors fill progressively more of these fields, and any field a constructor does not take
 * keeps its default: 0 for the numbers and null for filesBean.
 */
package com.ralbenex.telsatec.clound.bean;

import androidx.annotation.Keep;

@Keep
public class CloudBean {

    private int index;
    private int sum;
    private float progress;

    private FilesBean filesBean;

    @Override
    public String toString() {
        // Only index and progress appear in this text; sum and filesBean are left out.
        return "CloudBean{" +
                "index=" + index +
                ", progress=" + progress +
                '}';
    }

    /**
     * With this constructor sum stays 0 and filesBean stays null.
     */
    public CloudBean(int index, float progress) {
        this.index = index;
        this.progress = progress;
    }


    /**
     * Leaves every number at 0 and filesBean null, so the setters must fill the fields.
     */
    public CloudBean() {
    }

    public CloudBean(int index, int sum, float progress) {
        this.index = index;
        this.sum = sum;
        this.progress = progress;
    }

    public CloudBean(int index, int sum, float progress, FilesBean filesBean) {
        this.index = index;
        this.sum = sum;
        this.progress = progress;
        this.filesBean = filesBean;
    }

    public FilesBean getFilesBean() {
        return filesBean;
    }

    public void setFilesBean(FilesBean filesBean) {
        this.filesBean = filesBean;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
