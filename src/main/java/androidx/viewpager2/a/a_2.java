package androidx.viewpager2.a;

final class a_2 extends e_2.b_2 {
    void a(e_2.b_2 callback) {
        throw null;
    }

    void b(e_2.b_2 callback) {
        throw null;
    }

    @Override
    public void onPageSelected(int position) {
        throw null;
    }
}
