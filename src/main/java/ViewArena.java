/*
 * Swing window that draws the game server's shared state and holds the controls. The constructor
 * loads tile and sprite images, sizes the frame from the map, and places a score label per name
 * beside the arena plus Start and Exit buttons. Start launches the server thread and Exit closes
 * the window and stops it. Each repaint draws floor and wall tiles, the cells players tried to
 * enter since the last paint, the players facing their last direction and the remaining garbage,
 * then refreshes the score labels.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ViewArena extends JFrame {

    private GCServer gameSystem;
    private ArenaPanel panel;          //surface
    private JLabel[] scores;
    private JButton start, exit;
    private Image wall, floor, flashlight, players[][], garbage;
    public static int CELL_WIDTH = 32;  //cell width in pixels
    public int arenaWidth;       //arena width in pixels
    public int arenaHeight;      //arena height in pixels

    ViewArena(GCServer game) {
        this.gameSystem = game;
        // Images must load before the label loop, which scales each player's up sprite into its
        // icon.
        readImages();                    //preload all images
        // Width comes from row 0, so the map needs at least one row; a map 10 columns wide and 8
        // rows high gives a 320 by 256 pixel arena.
        arenaWidth = gameSystem.map[0].length * CELL_WIDTH;
        arenaHeight = gameSystem.map.length * CELL_WIDTH;
        setSize(arenaWidth + 200, arenaHeight + 100);
        panel = new ArenaPanel();
        panel.setBounds(0, 0, arenaWidth, arenaHeight);
        // With no layout manager, every component is placed only by the bounds set on it.
        setLayout(null);
        add(panel);
        scores = new JLabel[gameSystem.players.length];
        for (int i = 0; i < gameSystem.players.length; i++) {
            String name = gameSystem.players[i] + " " + (i + 1);
            scores[i] = new JLabel(name);         
            Image icon = players[i][0].getScaledInstance(CELL_WIDTH, CELL_WIDTH, Image.SCALE_SMOOTH);
            scores[i].setIcon(new ImageIcon(icon));
            scores[i].setBounds(arenaWidth + 40, 10 + i * 50, 150, 30);
            scores[i].setAlignmentX(LEFT_ALIGNMENT);
            add(scores[i]);
        }
        start = new JButton("Start");
        start.setBounds(10, arenaHeight + 10, 100, 30);
        start.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // A thread can be started only once, so the button is disabled after the first
                // click.
                gameSystem.start();
                start.setEnabled(false);
            }
        });
        exit = new JButton("Exit");
        exit.setBounds(120, arenaHeight + 10, 100, 30);
        exit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Setting finished ends the player reader loops and the round loop; if the server
                // is sleeping between rounds, the interrupt reaches its handler, which exits the
                // process.
                dispose();
                gameSystem.finished = true;
                gameSystem.interrupt();
            }
        });
        add(start);
        add(exit);
    }

    private void updateScores() {
        // Iterates over start cells rather than names, so only players that received a position
        // get a score shown.
        for (int i = 0; i < gameSystem.playersPos.length; i++) {
            String name = gameSystem.players[i] + " " + (i + 1);
            scores[i].setText(name + " :" + gameSystem.playersScores[i]);
        }
    }

    private void readImages() {
        try {

            floor = ImageIO.read(new File("images/floor.png"));
            wall = ImageIO.read(new File("images/wall.png"));
            flashlight = ImageIO.read(new File("images/flashlight.png"));

            // One set of four sprites per name, indexed 0 up, 1 right, 2 down, 3 left to match the
            // values in dirs.
            int n = gameSystem.players.length;

            players = new Image[n][4];

            for (int i = 0; i < n; i++) {
                players[i][0] = ImageIO.read(new File("images/player" + (i + 1) + "-up.png"));
                players[i][1] = ImageIO.read(new File("images/player" + (i + 1) + "-right.png"));
                players[i][2] = ImageIO.read(new File("images/player" + (i + 1) + "-down.png"));
                players[i][3] = ImageIO.read(new File("images/player" + (i + 1) + "-left.png"));
            }

            garbage = ImageIO.read(new File("images/hazard.png"));
        } catch (IOException ex) {
            System.out.println("No Images read");
        }
    }

    public class ArenaPanel extends JPanel {

        @Override
        protected void paintComponent(Graphics g) {
            int[][] map = gameSystem.map;
            Image fill = wall;
            for (int i = 0; i < map.length; i++) {
                for (int j = 0; j < map[i].length; j++) {
                    if (map[i][j] == 0) {
                        fill = floor;
                    } else {
                        fill = wall;
                    }
                    g.drawImage(fill, j * CELL_WIDTH, i * CELL_WIDTH, CELL_WIDTH, CELL_WIDTH, this);
                }
            }
            // The list is cleared after drawing, so each paint shows only cells tried since the
            // previous paint, including moves into walls.
            List<Cell> list = gameSystem.triggeredPos;
            fill = flashlight;
            for (Cell p : list) {
                g.drawImage(fill, p.column * CELL_WIDTH, p.row * CELL_WIDTH, CELL_WIDTH, CELL_WIDTH, this);
            }
            list.clear();

            for (int i = 0; i < gameSystem.playersPos.length; i++) {
                Cell p = gameSystem.playersPos[i];
                // dirs holds the last direction index set by movePlayers, so a player faces its
                // latest move even when that move was blocked.
                fill = players[i][gameSystem.dirs[i]];
                g.drawImage(fill, p.column * CELL_WIDTH, p.row * CELL_WIDTH, CELL_WIDTH, CELL_WIDTH, this);
            }
            fill = garbage;
            for (int i = 0; i < gameSystem.garbages.length; i++) {
                Cell p = gameSystem.garbages[i];
                g.drawImage(fill, p.column * CELL_WIDTH, p.row * CELL_WIDTH, CELL_WIDTH, CELL_WIDTH, this);
            }
            // Labels change only when the arena repaints.
            updateScores();
        }
    }
}
