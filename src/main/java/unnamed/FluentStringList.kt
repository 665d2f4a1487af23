/*
 * An ArrayList of strings whose add methods return the list itself, so calls can be chained.
 * toString joins the items with spaces.
 */
package unnamed

import kotlin.text.replace

@Suppress("unused", "WeakerAccess")
class FluentStringList : ArrayList<String>() {
    fun addBuilder(builder: StringBuilder): FluentStringList {
        add(builder.toString())
        return this
    }

    fun addNonBlank(ss: Array<String>): FluentStringList {
        // Only spaces are stripped before the test, so "  " is dropped but a tab is kept.
        ss.forEach { s ->
            if (s.replace(" ", "") != "") add(s)
        }
        return this
    }

    fun addString(s: String): FluentStringList {
        add(s)
        return this
    }

    fun addInt(i: Int): FluentStringList {
        add("$i")
        return this
    }

    fun addFloat(f: Float): FluentStringList {
        add("$f")
        return this
    }

    override fun toString(): String {
        return buildString {
            // Each item gets a leading space: [a, b] gives " a b", and an empty list gives "".
            this@FluentStringList.forEach { s -> append(" ").append(s) }
        }
    }



}
