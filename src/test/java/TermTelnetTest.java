/*
 * Drives a TelnetSession end to end, first against a live telnet daemon over a socket and then
 * over in-memory streams. In the live test, characters read through a ChannelStream are both
 * collected and fed to a Renderer until an expected prompt appears, so each line is written only
 * after its prompt has arrived. The rendered screen is checked at the end. The in-memory tests
 * feed fixed sequences of telnet commands and compare, byte for byte, what the session writes
 * back: negotiation replies, NAWS subnegotiations and IAC doubling.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TelnetSession with TelnetEventHandler as its listener: option negotiation, NAWS and a login
 * against the telnet daemon on 127.0.0.1:2323 (user sshtest), and the encoding of typed text.
 */
public class TermTelnetTest {

    @BeforeClass
    public static void fonts() {
        // Runs TermScreenTest's headless device setup once, before any test in the class.
        TermScreenTest.headlessDevice();
    }

    /**
     * Narrows each int to its low byte, so values from 128 to 255 become negative Java bytes that
     * still go out as the same octet; for example IAC, 255, becomes -1.
     */
    private static byte[] bytes(int[] v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    /**
     * Reads one character at a time until the accumulated text contains until, putting each
     * character on the view so the screen follows the session. Because seen is shared across
     * calls, the returned string holds everything since the first call, and a prompt split over
     * several reads still matches.
     */
    private static String read(ChannelStream channel, Renderer view, StringBuffer seen, String until) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (seen.toString().indexOf(until) < 0) {
            // The deadline is checked only before each read, so a read that blocks is bounded by
            // the socket timeout set in the test, not by this check.
            assertTrue("waiting for " + until + " in " + seen, System.currentTimeMillis() < end);
            int c = channel.read();
            assertTrue("closed before " + until + ": " + seen, c != -1);
            seen.append((char) c);
            view.putChar((char) c);
        }
        return seen.toString();
    }

    @Test(timeout = 30000)
    public void loginWithWindowSizeAgainstDaemon() throws Exception {
        Socket socket = new Socket("127.0.0.1", 2323);
        // Without this timeout, a daemon that stops sending would leave channel.read blocked until
        // the test's own 30-second limit.
        socket.setSoTimeout(10000);
        // The view is 57 columns by 19 rows; stty size prints rows first, hence the later search
        // for "19 57".
        Renderer view = TermScreenTest.terminal(57, 19);
        TelnetSession telnet = new TelnetSession(null, null, socket.getInputStream(), socket.getOutputStream());
        telnet.setListener(new TelnetEventHandler(telnet, null, view));
        // the streams as TerminalContainer.attachStreams wraps them
        ChannelStream channel = new ChannelStream(telnet, telnet.getOutputStream(), "UTF8");
        try {
            StringBuffer seen = new StringBuffer();
            // The prompts are matched by their tails, so "assword: " fits both capitalisations of
            // the password prompt.
            read(channel, view, seen, "login: ");
            channel.write("sshtest\r\n");
            read(channel, view, seen, "assword: ");
            channel.write("sshtest-pw\r\n");
            read(channel, view, seen, "$ ");
            // The arithmetic keeps the marker "done42" out of the echoed command line, which holds
            // "$((40+2))", so the read stops only after the shell has run the command.
            channel.write("stty size; echo done$((40+2))\r\n");
            String out = read(channel, view, seen, "done42");
            // the daemon got the view's size through NAWS
            assertTrue(out, out.indexOf("19 57") > 0);
            TermScreenTest.Screen screen = new TermScreenTest.Screen(view);
            boolean drawn = false;
            // The marker has to begin one of the screen's rows, which holds only if the view
            // turned the received bytes into lines.
            for (int i = 0; i < view.getRows(); i++) {
                drawn |= screen.line(i).startsWith("done42");
            }
            assertTrue(drawn);
        } finally {
            // Closing in finally releases the socket even when an assertion fails.
            telnet.close();
        }
    }

