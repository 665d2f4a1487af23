package com.ralbenex.database.dao;

import androidx.annotation.Keep;
import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.ralbenex.database.bean.PhotoAlbum;
import com.ralbenex.database.bean.PhotoBean;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import unnamed.Nullable;
import unnamed.NonNull;
import unnamed.AlbumWithPhotos;

/**
 * Photos with the same path in several albums are treated as one photo: getAllPhotosSize counts
 * distinct paths, and the deduplicated feeds keep only the lowest uid for each path.
 */
@Dao
@Keep
public interface PhotoAlbumDao {


  // ****************************** PhotoAlbum ******************************
  /**
   * 【查】查找所有的相册
   *
   * @return 返回所有的相册
   */
  @NonNull
  @androidx.room.Query("SELECT * FROM PhotoAlbum")
  PagingSource<Integer, PhotoAlbum> getAlbumPagingSource();

  /**
   * 【查】获取所有相册的Flow数据
   *
   * @return 返回所有的相册 Flow
   */
  @NonNull
  @androidx.room.Query("SELECT * FROM PhotoAlbum")
  Flow<List<PhotoAlbum>> getAlbumsFlow();

  /**
   * 【查】获取所有相册的List数据
   *
   * @return 返回所有的相册 List
   */
  @NonNull
  @androidx.room.Query("SELECT * FROM PhotoAlbum")
  List<PhotoAlbum> getAlbumsList();

  /**
   * 【查】同时获取所有的相册和照片
   *
   * @return 返回所有的相册 List
   */
  @Transaction
  @NonNull
  @androidx.room.Query("SELECT * FROM PhotoAlbum")
  List<AlbumWithPhotos> getAlbumsWithPhotos();

  /**
   * 【查】根据 Id 查找单个相册
   *
   * @return 返回找到的相册
   */
  @Nullable
  @androidx.room.Query("SELECT * FROM PhotoAlbum WHERE uid= (:id)  ")
  PhotoAlbum findAlbumById(int id);
  /**
   * 【查】根据 name 查找单个相册
   *
   * @return 返回找到的相册
   */
  @Nullable
  @androidx.room.Query("SELECT * FROM PhotoAlbum WHERE album_name= (:name)  ")
  PhotoAlbum findAlbumByName(@NonNull String name);
  /**
   * 【增】添加一个/多个相册
   * @return 插入项目的ID
   */
  @NonNull
  @Insert
  long[] insertAlbum(@NonNull PhotoAlbum... photoAlbum);


  /**
   * 【删】删除一个/多个相册
   *
   */
  @Delete
  void deleteAlbum(@NonNull PhotoAlbum... photoAlbum);


  /**
   * 【改】修改相册数据
   *
   * @param photoAlbum 要修改的数据
   */
  @Update
  void updateAlbum(@NonNull PhotoAlbum... photoAlbum);
  /**
   * 【查】查找单个相册
   *
   * @param albumName 相册名字
   * @return 找到的相册
   */
  @androidx.room.Query("SELECT * FROM PhotoAlbum WHERE album_name=(:albumName)")
  @Nullable
  PhotoAlbum findPhotoAlbum(@NonNull String albumName);

  // ****************************** PhotoBean ******************************

  /**
   * 【查】查找全部照片数量 ，重复的算一张
   *
   * @return 照片数量
   */
  @androidx.room.Query("SELECT  COUNT(DISTINCT path ) FROM PhotoBean ")
  int getAllPhotosSize();



  /**
   * 【查】查找 全部photo
   *
   * @return list
   */
  @androidx.room.Query("SELECT * FROM PhotoBean ")
  @NonNull
  List<PhotoBean> findAllPhotos();



  /**
   * 【查】同一路径对应的所有照片
   */
  @Query("SELECT * FROM PhotoBean WHERE path= (:path)  ")
  @Nullable
  List<PhotoBean> findPhotosByNme(@NonNull String path);

