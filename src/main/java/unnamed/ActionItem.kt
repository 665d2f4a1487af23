/*
 * Holds the text, layout span, check state and optional callbacks for one actionable item, and
 * offers a mutable Builder to assemble it step by step. Each Builder setter stores one value and
 * returns the same builder, so calls can be chained. build() copies the current values into a new
 * ActionItem, so later setter calls do not change items already built. Fields that are never set
 * keep the Builder's defaults: empty strings for subtitle, description and badge, null for title,
 * label and callbacks, span 1, and unchecked.
 */
package unnamed

/**
 * Subtitle, description and badge have no default here, so direct construction must pass them,
 * while the Builder supplies empty strings.
 */
class ActionItem(
    val title: String? = null,
    val subtitle: String,
    val description: String,
    val badge: String,
    val label: String? = null,
    val span: Int = 1,
    val onPrimary: (() -> Unit)? = null,
    val onSecondary: (() -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null,
    val checked: Boolean = false,
    val onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    /** Wraps this item as the entry at index 0. */
    fun toIndexedEntry(): IndexedValue<ActionItem> = IndexedValue(0, this)

    class Builder {
        private var title: String? = null
        private var subtitle: String = ""
        private var description: String = ""
        private var badge: String = ""
        private var label: String? = null
        private var span: Int = 1
        private var onPrimary: (() -> Unit)? = null
        private var onSecondary: (() -> Unit)? = null
        private var onDismiss: (() -> Unit)? = null
        private var checked: Boolean = false
        private var onCheckedChange: ((Boolean) -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setSubtitle(sub: String) = apply { this.subtitle = sub }
        fun setDescription(desc: String) = apply { this.description = desc }
        fun setBadge(badge: String) = apply { this.badge = badge }
        fun setSpan(span: Int) = apply { this.span = span }
        fun setOnPrimary(action: (() -> Unit)?) = apply { this.onPrimary = action }
        fun setOnSecondary(action: (() -> Unit)?) = apply { this.onSecondary = action }
        fun setOnDismiss(action: (() -> Unit)?) = apply { this.onDismiss = action }
        fun setLabel(text: String) = apply { this.label = text }
        fun setChecked(checked: Boolean) = apply { this.checked = checked }
        // Passing null clears a listener that was set before.
        fun setOnCheckedChange(action: ((Boolean) -> Unit)?) =
            apply { this.onCheckedChange = action }

        fun build(): ActionItem = ActionItem(
            title = title,
            subtitle = subtitle,
            description = description,
            badge = badge,
            label = label,
            checked = checked,
            span = span,
            onPrimary = onPrimary,
            onSecondary = onSecondary,
            onDismiss = onDismiss,
            onCheckedChange = onCheckedChange
        )
    }
}
