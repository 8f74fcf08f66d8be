/*
 * A TextView that loads the SourceSansPro-Regular.ttf font from the app assets and applies it when
 * constructed.
 */
package com.dorvitor.zipline.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class ZiplineTextView extends TextView {
    ZiplineTextView(Context context)   {
        super(context);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "SourceSansPro-Regular.ttf");
        setTypeface(typeface);
    }
}
