/*
 * A mutable tree node that pairs a CharSequence with its child nodes. The constructor stores both
 * references exactly as given.
 */
package unnamed;

import java.util.List;

public class TextTreeNode {
    public CharSequence text;
    public List<TextTreeNode> children;

    public TextTreeNode(CharSequence text, List<TextTreeNode> children) {
        this.text = text;
        this.children = children;
    }
}
