/*
 * Stand-in for the AdWhirl SDK AdWhirlLayout, which no registry serves. It shows no ad: an empty
 * frame with the callback interface that its hosts implement.
 */
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    public AdWhirlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
