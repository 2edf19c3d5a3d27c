/*
 * Gets a position with an action text for a tapped item.
 */
package app.core.listener;

public interface ItemClickListener {
    void onItemClick(int position, String action);
}
