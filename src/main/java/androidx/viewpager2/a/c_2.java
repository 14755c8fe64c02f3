package androidx.viewpager2.a;

final class c_2 extends e_2.b_2 {
    e_2.c_2 a() {
        throw null;
    }
}
