/*
 * Gets the adapter position of a tapped cell.
 */
package app.core.listener;

public interface ItemActionListener {
    void onItemAction(int position);
}
