/*
 * Starts the game: listens on fixed port 8896, waits until the number of clients given as the
 * second argument have connected, reads one name line from each, then builds the game server from
 * the map file in the first argument and opens its window. The main thread then polls the server's
 * changed flag and repaints the window after each round until the window closes.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.WindowConstants;

public class Main {

    public static GCServer gameServer;
    public volatile static ViewArena frame;

    public static void main(String[] args) throws IOException, InterruptedException {

        //Game Logic
        String file = args[0];  //maze file
        ServerSocket server = new ServerSocket(8896);
        int n = Integer.parseInt(args[1]);
        Socket[] sockets = new Socket[n];
        System.out.println("Server started, waiting for clients...");
        for (int i = 0; i < n; i++) {
            sockets[i] = server.accept();
            System.out.println("client " + (i + 1) + " connected.");
        }
        String[] names = new String[n];
        //read player names
        for (int i = 0; i < n; i++) {
            // Each client must send its name as its first line before the game server is built.
            BufferedReader in = new BufferedReader(new InputStreamReader(sockets[i].getInputStream()));
            names[i] = in.readLine();
        }

        try {
            gameServer = new GCServer(file, sockets, names);            
            //Graphical Interface
            frame = new ViewArena(gameServer);
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setVisible(true);
        } catch (FileNotFoundException e) {
            Helper.printMessage("NO SUCH FILE  - " + file);
            return;
        }
        while (frame.isShowing()) {
            // Busy-waits on the volatile flag; the inner break lets the outer loop end once the
            // window is closed.
            while (!gameServer.changed) {
                if (!frame.isShowing()) {
                    break;
                }
            }
            frame.repaint();
            gameServer.changed = false;
        }
    }
}
