package com.renrolin.cdscript;

import com.renrolin.cdscript.parser.Node;
import com.renrolin.cdscript.parser.ParserTreeConstants;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.cdscript.parser.Token;
import com.renrolin.common.StringUtils;

/**
 * 树节点
 */
public class TreeNode extends SimpleNode implements ParserTreeConstants {
    @SuppressWarnings("WeakerAccess")
    public TreeNode(int id) {
        super(id);
    }

    public int getType() {
        return nodeType;
    }

    /**
     * Render source code for this tree.
     *
     * @param source The source script to be applied.
     * @return The script or null, if the node has no token.
     */
    public String render(ScriptSource source) {
        // Both tokens must be set and must be cdscript Token instances, or the cast fails.
        return ((firstToken == null) || (lastToken == null)) ?
                null :
                source.textBetween(((com.renrolin.cdscript.Token) firstToken), ((com.renrolin.cdscript.Token) lastToken));
    }

    @SuppressWarnings("unused")
    public void appendTo(StringBuffer buffer, String indentation) {
        appendTree(this, null, buffer, indentation);
    }

    /**
     * Parser position info (line number)
     *
     * @return parser position line number
     */
    public int getStartOffset() {
        // Returns the first token's line, not an offset. It is -1 without a token.
        return (firstToken != null) ? firstToken.beginLine : -1;
    }

    /**
     * Parser position info (column number)
     *
     * @return parser position column number
     */
    public int getEndOffset() {
        // Returns the first token's column, not the last token's. It is -1 without a token.
        return (firstToken != null) ? firstToken.beginColumn : -1;
    }

    @SuppressWarnings("unused")
    public Node getLastChild() {
        return (children == null) || (children.length == 0) ?
                null :
                children[children.length - 1];
    }

    public void clearChildren() {
        StringUtils.clear(children);
        children = null;
    }

    @Override
    public String toString() {
        // nodeType is used as an index into nodeNames.
        String kind = ParserTreeConstants.nodeNames[nodeType] + ": ";
        StringBuffer image = new StringBuffer();
        Token next = firstToken;

        // Walks from firstToken to lastToken, so both must be set and lastToken must be reachable.
        // Token images are joined with single spaces.
        while (next != lastToken) {
            image.append(next.image);
            image.append(' ');
            next = next.next;
        }

        image.append(lastToken.image);
        String body = StringEscaper.escapeNewlines(image.toString());

        // Bodies over 40 chars keep the first and last 17 chars. A 50-char body becomes 17 + 5 +
        // 17 = 39 chars.
        return (body.length() > 40) ?
                kind + body.substring(0, 17) + " ... " + body.substring((body.length() - 17)) :
                kind + body;
    }

    /**
     * Line separator appended after each rendered node.
     */
    private static String lineSeparator = System.getProperty("line.separator");
    // regex matching either branch sign '├' or '└'
    private static String branchMarkers = "" + (char) (0x251C) + "|" + (char) (0x2514);

    /**
     * Appends the node and its subtree, one node per line, drawn with box characters.
     */
    private static void appendTree(TreeNode node, String leafNode, StringBuffer buffer, String indent) {
        buffer.append(indent == null ? "" : indent);
        buffer.append(leafNode == null ? "" : leafNode);
        buffer.append(node.toString());
        buffer.append(lineSeparator);

        // Children of the root get the prefix " ├".
        if (leafNode == null) {
            String lineSpace = "";
            // This loop runs once, so each level adds one space.
            for (int i = 0; i < 1; ++i) {
                lineSpace += " ";
            }
            leafNode = lineSpace + (char) (0x251C); // '├'
        } else {
            TreeNode nodeParent = (TreeNode) node.getParent();
            boolean lastChild = (nodeParent != null) && (nodeParent.getLastChild() == node);
            // For a last child, the marker in the final two chars becomes a space, since no later
            // sibling needs a vertical line. Example: " └" becomes "  ".
            String branchMarksplit = lastChild ?
                    leafNode.substring(0, leafNode.length() - 2) + leafNode.substring((leafNode.length() - 2))
                            .replaceAll(branchMarkers, String.valueOf(' ')) :
                    leafNode;
            // Remaining markers become │, so rows below continue an ancestor's line.
            leafNode = branchMarksplit.replaceAll(branchMarkers, String.valueOf(((char) (0x2502)))); // '│'

            String lineSpace = "";
            for (int i = 0; i < 1; ++i) {
                lineSpace += (' ');
            }
            // Example: under a non-last child " ├" grows to " │ ├", and under a last child " └"
            // grows to "   ├".
            leafNode = leafNode + lineSpace + (char) (0x251C); // '├'
        }

        if (node.children != null) {
            int length = node.children.length;

            for (int i = 0; i < length; ++i) {
                if (i != (length - 1)) {
                    appendTree(((TreeNode) node.children[i]), leafNode, buffer, indent);
                } else {
                    // Only the final child gets └. By now the prefix holds a single ├, so only
                    // that one is swapped.
                    leafNode = leafNode.replace((char) (0x251c), (char) (0x2514)); // '└'
                    appendTree(((TreeNode) node.children[i]), leafNode, buffer, indent);
                }
            }
        }
    }
}