  /**
   * 【查】查找相册照片 ,按 拍摄时间 排序 高->低
   * @param albumId id
   * @return  Flow
   */
  @NonNull
  @Query("SELECT * FROM PhotoBean WHERE album_id = (:albumId) ORDER BY shooting_time DESC")
  Flow<List<PhotoBean>> findPhotosByShootingTime(int albumId);
  /**
   * 【查】查找相册照片 ,按 修改时间 排序 高->低
   * @param albumId id
   * @return  Flow
   */
  @NonNull
  @Query("SELECT * FROM PhotoBean WHERE album_id = (:albumId) ORDER BY modification_time DESC")
  Flow<List<PhotoBean>> findPhotosByModificationTime(int albumId);

  /**
   * 【查】查询  除去重复后的全部照片 ，按 修改时间 排序 高->低
   * @return  Flow
   */
  @NonNull
  @Query("SELECT * FROM PhotoBean WHERE " +
          " uid in (SELECT MIN(uid) FROM PhotoBean  GROUP BY path ) " +
          " ORDER BY modification_time DESC")
  Flow<List<PhotoBean>> findAllPhotosByModificationTime();
  /**
   * 【查】查询  除去重复后的全部照片 ，按 拍摄时间 排序 高->低
   * @return  Flow
   */
  @NonNull
  @Query("SELECT * FROM PhotoBean WHERE " +
          " uid in (SELECT MIN(uid) FROM PhotoBean  GROUP BY path ) " +
          " ORDER BY shooting_time DESC ")
  Flow<List<PhotoBean>> findAllPhotosByShootingTime();

  /**
   * 【查】查找全部照片 ，按 拍摄时间 排序获取最新的照片
   *
   * @return 照片 或者null 代表 空
   */
  @androidx.room.Query("SELECT * FROM PhotoBean WHERE shooting_time= (SELECT MAX(shooting_time) FROM PhotoBean)  ")
  @Nullable
  PhotoBean findThumbByShootingTime();
  /**
   * 【查】查找全部照片 ，按修改时间排序获取最新的照片
   *
   * @return 照片 或者null 代表 空
   */
  @androidx.room.Query("SELECT * FROM PhotoBean WHERE modification_time= (SELECT MAX(modification_time) FROM PhotoBean) ")
  @Nullable
  PhotoBean findThumbByModificationTime();

  /**
   * 【查】查找单个相册下的照片 ，按 拍摄时间 排序获取 最新的照片
   *
   * @param albumId id
   * @return 照片 或者null 代表 空
   */
  @androidx.room.Query("SELECT * FROM PhotoBean WHERE album_id= (:albumId) AND shooting_time= (SELECT MAX(shooting_time) FROM PhotoBean   WHERE album_id = (:albumId))  ")
  @Nullable
  PhotoBean findThumbByShootingTime(int albumId);

  /**
   * 【查】查找单个相册下的照片 ，按修改时间排序获取最新的照片
   *
   * @param albumId id
   * @return 照片 或者null 代表 空
   */
  @androidx.room.Query("SELECT * FROM PhotoBean WHERE album_id= (:albumId) AND modification_time= (SELECT MAX(modification_time) FROM PhotoBean   WHERE album_id = (:albumId))  ")
  @Nullable
  PhotoBean findThumbByModificationTime(int albumId);

  /**
   * 【查】查找相册照片张数
   *
   * @return 照片数量
   */
  @androidx.room.Query("SELECT COUNT(*) FROM PhotoBean WHERE album_id = (:albumId) ")
  int getPhotosSizeByAlbumId(int albumId);


  /**
   * 【查】 查找单个相册下的照片
   *
   * @param albumId id
   * @return 照片列表
   */
  @androidx.room.Query("SELECT * FROM PhotoBean  WHERE album_id= (:albumId) ")
  @NonNull
  List<PhotoBean> findPhotos(int albumId);


  /**
   * 【查】 查找单个相册下的 单张照片
   *
   * @param albumId id
   * @return photoBean
   */
  @Nullable
  @androidx.room.Query("SELECT * FROM PhotoBean  WHERE album_id= (:albumId) AND path=(:path)")
  PhotoBean findPhoto(int albumId, @NonNull String path);


