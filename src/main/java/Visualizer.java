/*
 * Standalone viewer for a map file: reads the grid size, the grid values and a list of 1-based
 * garbage cells, then paints each cell with the image named after its grid value and draws a
 * garbage image over each listed cell. The file holds no player data. The other constructor takes
 * an already parsed grid and garbage list instead.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Visualizer extends JFrame {

    private final int imgSize = 32;
    private final int barHeight = 35;
    private final int barWidth = 14;

    public Visualizer(int width, int height, int[][] map, final List<Cell> garbagesList) {
        init(width, height, map, garbagesList);
    }

    public Visualizer(String filename) throws FileNotFoundException {
        Scanner in = new Scanner(new File(filename));

        // Rows come first in the file, so height is read before width.
        final int height = in.nextInt();
        final int width = in.nextInt();
        int[][] map = new int[height][width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                map[i][j] = in.nextInt();
            }
        }

        final int garbageCount = in.nextInt();
        final List<Cell> garbagesList = new ArrayList<Cell>(garbageCount);
        for (int i = 0; i < garbageCount; i++) {
            // The file stores 1-based coordinates; subtracting 1 gives array indices, so the pair
            // 3 4 becomes row 2, column 3.
            garbagesList.add(new Cell(in.nextInt() - 1, in.nextInt() - 1));
        }
        in.close();

        init(width, height, map, garbagesList);
    }

    private void init(int width, int height, final int[][] map, final List<Cell> garbagesList) {
        // Fixed margins are added to the tile area: a map 10 wide and 8 high gives 320+14 by
        // 256+35, a 334 by 291 frame.
        int frameWidth = width * imgSize + barWidth;
        int frameHeight = height * imgSize + barHeight;
        setSize(frameWidth, frameHeight);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Visualizer");

        JPanel panel = new JPanel() {
            @Override
            public void paint(Graphics g) {

                int x = 0, y = 0;
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        // Each tile image is looked up by its grid value on every paint; x resets
                        // and y advances by 32 after each row.
                        Image img = new ImageIcon("images/" + map[i][j] + ".png").getImage();
                        g.drawImage(img, x, y, this);
                        x += imgSize;
                    }
                    x = 0;
                    y += imgSize;
                }

                for (Cell garbage : garbagesList) {
                    Image img = new ImageIcon("images/2.png").getImage();
                    g.drawImage(img, garbage.column * imgSize, garbage.row * imgSize, this);
                }
            }
        };

        setContentPane(panel);
    }

    public static void main(String[] args) throws FileNotFoundException {
        // Opens the viewer on the map file given as the first argument.
        new Visualizer(args[0]).setVisible(true);
    }
}
