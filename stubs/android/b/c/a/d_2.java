// A stand-in for the colour picker's colour-changed listener; the picker library is not served here.
package b.c.a;

public interface d_2 {
    void a(int color);
}
