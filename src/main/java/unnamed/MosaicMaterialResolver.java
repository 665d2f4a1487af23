package unnamed;

import coil3.map.Mapper;
import coil3.request.Options;

import com.ralbenex.photoeraser.searchmaterial.MosaicMaterial;

// 一个 Coil Mapper 实现类，负责把马赛克素材映射为其可绘制资源 ID（Drawable res ID）
public final class MosaicMaterialResolver implements Mapper<MosaicMaterial, Integer> {
    /**
     * 将 MosaicMaterial 转换为 Drawable 的资源 ID。
     *
     * @param source MosaicMaterial：马赛克素材
     * @param options Options：加载选项
     * @return Integer：素材对应的 Drawable 资源 ID
     */
    @Override
    public @NonNull2 Integer map(@NonNull2 MosaicMaterial source, @NonNull2 Options options) {
        // 将 MosaicMaterial 的资源字段直接返回作为 Drawable 的资源 ID
        return source.getRes();
    }
}
