package c.b.a.a.c;

/**
 * Stand-in for the USB-MIDI driver (not served by any registry): the listener of a MIDI input
 * device, one method per kind of message, as DTXHandleMidiPortMidi implements it.
 * f(...) is a system exclusive message, k(...) a note on; the others are not used by the app.
 */
public interface c_2 {
    void a(c.b.a.a.b.b_2 from, int cable, int channel);
    void b(c.b.a.a.b.b_2 from, int cable, int channel, int velocity, int num);
    void c(c.b.a.a.b.b_2 from, int cable);
    void d(c.b.a.a.b.b_2 from, int cable);
    void e(c.b.a.a.b.b_2 from, int cable, int fromVelocity, int toVelocity, int now);
    void f(c.b.a.a.b.b_2 from, int cable, byte[] message);
    void g(c.b.a.a.b.b_2 from, int cable, int channel, int cc, int value);
    void h(c.b.a.a.b.b_2 from, int cable, int program, int bank, int num);
    void i(c.b.a.a.b.b_2 from, int cable, int channel, int cc, int value);
    void j(c.b.a.a.b.b_2 from, int cable, int value);
    void k(c.b.a.a.b.b_2 from, int cable, int channel, int noteNumber, int velocity);
    void l(c.b.a.a.b.b_2 from, int cable, byte[] message);
    void m(c.b.a.a.b.b_2 from, int cable);
    void n(c.b.a.a.b.b_2 from, int cable, int fromNoteNumber, int toNoteNumber);
    void o(c.b.a.a.b.b_2 from, int cable, int channel);
    void p(c.b.a.a.b.b_2 from, int cable);
    void q(c.b.a.a.b.b_2 from, int cable, int channel, int value1, int value2, int value3);
    void r(c.b.a.a.b.b_2 from, int cable);
    void s(c.b.a.a.b.b_2 from, int cable, int ms, int highByte);
    void t(c.b.a.a.b.b_2 from, int cable, int songPos, int highByte, int tuneRequest);
    void u(c.b.a.a.b.b_2 from, int cable);
    void v(c.b.a.a.b.b_2 from, int cable);
    void w(c.b.a.a.b.b_2 from, int cable, int value, int velocity, int now);
    void x(c.b.a.a.b.b_2 from, int cable, int channel);
    void y(c.b.a.a.b.b_2 from, int cable, int channel1, int pitchHigh, int pitchLow, int now);
    void z(c.b.a.a.b.b_2 from, int cable, int channel, int program);
}
