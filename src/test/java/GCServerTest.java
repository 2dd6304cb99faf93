/*
 * Runs GCServer end to end over loopback sockets. server() pairs each accepted socket with a
 * client reader and writer. Each test starts the game, reads every player's round state and
 * answers with one direction word per player. It then checks moves, scores, the finished flag and
 * the kept start cells through the server's fields. state() must consume every line of a round, or
 * the next read starts partway through a message.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GCServerTest {

    /** A corridor with two start cells and one garbage between them. */
    static final String CORRIDOR = "3 5\n1 1 1 1 1\n1 0 0 0 1\n1 1 1 1 1\n2\n2 2\n2 4\n1\n2 3\n";

    /**
     * Client ends, indexed like the server's players; every call to server() replaces them.
     */
    BufferedReader[] in;
    PrintWriter[] out;

    /**
     * GCServer takes a file name, so the map text goes to a fresh temp file whose path is
     * returned.
     */
    static String mapFile(String text) throws IOException {
        Path p = Files.createTempFile("map", ".txt");
        Files.writeString(p, text);
        return p.toString();
    }

    /** Joins n loopback players to a GCServer as Main does; the test keeps the client ends. */
    GCServer server(String map, int n) throws IOException {
        Socket[] sockets = new Socket[n];
        in = new BufferedReader[n];
        out = new PrintWriter[n];
        // Port 0 picks a free port; closing the listener afterwards leaves the already accepted
        // sockets open.
        try (ServerSocket ss = new ServerSocket(0)) {
            for (int i = 0; i < n; i++) {
                // The connection waits in the backlog until accept returns its server end, so
                // index i pairs both ends of one connection.
                Socket client = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
                // A five-second read timeout turns a stalled server into a failed test rather than
                // a hang.
                client.setSoTimeout(5000);
                sockets[i] = ss.accept();
                in[i] = new BufferedReader(new InputStreamReader(client.getInputStream()));
                out[i] = new PrintWriter(client.getOutputStream(), true);
            }
        }
        return new GCServer(mapFile(map), sockets, new String[n]);
    }

    /** One round's state: own cell, then the garbage cells; null once the server has closed. */
    static List<String> state(BufferedReader in) throws IOException {
        List<String> s = new ArrayList<>();
        String own = in.readLine();
        if (own == null) {
            return null;
        }
        s.add(own);
        // Other players' lines are read and dropped; only their count is needed to find the
        // garbage section.
        int players = Integer.parseInt(in.readLine());
        for (int i = 0; i < players; i++) {
            in.readLine();
        }
        int garbages = Integer.parseInt(in.readLine());
        for (int i = 0; i < garbages; i++) {
            s.add(in.readLine());
        }
        return s;
    }

    @Test
    void twoPlayersReachTheGarbageTogetherAndShareIt() throws Exception {
        GCServer game = server(CORRIDOR, 2);
        game.start();
        List<String> s;
        // Each round reads player 0's state and answers, then reads and answers player 1, until
        // player 0's stream closes.
        while ((s = state(in[0])) != null) {
            for (int i = 0; i < 2; i++) {
                List<String> own = i == 0 ? s : state(in[i]);
                // The 1-based garbage 2 3 shows as 1 2 in every round, so neither player collects
                // it alone.
                assertEquals(List.of("1 2"), own.subList(1, own.size()));
                // Starts 2 2 and 2 4 become (1,1) and (1,3); right and left bring both to (1,2) in
                // the same round, and the test expects the point split as 0.5 each.
                out[i].println(own.get(0).equals("1 1") ? "right" : "left");
            }
        }
        // Player 1's stream must be closed as well once the game ends.
        assertNull(in[1].readLine());
        assertTrue(game.finished);
        assertArrayEquals(new double[] {0.5, 0.5}, game.playersScores);
    }

    @Test
    void wallsAndTheEdgeTurnThePlayerAndBadLinesCancelTheMove() throws Exception {
        // Start (1,2) lies in an open row whose column 0 touches the grid edge; garbage (1,4) is
        // never reached.
        GCServer game = server("3 6\n1 1 1 1 1 1\n0 0 0 0 0 1\n1 1 1 1 1 1\n1\n2 3\n1\n2 5\n", 1);
        game.start();
        assertEquals("1 2", state(in[0]).get(0));
        // A wall is above, so the cell stays (1,2) while dirs[0] becomes 0.
        out[0].println("up");
        assertEquals("1 2", state(in[0]).get(0));
        assertEquals(0, game.dirs[0]);
        // A leading space and a capital letter are still accepted; the left move sets dirs[0] to
        // 3.
        out[0].println(" Left");
        assertEquals("1 1", state(in[0]).get(0));
        assertEquals(3, game.dirs[0]);
        out[0].println("right");
        // Both lines go out before the next state, and the test expects (1,1) again, so the
        // unknown word cancels the pending right.
        out[0].println("jump");
        assertEquals("1 1", state(in[0]).get(0));
        out[0].println("left");
        assertEquals("1 0", state(in[0]).get(0));
        // From column 0 a further left meets the grid edge, and the cell stays (1,0).
        out[0].println("left");
        assertEquals("1 0", state(in[0]).get(0));
        game.finished = true;
    }

    @Test
    void keepsAsManyStartCellsAsPlayers() throws Exception {
        GCServer game = server("4 4\n1 1 1 1\n1 0 0 1\n1 0 0 1\n1 1 1 1\n4\n2 2\n2 3\n3 2\n3 3\n0\n", 2);
        // Four start cells but two players: only two positions are kept, each among the interior
        // cells, rows and columns 1 to 2.
        assertEquals(2, game.playersPos.length);
        for (Cell c : game.playersPos) {
            assertTrue(c.row >= 1 && c.row <= 2 && c.column >= 1 && c.column <= 2);
        }
        // A third client without a start cell gets no state, and the rounds go on for the others.
        game = server(CORRIDOR, 3);
        game.start();
        // No answer is sent, yet a second state still arrives: own cell plus the one garbage, size
        // 2.
        state(in[0]);
        assertEquals(2, state(in[0]).size());
        game.finished = true;
        // Client 2, which had no start cell, sees its stream closed without receiving any state.
        assertNull(in[2].readLine());
    }
}
