package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameterBuilder

/** Builds the StyleParameter of one style number, configured by its style function (none: no groups). */
class StyleParameterFactory {
    fun create(style: Int, config: ((StyleParameterBuilder) -> Unit)?): StyleParameter {
        val builder = StyleParameterBuilder(style)
        config?.invoke(builder)
        return builder.build()
    }
}
