/*
 * Reads one move per line from a single client socket and hands it to the game server under the
 * client's index. Each line is trimmed and matched case-insensitively to a Direction; an unknown
 * word is reported and stored as null, which movePlayers skips. The loop ends when the client
 * closes the stream, or at the next check of finished after the game ends.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

class PlayerConnection implements Runnable {

    private Socket socket;
    private int index;
    private GCServer server;

    PlayerConnection(int index, Socket socket, GCServer server) {
        this.index = index;
        this.socket = socket;
        this.server = server;
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            while (!server.finished) {
                String line = in.readLine();
                //client closed the connection
                if (line == null) {
                    break;
                }
                //check if on correct format
                Direction d = null;
                try {
                    d = Direction.valueOf(line.toUpperCase().trim());
                } catch (IllegalArgumentException e) {
                    //unsupported direction
                    d = null;
                    Helper.printMessage("Incorrect Move from player "+index);
                }
                server.addPlayerMove(index,d);
            }
        } catch (IOException ex) {
            System.out.println("no connection from client");
        }
    }
}
