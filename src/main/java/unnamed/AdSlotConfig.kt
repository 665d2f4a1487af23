/*
 * Describes one ad slot as a mutable set of texts, resource ids, layout options, material source,
 * interaction config and extras, together with a nested chainable builder. Each builder setter
 * assigns one field, or a small group, and returns the same builder so calls can be chained.
 * build() passes the fields to the constructor, then sets schemaVersion and priority on the new
 * instance. Nothing is validated. The builder hands its own options, adConfig and extras instances
 * to the built config, so the two stay linked.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.belroro.ads.InteractionConfig

/**
 * AdSlotConfig —— 一个广告位的定义
 *
 * 承载广告位的文案 / 图标 / 版式 / 素材来源 / 交互配置 / 业务扩展。
 * 可通过内嵌的链式 [AdSlotBuilder] 构造。
 *
 * 本类字段均可变。
 */
class AdSlotConfig(
        /** 广告位主标题 */
        var title: String? = null,
        /** 标题的字符串资源 id */
        @StringRes var titleRes: Int,
        /** 图标资源 id */
        @DrawableRes var iconRes: Int,
        /** 副标题 */
        var subtitle: String? = null,
        /** 底部 footer 说明 */
        var footer: String? = null,
        /** 额外 caption 文本 */
        var caption: String? = null,
        /** 广告图 URL */
        var imageUrl: String? = null,
        /** 行动按钮文案 */
        var actionLabel: String? = null,
        /** 版式配置 */
        var options: SplashConfig = SplashConfig(),
        /** 素材来源 */
        var source: AdSource? = null,
        /** 交互行为配置 */
        var adConfig: InteractionConfig = InteractionConfig(),
        /** 业务方自定义扩展 */
        var extras: Extras2 = Extras2(),
        /** 标签 */
        var tag: String? = null,
        /** 广告分类 */
        var category: String? = null,
        /** 备注 */
        var note: String? = null
) {
    /** 版本号,默认 "1" */
    var schemaVersion: String = "1"

    /** 广告位展示优先级 */
    var priority: Int = 0

    // ================= 链式 Builder =================

    class AdSlotBuilder() {
        /** 主标题 */
        var title: String? = null
        /** 标题字符串资源 id */
        @StringRes var titleRes: Int = 0
        /** 图标资源 id */
        @DrawableRes var iconRes: Int = 0
        /** 副标题 */
        var subtitle: String? = null
        /** 备注 */
        var note: String? = null
        /** 底部 footer 文本 */
        var footer: String? = null
        /** caption 文本 */
        var caption: String? = null
        /** 广告图 URL */
        var imageUrl: String? = null
        /** 行动按钮文案 */
        var actionLabel: String? = null
        /** 版式配置，默认空实例 */
        var options: SplashConfig = SplashConfig()
        /** 素材来源，默认 null */
        var source: AdSource? = null
        /** 交互行为配置，默认实例 */
        var adConfig: InteractionConfig = InteractionConfig()
        /** 业务扩展，默认空实例 */
        var extras: Extras2 = Extras2()
        /** 标签 */
        var tag: String? = null
        /** 分类 */
        var category: String? = null
        /** 版本号 */
        var schemaVersion: String = ""
        /** 展示优先级 */
        var priority: Int = 0

        /** 副标题 */
        fun setSubtitle(sub: String): AdSlotBuilder {
            // Setters may be called in any order and any number of times; the last value written
            // wins, and fields never set keep the builder defaults of null, 0 or a fresh instance.
            subtitle = sub
            return this
        }

        fun caption(caption: String): AdSlotBuilder {
            this.caption = caption
            return this
        }

        /** footer */
        fun footer(footer: String): AdSlotBuilder {
            this.footer = footer
            return this
        }

        /**备注 */
        fun setNote(note: String): AdSlotBuilder {
            this.note = note
            return this
        }

        /** 广告图 URL */
        fun setImageUrl(url: String): AdSlotBuilder {
            this.imageUrl = url
            return this
        }

        /** 行动按钮文案 */
        fun setActionLabel(label: String): AdSlotBuilder {
            this.actionLabel = label
            return this
        }

        /** 标签 */
        fun setTag(tag: String): AdSlotBuilder {
            this.tag = tag
            return this
        }

        /**
         * 分类
         * [c] this.category = c
         */
        fun category(c: String): AdSlotBuilder {
            this.category = c
            return this
        }

        /** 优先级 */
        fun setPriority(priority: Int): AdSlotBuilder {
            // Priority reaches the config unchanged; the builder puts no range on it, so negative
            // values pass through.
            this.priority = priority
            return this
        }

        fun source(src: AdSource): AdSlotBuilder {
            this.source = src
            return this
        }


        /**
         * [on] options.isFullScreenSkipBtn = on
         */
        fun setOptionEnabled(on: Boolean): AdSlotBuilder {
            // Changes the builder's options instance in place rather than replacing it, so a
            // config already built from this builder sees the change too, since build() hands over
            // that same instance.
            options.isFullScreenSkipBtn = on
            return this
        }


        /** 链式：广告来源 URL */
        fun setSourceUrl(url: String): AdSlotBuilder {
            // Replaces any source set earlier by source() or setSourceUrlAndType(), and passes 0
            // as the second AdSource argument.
            source = AdSource(url, 0)
            return this
        }

        /**
         * 链式：广告来源 URL + 平台类型
         */
        fun setSourceUrlAndType(url: String, platform: Int): AdSlotBuilder {
            source = AdSource(url, platform)
            return this
        }

        /** 链式：[hidden] 写入 options.isShowCustomSkipBtn */
        fun setOptionHidden(hidden: Boolean): AdSlotBuilder {
            // Writes isShowCustomSkipBtn, a different flag from the one setOptionEnabled writes;
            // both land on the same shared options object.
            options.isShowCustomSkipBtn = hidden
            return this
        }

        /** 链式：标题 + titleRes + iconRes 三元组一次搞定 */
        fun setTitleAndIcon(title: String, @StringRes titleRes: Int, @DrawableRes iconRes: Int): AdSlotBuilder {
            // If this is never called, titleRes and iconRes reach the built config as 0, because
            // the builder supplies 0 for these required constructor parameters.
            this.title = title
            this.titleRes = titleRes
            this.iconRes = iconRes
            return this
        }

        /** 链式：设置版本号 [v] */
        fun setSchemaVersion(v: String): AdSlotBuilder {
            // Without this call, build() copies the builder's empty-string default rather than the
            // config class's default of "1", because build() always overwrites schemaVersion.
            this.schemaVersion = v
            return this
        }

        /** 构建最终 AdSlotConfig */
        fun build(): AdSlotConfig = AdSlotConfig(
                title = title, titleRes = titleRes, iconRes = iconRes,
                subtitle = subtitle, footer = footer, caption = caption,
                imageUrl = imageUrl, actionLabel = actionLabel,
                options = options, source = source, adConfig = adConfig,
                extras = extras, tag = tag, category = category, note = note
        ).also {
            // schemaVersion and priority are declared in the class body, not the constructor, so
            // they can only be assigned on the constructed instance, and build() copies both on
            // every call.
            it.schemaVersion = schemaVersion
            it.priority = priority
        }
    }
}
