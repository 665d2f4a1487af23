/*
 * Describes one file entry by image URI, file name, type and an optional origin id. It can be sent
 * through a Parcel, copied, and compared by value. Only imgUri, fileName and type take part in the
 * parcel form, equals and hashCode; fromId is carried over only by copy().
 */
package com.ralbenex.telsatec.clound.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

@Keep
public class FileBean implements Parcelable {

    private String fromId;
    private String imgUri;
    private String fileName;
    private String type;

    public FileBean() {
    }

    public FileBean(String imgUri, String fileName, String type) {
        this.imgUri = imgUri;
        this.fileName = fileName;
        this.type = type;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; if the two orders differ,
     * values land in the wrong fields.
     */
    public FileBean(Parcel in) {
        imgUri = in.readString();
        fileName = in.readString();
        type = in.readString();
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    /**
     * Copies field by field and, unlike the parcel path, keeps fromId as well. The String values
     * are shared between the two objects, which is fine because strings are immutable.
     */
    public FileBean copy() {
        FileBean copy = new FileBean();
        copy.setImgUri(imgUri);
        copy.setFileName(fileName);
        copy.setType(type);
        copy.setFromId(fromId);
        return copy;
    }

    public String getFileName() {
        return fileName;
    }

    @Nullable
    public String getFromId() {
        return fromId;
    }

    public String getImgUri() {
        return imgUri;
    }

    public String getType() {
        return type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFromId(String str) {
        this.fromId = str;
    }

    public void setImgUri(String url) {
        this.imgUri = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        return "FileBean{" +
                "imgUri='" + imgUri + '\'' +
                ", fileName='" + fileName + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUri);
        dest.writeString(fileName);
        dest.writeString(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileBean fileBean = (FileBean) o;
        // Two entries with the same URI, name and type are equal even when fromId differs, for
        // example "a" versus "b". hashCode uses the same three fields, so hashed collections treat
        // such entries as one.
        return Objects.equals(imgUri, fileBean.imgUri) && Objects.equals(fileName, fileBean.fileName) && Objects.equals(type, fileBean.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imgUri, fileName, type);
    }
}
