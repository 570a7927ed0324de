package kd.bos.entity;

/**
 * A node of the application tree (an app, a menu ...).
 */
public interface NodeInfo {
    String getId();

    /**
     * Kind of the node, such as app or menu, as a string.
     */
    String getNodeType();
}
