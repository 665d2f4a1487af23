package unnamed;

import androidx.databinding.BindingBuildInfo;

/**
 * 数据绑定构建信息的标记类
 */
@BindingBuildInfo
public class BindingBuildMarker {
}
