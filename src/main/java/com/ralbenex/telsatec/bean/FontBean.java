/*
 * Describes one font entry as a LitePal-persisted record holding a file, a name, two image
 * strings, a save type and a flag, plus a Typeface that is kept only in memory. Setters return
 * this so calls can be chained, and create() turns the current instance into the built-in default
 * font entry.
 */
package com.ralbenex.telsatec.bean;

import android.graphics.Typeface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

@Keep
public class FontBean extends LitePalSupport implements Cloneable {

    private boolean isEn;

    private String file;

    private int fontSaveType;

    private String image;

    private String image1;

    private String name;

    /**
     * Marked as ignored so that LitePal maps no column to it; instances loaded from the database
     * have it unset until setTypeface is called.
     */
    @Column(ignore = true)
    private Typeface typeface;

    @Override
    @NonNull
    public FontBean clone() throws CloneNotSupportedException {
        // super.clone() copies the fields shallowly, so the clone already shares this Typeface
        // reference; the set below assigns that same reference again.
        FontBean clone = (FontBean) super.clone();
        Typeface typeface = this.typeface;
        if (typeface != null) {
            clone.setTypeface(typeface);
        }
        return clone;
    }

    /**
     * Mutates this instance instead of making a new one. file becomes a marker string rather than
     * a path, fontSaveType becomes 1 (TYPE_1 in FontsBean.FontSaveType), and the typeface becomes
     * the platform default.
     */
    public FontBean create() {
        this.file = "Typeface.DEFAULT";
        this.fontSaveType = 1;
        this.typeface = Typeface.DEFAULT;
        return this;
    }

    public String getFile() {
        return this.file;
    }

    public int getFontSaveType() {
        return this.fontSaveType;
    }

    public String getImage() {
        return this.image;
    }

    public String getImage1() {
        return this.image1;
    }

    public String getName() {
        return this.name;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public boolean isEn() {
        return this.isEn;
    }

    public FontBean setEn(boolean isEn) {
        this.isEn = isEn;
        return this;
    }

    public FontBean setFile(String file) {
        this.file = file;
        return this;
    }

    public FontBean setFontSaveType(int fontSaveType) {
        this.fontSaveType = fontSaveType;
        return this;
    }

    public FontBean setImage(String image) {
        this.image = image;
        return this;
    }

    public FontBean setImage1(String image1) {
        this.image1 = image1;
        return this;
    }

    public FontBean setName(String name) {
        this.name = name;
        return this;
    }

    public FontBean setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        return "FontBean{name='" + this.name + "', image='" + this.image + "'," +
                " image1='" + this.image1 + "', file='" + this.file + "', fontSaveType=" +
                this.fontSaveType + ", typeface=" + this.typeface + ", isEn=" + this.isEn + '}';
    }
}
