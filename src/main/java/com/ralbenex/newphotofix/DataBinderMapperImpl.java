package com.ralbenex.newphotofix;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBindingImpl;
import com.ralbenex.newphotofix.databinding.LayoutImagefixCropNewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.ErrorLogger;

/**
 * DataBinder 映射器实现类，用于将布局资源映射到对应的 DataBinding 类。
 * 该类是 DataBinderMapper 的具体实现，负责处理布局文件与 DataBinding 对象之间的关联。
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /** 布局 ID 常量，标识 fragment_new_image_fix 布局。 */
  public static final int LAYOUT_FRAGMENTNEWIMAGEFIX = 1;

  /** 布局 ID 常量，标识 layout_imagefix_crop_new 布局。 */
  public static final int LAYOUT_LAYOUTIMAGEFIXCROPNEW = 2;

  /**
   * 布局代码映射集合，用于存储布局文件与布局 ID 的对应关系。
   * 该集合在静态代码块中初始化，包含所有需要处理的布局文件。
   */
  public static final SparseIntArray LAYOUT_CODES = new SparseIntArray(2);

  /**
   * 布局标签映射类，用于存储布局标签与布局 ID 的映射关系。
   * 该类通过静态代码块初始化映射表，提供快速查找布局 ID 的功能。
   */
  public static class LayoutTagMap {
    
    /** 布局 ID 映射集合，键为布局标签，值为布局 ID。 */
    public static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(2);

    /**
     * 静态代码块，初始化布局标签映射表。
     * 该代码块在类加载时执行，将所有布局标签和对应的 ID 存入集合。
     */
    static {
      // These tag strings must match the ones checked in getDataBinder exactly, including the "_0"
      // suffix, or the two lookups disagree.
      layoutIdsByTag.put("layout/fragment_new_image_fix_0", R.layout.fragment_new_image_fix);
      layoutIdsByTag.put("layout/layout_imagefix_crop_new_0", R.layout.layout_imagefix_crop_new);
    }
  }

  /**
   * 静态代码块，初始化布局代码映射集合。
   * 该代码块在类加载时执行，将所有布局文件和对应的 ID 存入集合。
   */
  static {
    // A layout left out here maps to 0, and getDataBinder then returns null for it.
    LAYOUT_CODES.put(R.layout.fragment_new_image_fix, LAYOUT_FRAGMENTNEWIMAGEFIX);
    LAYOUT_CODES.put(R.layout.layout_imagefix_crop_new, LAYOUT_LAYOUTIMAGEFIXCROPNEW);
  }

  /**
   * 获取 DataBinding 对象，根据布局文件和视图。
   * 该方法根据提供的布局文件和视图，返回对应的 DataBinding 对象。
   *
   * @param bindingComponent DataBinding 组件。
   * @param view 视图。
   * @param layoutId 布局 ID。
   * @return DataBinding 对象；无法匹配时返回 null。
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get yields 0 for an unknown layout, so the local codes must stay above 0.
    int localizedLayoutId = LAYOUT_CODES.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view without a tag is reported and gives null rather than throwing.
      if(tag == null) {
        ErrorLogger.report("view must have a tag");
        return null;
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTNEWIMAGEFIX: {
          // Calling equals on the literal returns false for a non-String tag instead of throwing.
          if("layout/fragment_new_image_fix_0".equals(tag)) {
            return new FragmentNewImageFixBindingImpl(bindingComponent, view);
          }
          ErrorReporter.report("The tag for fragment_new_image_fix is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_LAYOUTIMAGEFIXCROPNEW: {
          if("layout/layout_imagefix_crop_new_0".equals(tag)) {
            return new LayoutImagefixCropNewBindingImpl(bindingComponent, view);
          }
          ErrorReporter.report("The tag for layout_imagefix_crop_new is invalid. Received: ", tag);
          return null;
        }
      }
    }
    return null;
  }

  /**
   * 获取 DataBinding 对象，根据布局文件和视图数组。
   * 本模块没有多视图绑定，仅在首个视图缺少标签时报告错误，始终返回 null。
   *
   * @param bindingComponent DataBinding 组件。
   * @param views 视图数组。
   * @param layoutId 布局 ID。
   * @return 始终为 null。
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_CODES.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and nothing is bound even when it is present.
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorLogger.report("view must have a tag");
      }
    }
    return null;
  }

  /**
   * 获取布局 ID，根据布局标签。
   * 该方法根据提供的布局标签，返回对应的布局 ID。
   *
   * @param tag 布局标签。
   * @return 布局 ID。
   */
  @Override
  public int getLayoutId(String tag) {
    // 0 means no layout, both for a null tag and for a tag missing from the map.
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagMap.layoutIdsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * 转换 BR ID 为字符串。
   * 该方法根据提供的 BR ID，返回对应的字符串。
   *
   * @param br BR ID。
   * @return 字符串。
   */
  @Override
  public String convertBrIdToString(int br) {
    // An unknown BR id gives null.
    String tmpVal = BrIdNames.brIdNames.get(br);
    return tmpVal;
  }

  /**
   * 收集依赖项，返回依赖项列表。
   * 该方法负责收集所有依赖模块的 DataBinderMapper。
   *
   * @return 依赖项列表。
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 4 matches the four dependency mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.exporter.DataBinderMapperImpl());
    result.add(new com.ralbenex.tutorial.DataBinderMapperImpl());
    return result;
  }

  /**
   * BR 名称映射类，用于存储 BR ID 与其名称的对应关系。
   */
  public static class BrIdNames {
    
    /** BR 名称映射集合，键为 BR ID，值为名称。 */
    public static final SparseArray<String> brIdNames = new SparseArray<>(4);

    /**
     * 静态代码块，初始化 BR 名称映射表。
     */
    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "ctl");
      brIdNames.put(2, "dialog");
      brIdNames.put(3, "fragment");
    }
  }
}
