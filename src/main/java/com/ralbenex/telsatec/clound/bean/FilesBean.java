/*
 * Groups a list of FileBean entries with a root URI, creation and update time strings, a user id
 * and an email, and can send the whole group through a Parcel. getList() creates the list lazily,
 * so the add and remove methods always work on a non-null list. addAll skips entries whose image
 * URI is empty or already present, addFile skips only empty URIs, and removeFile drops the first
 * entry with a matching file name. copy() builds an independent group whose entries are copied.
 */
package com.ralbenex.telsatec.clound.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class FilesBean implements Parcelable {


    private String email;
    private String rootUri;
    private String creatTime; //创建时间
    private String updateTime; // 更新
    private String userId;
    private List<FileBean> list;

    public FilesBean(String rootUri, String creatTime, String updateTime, List<FileBean> list) {
        this.rootUri = rootUri;
        this.creatTime = creatTime;
        this.updateTime = updateTime;
        this.list = list;
    }

    /**
     * Reads in the order writeToParcel writes: root URI, the two times, user id, email, then the
     * list. The list is read into a new ArrayList using FileBean's class loader.
     */
    public FilesBean(Parcel in) {
        rootUri = in.readString();
        creatTime = in.readString();
        updateTime = in.readString();
        userId = in.readString();
        email = in.readString();
        list = new ArrayList<>();
        in.readList(list, FileBean.class.getClassLoader());
    }

    public static FilesBean getDefault() {
        // Both time strings use the yyyy-MM-dd HH:mm:ss pattern in the device locale. The list
        // starts null and is created on the first getList() call.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return new FilesBean("https://cloud-files.example/",
                df.format(new Date()), df.format(new Date()), null);
    }

    public static final Creator<FilesBean> CREATOR = new Creator<FilesBean>() {
        @Override
        public FilesBean createFromParcel(Parcel in) {
            return new FilesBean(in);
        }

        @Override
        public FilesBean[] newArray(int size) {
            return new FilesBean[size];
        }
    };


    public void add(FileBean fileBean) {
        // Locks on this instance around the add; the other mutators in this class take no lock.
        synchronized (this) {
            getList().add(fileBean);
        }
    }

    public void addAll(@Nullable List<FileBean> list) {
        if (list == null) {
            return;
        }
        // getList() always returns a non-null list, and setList stores that list back into the
        // field.
        List<FileBean> oldList = getList();
        setList(oldList);

        // Each new entry is checked against oldList as it grows, so repeated URIs within the input
        // are added only once. For example, existing [a] plus input [a, b, b, ""] gives [a, b].
        for (FileBean new_fileBean : list) {
            String newImgUri = new_fileBean.getImgUri();
            if (TextUtils.isEmpty(newImgUri)) {
                continue;
            }

            boolean isAdd = true;
            for (FileBean old_fileBean : oldList) {
                if (newImgUri.equals(old_fileBean.getImgUri())) {
                    isAdd = false;
                    break;
                }
            }

            if (isAdd) {
                oldList.add(new_fileBean);
            }
        }
    }

    /**
     * Unlike addAll, this does no duplicate check, so adding the same URI twice stores two
     * entries. A null entry or one with an empty URI is ignored.
     */
    public void addFile(FileBean fileBean) {
        if (fileBean == null) {
            return;
        }
        String s = fileBean.getImgUri();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        List<FileBean> fileBeanList = getList();
        fileBeanList.add(fileBean);
    }

    public FilesBean copy() {
        // The copy gets its own ArrayList, and each non-null entry is replaced by its
        // FileBean.copy(), so later edits to either group's list or entries do not reach the
        // other. A null list stays null in the copy.
        List<FileBean> copyList = list;
        if (list != null) {
            copyList = new ArrayList<>(list);
            for (int i = 0; i < copyList.size(); i++) {
                FileBean fileBean = copyList.get(i);
                if (fileBean != null) {
                    copyList.set(i, fileBean.copy());
                }
            }
        }
        FilesBean copy = new FilesBean(rootUri, creatTime, updateTime, copyList);
        copy.setUserId(userId);
        copy.setEmail(email);
        return copy;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getEmail() {
        return email;
    }

    @NonNull
    public List<FileBean> getList() {
        // Creates and stores an empty list on the first call, so later calls return that same
        // instance.
        List<FileBean> list1 = list;
        if (list1 == null) {
            list1 = new ArrayList<>();
            list = list1;
            return list1;
        }
        return list1;
    }

    public String getRootUri() {
        return rootUri;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void removeFile(String fileName) {
        // Removes only the first match and then returns. Null entries are skipped, and a null or
        // empty name does nothing.
        if (!TextUtils.isEmpty(fileName)) {
            List<FileBean> list = getList();
            for (int i = 0; i < list.size(); ++i) {
                FileBean fileBean1 = list.get(i);
                if (fileBean1 == null) {
                    continue;
                }
                String s1 = fileBean1.getFileName();
                if (fileName.equals(s1)) {
                    list.remove(i);
                    return;
                }

            }
        }
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setList(List<FileBean> list) {
        this.list = list;
    }

    public void setRootUri(String rootUri) {
        this.rootUri = rootUri;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    public String toString() {
        return "FilesBean{" +
                "rootUri='" + rootUri + '\'' +
                ", creatTime='" + creatTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", list=" + list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the Parcel constructor reads back.
        // writeList stores each FileBean through its own Parcelable form.
        dest.writeString(rootUri);
        dest.writeString(creatTime);
        dest.writeString(updateTime);
        dest.writeString(userId);
        dest.writeString(email);
        dest.writeList(list);
    }
}