  /**
   * 【查】查找单张照片
   *
   * @param albumId 照片的 uid
   * @return 照片 或者null 代表 空
   */
  @androidx.room.Query("SELECT * FROM PhotoBean  WHERE uid = (:albumId)")
  @Nullable
  PhotoBean findPhoto(int albumId);

  /**
   * 【增】将照片插入相册
   *
   * @param photoList 要插入的照片
   * @return 插入后的所有ID
   */
  @Insert
  @NonNull
  long[] insertPhoto(@NonNull List<PhotoBean> photoList);

  /**
   * 【增】将照片插入相册
   *
   * @param photo 要插入的照片
   */
  @Insert
  void insertPhoto(@NonNull PhotoBean... photo);

  /**
   * 【删 】删除多张照片
   *
   * @param photoBeans 要删除的照片
   * @return 删除的数量
   */
  @Delete
  int deletePhoto(@NonNull List<PhotoBean> photoBeans);

  /**
   * 【删】删除这些路径下的所有照片
   *
   * @param list 照片路径
   */
  @androidx.room.Query("DELETE FROM PhotoBean WHERE  path IN (:list)")
  void deletePhotosByPath(@NonNull List<String> list);

  /**
   * 【删】删除一张/多张照片
   *
   * @param photoBean 删除照片
   */
  @Delete
  void deletePhoto(@NonNull PhotoBean... photoBean);


  /**
   * 【改】迁移相册 照片 相册下的照片全部迁移到另一个相册
   *
   * @param toAlbumId 迁移到那一个相册的 id
   * @param fromAlbumId 迁移相册 id
   */
  @androidx.room.Query("UPDATE PhotoBean SET album_id = (:toAlbumId) WHERE album_id= (:fromAlbumId)")
  void updatePhotoAlbumId(int toAlbumId,int fromAlbumId);


  /**
   * 【改】修改照片
   * @param photoBean 要修改的照片
   */
  @Update
  void updatePhoto(@NonNull PhotoBean... photoBean);

  /**
   * 【改】修改照片
   *
   * @param photoBean 要修改的照片
   */
  @Update
  void updatePhoto(@NonNull List<PhotoBean> photoBean);

  /**
   * 【改】将包含这些路径照片的相册标记为需要刷新
   * @param list 照片路径
   */
  @androidx.room.Query("UPDATE PhotoAlbum SET photos_count = -1 ," +
          "modification_thumb_id = -1," +
          "shooting_thumb_id=-1 " +
          " WHERE uid in (SELECT album_id" +
          " FROM PhotoBean" +
          " WHERE path IN (:list))")
  void setToDirtyDataByPath(@NonNull List<String> list);


  /**
   * 【删】删除未归属相册（album_id = 0）且已存在于其他相册中的重复图片
   */
  @androidx.room.Query("DELETE FROM PhotoBean " +
          "WHERE  album_id =0 " +
          "AND  " +
          "path IN " +
          "(SELECT path  " +
          "FROM PhotoBean " +
          "WHERE  album_id !=0  GROUP BY  path )")
  void deleteDuplicatesPhotosOne();

  /**
   * 【删】删除未归属相册（album_id = 0）的重复图片，每个路径保留 uid 最小的一张
   */
  @androidx.room.Query("DELETE " +
          "FROM PhotoBean " +
          "WHERE album_id=0 " +
          "AND path IN (SELECT path " +
          "FROM PhotoBean " +
          "WHERE album_id =0 " +
          "GROUP BY path " +
          "HAVING COUNT(path) >1) " +
          " AND uid " +
          "NOT IN " +
          "(SELECT MIN(uid) " +
          "FROM PhotoBean " +
          "WHERE album_id =0 " +
          "GROUP BY path " +
          "HAVING COUNT(path) >1)")
  void deleteDuplicatesPhotosTwo();

}
