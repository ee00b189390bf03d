/*
 * Callback raised by ObservableScrollView with its new and previous scroll offsets.
 */
package jalvolix.ficha;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
