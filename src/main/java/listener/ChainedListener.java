/*
 * Lets one listener be linked to another listener of the same type.
 */
package listener;

/**
 * 链式监听器接口
 */
public interface ChainedListener {
    void chain(ChainedListener listener);
}
