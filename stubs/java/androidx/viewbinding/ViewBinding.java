// Stand-in for androidx.viewbinding (the ViewBinding runtime, published on Google's Maven only): the
// interface every generated binding implements.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
