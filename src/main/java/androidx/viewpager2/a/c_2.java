package androidx.viewpager2.a;

import androidx.viewpager2.widget.ViewPager2;

final class c_2 extends ViewPager2.OnPageChangeCallback {
    ViewPager2.PageTransformer a() {
        throw null;
    }
}
