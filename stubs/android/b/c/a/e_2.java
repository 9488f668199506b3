// A stand-in for the colour picker's colour-selected listener; the picker library is not served here.
package b.c.a;

public interface e_2 {
    void a(int color);
}
