/*
 * Sets a drawable resource on an image view; a null view is ignored and the context is unused.
 */
package core.common.net;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public class ImageLoader {

    public static void load(Context context, ImageView imageView, @DrawableRes int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }
}