    @Test
    public void negotiationAnswersOnlyChangesAndStripsCommands() throws Exception {
        int IAC = 255, DO = 253, DONT = 254, WILL = 251, WONT = 252, SB = 250, SE = 240;
        byte[] in = bytes(new int[]{
            IAC, DO, 31,            // NAWS: agreed, the size follows
            IAC, DO, 39,            // NEW-ENVIRON: refused
            IAC, WILL, 1, IAC, WILL, 1, // ECHO twice: answered once
            IAC, SB, 24, 1, IAC, SE, // TTYPE SEND
            'a', IAC, IAC, IAC, 239, 0, 'b', // data with a doubled IAC, EOR and a NUL
            IAC, WONT, 1,
            IAC, DONT, 31});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TelnetSession telnet = new TelnetSession(null, null, new ByteArrayInputStream(in), out);
        telnet.setListener(new TelnetEventHandler(telnet, null, TermScreenTest.terminal(80, 24)));
        // Only data comes out of read: commands and subnegotiations are consumed, a doubled IAC
        // yields one 255, and both the EOR command and the NUL byte yield nothing before 'b'.
        assertEquals('a', telnet.read());
        assertEquals(255, telnet.read());
        assertEquals('b', telnet.read());
        // the terminal asks on a quiet session, and the end of the stream is seen then
        assertFalse(telnet.isConnecting());
        assertEquals(-1, telnet.read());
        // Replies come in input order: agreeing to NAWS sends the 80x24 size at once as two 16-bit
        // big-endian numbers (0,80 and 0,24); NEW-ENVIRON is refused; only the first WILL ECHO
        // gets a DO; TTYPE SEND is answered with IS (0) and "VT100"; WONT ECHO and DONT NAWS are
        // acknowledged because each changes an agreed option.
        byte[] expected = bytes(new int[]{
            IAC, WILL, 31, IAC, SB, 31, 0, 80, 0, 24, IAC, SE,
            IAC, WONT, 39,
            IAC, DO, 1,
            IAC, SB, 24, 0, 'V', 'T', '1', '0', '0', IAC, SE,
            IAC, DONT, 1,
            IAC, WONT, 31});
        assertArrayEquals(expected, out.toByteArray());
        // NAWS is off again, so a resize sends nothing
        out.reset();
        telnet.resize(100, 30, 0, 0);
        assertEquals(0, out.size());
    }

    @Test
    public void typedTextIsEncodedAndEscaped() throws Exception {
        int IAC = 255;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No listener is set here; the first read consumes IAC DO NAWS, and reset discards
        // whatever the session answered.
        TelnetSession telnet = new TelnetSession(null, null, new ByteArrayInputStream(bytes(new int[]{IAC, 253, 31})), out);
        telnet.read();
        out.reset();
        // a size byte of 255 is doubled in NAWS
        telnet.resize(255, 24, 0, 0);
        // The 255 is doubled inside the subnegotiation so that it can't be read as the IAC before
        // SE; the 24 goes out as is.
        assertArrayEquals(bytes(new int[]{IAC, 250, 31, 0, 255, 255, 0, 24, IAC, 240}), out.toByteArray());
        out.reset();
        // Only the writing side of this ChannelStream is used, hence the empty input. ISO8859_1
        // gives 0xE9 and 0xFF, and the session's output stream doubles the 0xFF as it would an
        // IAC.
        new ChannelStream(new ByteArrayInputStream(new byte[0]), telnet.getOutputStream(), "ISO8859_1").write("\u00e9\u00ff");
        assertArrayEquals(bytes(new int[]{0xE9, 0xFF, 0xFF}), out.toByteArray());
        out.reset();
        // In UTF8 the same character is two bytes, neither of them 0xFF, so nothing is doubled.
        new ChannelStream(new ByteArrayInputStream(new byte[0]), telnet.getOutputStream(), "UTF8").write("\u00e9");
        assertArrayEquals(bytes(new int[]{0xC3, 0xA9}), out.toByteArray());
    }
}
