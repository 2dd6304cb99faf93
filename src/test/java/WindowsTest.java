/*
 * Covers the Swing side. One test runs Main on a daemon thread, joins two named clients on port
 * 8896, reads the name labels from Main.frame, clicks Start on the event thread and watches player
 * 0 move. The others paint a ViewArena panel or a Visualizer content pane into an image. They then
 * compare the colour at cell centres with the one-colour images under images/.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowsTest {

    /** The colour of a one-colour image under images/. */
    static int colour(String image) throws Exception {
        // Reading pixel (0,0) is enough because each tile image is a single colour.
        return ImageIO.read(new File("images/" + image + ".png")).getRGB(0, 0);
    }

    /** Paints a component into an image; at() reads the colour at the middle of a cell. */
    static BufferedImage paint(JComponent c) {
        // 400 pixels give twelve whole 32-pixel cells each way, more than the test maps use.
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        return img;
    }

    /**
     * Cells are taken as 32 pixels square; row 1, column 2 samples x=80, y=48.
     */
    static int at(BufferedImage img, int row, int column) {
        return img.getRGB(column * 32 + 16, row * 32 + 16);
    }

    /**
     * Depth-first walk in getComponents order; a matching container is added before its
     * descendants, so get(0) is the first match in that order.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    @Test
    void mainJoinsThePlayersAndStartRunsTheRounds() throws Exception {
        // Main runs on its own thread so the test can act as its clients; the daemon flag keeps
        // that thread from holding the JVM open.
        Thread main = new Thread(() -> {
            try {
                Main.main(new String[] {"maps/arena.txt", "2"});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        main.setDaemon(true);
        main.start();
        BufferedReader[] in = new BufferedReader[2];
        PrintWriter[] out = new PrintWriter[2];
        String[] names = {"alice", "bob"};
        for (int i = 0; i < 2; i++) {
            Socket s = null;
            // Retries every 50 ms until Main's listener on port 8896 accepts the connection.
            while (s == null) {
                try {
                    s = new Socket(InetAddress.getLoopbackAddress(), 8896);
                } catch (java.net.ConnectException e) {
                    Thread.sleep(50);
                }
            }
            in[i] = new BufferedReader(new InputStreamReader(s.getInputStream()));
            out[i] = new PrintWriter(s.getOutputStream(), true);
            // The first line a client sends is its name; the labels show it with the 1-based
            // player number.
            out[i].println(names[i]);
        }
        // Polls until Main publishes its frame.
        while (Main.frame == null) {
            Thread.sleep(50);
        }
        List<JLabel> labels = find(Main.frame.getContentPane(), JLabel.class);
        // Label text reads like "alice 1 :0.5"; splitting at " :" drops the score.
        assertEquals("alice 1", labels.get(0).getText().split(" :")[0]);
        assertEquals("bob 2", labels.get(1).getText().split(" :")[0]);

        for (AbstractButton b : find(Main.frame.getContentPane(), AbstractButton.class)) {
            if (b.getText().equals("Start")) {
                // doClick runs on the event dispatch thread, and invokeAndWait returns only after
                // the click handler has finished.
                SwingUtilities.invokeAndWait(b::doClick);
            }
        }
        // The arena's start cells are its interior corners: rows 1 and 6, open towards the middle.
        String own = GCServerTest.state(in[0]).get(0);
        // A start in row 1 goes down and one in row 6 goes up, each into the middle.
        out[0].println(own.startsWith("1 ") ? "down" : "up");
        // The state read right after answering is skipped; the test expects the one after it to
        // show a different own cell.
        GCServerTest.state(in[0]);
        assertNotEquals(own, GCServerTest.state(in[0]).get(0));
    }

    @Test
    void arenaPaintsTilesPlayersGarbageAndScores() throws Exception {
        String map = GCServerTest.mapFile("3 4\n1 1 1 1\n1 0 0 1\n1 1 1 1\n1\n2 2\n1\n2 3\n");
        // The map has one start cell, so bob is left out of the arena.
        GCServer game = new GCServer(map, new Socket[2], new String[] {"alice", "bob"});
        ViewArena arena = new ViewArena(game);
        JComponent panel = find(arena.getContentPane(), ViewArena.ArenaPanel.class).get(0);
        BufferedImage img = paint(panel);
        assertEquals(colour("wall"), at(img, 0, 0));
        // Start 2 2 becomes (1,1) and uses the player1-up image; garbage 2 3 at (1,2) uses hazard.
        assertEquals(colour("player1-up"), at(img, 1, 1));
        assertEquals(colour("hazard"), at(img, 1, 2));

        // The score is set directly; the test expects a repaint alone to update the label text.
        game.playersScores[0] = 0.5;
        paint(panel);
        assertEquals("alice 1 :0.5", find(arena.getContentPane(), JLabel.class).get(0).getText());
    }

    @Test
    void viewerPaintsWallsFloorAndGarbage() throws Exception {
        String map = GCServerTest.mapFile("3 4\n1 1 1 1\n1 0 0 1\n1 1 1 1\n1\n2 3\n");
        // Wall digit 1 and floor digit 0 use images 1 and 0, and the cell given by 2 3 at (1,2)
        // uses image 2.
        BufferedImage img = paint((JComponent) new Visualizer(map).getContentPane());
        assertEquals(colour("1"), at(img, 0, 0));
        assertEquals(colour("0"), at(img, 1, 1));
        assertEquals(colour("2"), at(img, 1, 2));
    }
}
