package unnamed;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import org.jetbrains.annotations.Nullable;

/**
 * 一个 ResponseBody 的实现，表示基于 BufferedSource 的响应体。
 * 通过构造函数接收可选的 mediaType、内容长度以及一个 source（源）对象。
 *
 * 关键职责：
 * - 暴露 contentType()：返回基于 mediaType 的 MediaType（如果有的话）
 * - 暴露 contentLength()：返回构造时传入的内容长度
 * - 提供 source()：返回原始的 BufferedSource，供读取响应数据
 */
public final class SourceResponseBody extends ResponseBody {

    /**
     * Kept as the raw string and parsed again on each contentType() call, not cached.
     */
    @Nullable
    public final String mediaType;

    /**
     * Passed through unchecked; by ResponseBody convention -1 means the length is unknown.
     */
    public final long length;

    @NonNull2
    public final BufferedSource bodySource;

    /**
         * 构造一个 SourceResponseBody。
         * 参数：
         * - mediaType：响应体的内容类型字符串（可空）
         * - length：响应体的内容长度
         * - source：响应体的数据源（非空）
         */
    public SourceResponseBody(@Nullable String mediaType, long length, @NonNull2 BufferedSource source) {
        this.mediaType = mediaType;
        this.length = length;
        this.bodySource = source;
    }

    /**
         * 获取与响应体相关联的内容类型（MediaType）。
         * 未指定 mediaType 字符串时返回 null。
         */
    @Override
    @Nullable
    public MediaType contentType() {
        String mt = mediaType;
        // 将字符串解析为 MediaType
        return mt != null ? MediaType.Companion.parse(mt) : null;
    }

    /**
         * 返回该响应体的内容长度（字节数）。
         */
    @Override
    public long contentLength() {
        return length;
    }

    /**
         * 返回可用于读取响应体数据的源（BufferedSource）。
         */
    @Override
    @NonNull2
    public BufferedSource source() {
        // The same source instance is returned every time, so bytes read by one caller are gone
        // for the next.
        return bodySource;
    }
}
