/*
 * Replacement for androidx.viewbinding.ViewBinding (the viewbinding artifact is not served here);
 * the checked-in binding classes implement it.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
