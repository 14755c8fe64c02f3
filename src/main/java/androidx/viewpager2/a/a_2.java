package androidx.viewpager2.a;

import androidx.viewpager2.widget.ViewPager2;

final class a_2 extends ViewPager2.OnPageChangeCallback {
    void a(ViewPager2.OnPageChangeCallback callback) {
        throw null;
    }

    void b(ViewPager2.OnPageChangeCallback callback) {
        throw null;
    }

    @Override
    public void onPageSelected(int position) {
        throw null;
    }
}
