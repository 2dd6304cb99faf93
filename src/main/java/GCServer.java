import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Game Server
 */
public class GCServer extends Thread {

    /**
     * Arrays below are indexed by player number, the same index as the socket and its
     * PlayerConnection.
     */
    private Socket[] playerSockets;
    private ThreadGroup playersPool;
    protected Cell[] playersPos;
    protected int[] dirs;                       //player directions
    protected int[][] map;                      //0-free cell, otherwise wall  
    protected Cell[] garbages;                  //garbage positions to collect
    protected  String[] players;                //All player names
    /**
     * Holds at most one pending direction per player; a newer move replaces an unconsumed one
     * until movePlayers takes it.
     */
    protected  Map<Integer, Direction> moves           //current player directions
            = Collections.synchronizedSortedMap(new TreeMap<Integer, Direction>());
    protected long SLEEP_TIME = 200;            //round duration in msec
    protected  ArrayList<Cell> triggeredPos = new ArrayList<>();  //players visited cells
    protected double[] playersScores;           //current player scores
    /**
     * no more garbages to collect => finished=true
     */
    protected boolean finished;
    /**
     * Volatile because the main thread spins on it to know when to repaint.
     */
    protected volatile boolean changed;  //signal for drawing frame

    //PERFORMANCE ANALYSIS
    private int totalMoves;                     
    private long startTime, endTime;

    //constructor
    public GCServer(String mapFile, Socket[] sockets, String[] names) throws FileNotFoundException {
        this.playerSockets = sockets;
        this.players = names;
        readData(mapFile);
    }

    /**
     * File format: rows, columns, the grid, a start count with 1-based row/column pairs, then a
     * garbage count with pairs. For example "2 3" becomes Cell(1, 2).
     */
    private void readData(String mapFile) throws FileNotFoundException {
        Scanner in = new Scanner(new File(mapFile));
        //size
        int n = in.nextInt();
        int m = in.nextInt();
        //map
        map = new int[n][m];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                map[i][j] = in.nextInt();
            }
        }        
        Helper.printMap(map);  //<----MapPrint
        //read by player start positions
        int p = in.nextInt();
        playersPos = new Cell[p];
        for (int i = 0; i < p; i++) {
            playersPos[i] = new Cell(in.nextInt() - 1, in.nextInt() - 1);
        }
        // Arrays.asList is backed by the array, so the shuffle reorders playersPos itself.
        List<Cell> poss = Arrays.asList(playersPos);
        Collections.shuffle(poss);
        playersPos = poss.toArray(new Cell[poss.size()]);
        
        Helper.printCells(playersPos);  //<----Initial cell print
        //read by garbage positions
        int g = in.nextInt();
        garbages = new Cell[g];
        for (int i = 0; i < g; i++) {
            garbages[i] = new Cell(in.nextInt() - 1, in.nextInt() - 1);
        }
        Helper.printCells(garbages);  //<----Garbage cell print
        in.close();
        //shuffle, then keep only as many start positions as there are clients
        
        int size = Math.min(playerSockets.length, playersPos.length);
        ArrayList<Cell> list = new ArrayList<>(Arrays.asList(playersPos));
        Collections.shuffle(list);
        while (list.size() > size) {
            list.remove(0);
        }
        playersPos = list.toArray(new Cell[list.size()]);
        
        //score array
        playersScores = new double[playersPos.length];
        //direction array
        dirs = new int[playersPos.length];
    }
    
    /**
     * A null direction is stored too, and movePlayers treats it as no move, so it cancels a
     * pending one.
     */
    public synchronized void addPlayerMove(int p, Direction d){
        moves.put(p,d);
    }

    /**
     * main function
     */
    @Override
    public void run() {
        //start playerThreads
        startTime = System.currentTimeMillis();
        // Index i becomes the player number used as the key in moves.
        for (int i = 0; i < playerSockets.length; i++) {
            Thread t = new Thread(playersPool, new PlayerConnection(i, playerSockets[i], this));
            t.start();
        }
        finished = false;
        // Each round sends the state first, then waits, so clients always see positions from
        // before their pending moves.
        do {
            //send data to all players
            sendDataToAllPlayers();
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                // Interruption during the sleep ends the whole process at once; the socket closing
                // below runs only when the loop condition stops.
                System.out.println("Server thread interrupted");
                System.exit(0);
            }
            //update players positions
            movePlayers();
            //check if one or more players collects a garbage
            checkGarbages();
            totalMoves++;
            changed=true;                   //notify for change -> frame should be redrawn
        } while (!finished && !this.isInterrupted());       
        endTime = System.currentTimeMillis();
        System.err.println("Time elapsed: " + (endTime - startTime) + " milliseconds");
        System.err.println("Moves done: " + totalMoves);
        for (Socket s : playerSockets) {
            try {
                s.close();
            } catch (IOException ex) {
                System.out.println("socket connection problem");
            }
        }
    }

    //send game logical data
    private void sendDataToAllPlayers() {
        int i = 0;
        // Each client first gets its own position, then all players, then all garbage; clients
        // beyond the start cells get nothing.
        for (Socket s : Arrays.copyOf(playerSockets, playersPos.length)) {
            try {
                // Autoflush sends every println immediately, so no explicit flush is needed.
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.println(playersPos[i].row + " " + playersPos[i].column);
                //sending players list
                out.println(playersPos.length);
                for (Cell p : playersPos) {
                    out.println(p.row + " " + p.column);
                }
                //sending garbages list
                out.println(garbages.length);
                for (Cell p : garbages) {
                    out.println(p.row + " " + p.column);
                }                
            } catch (IOException ex) {
                System.out.println("Can not send data to Player " + i);
            }
            ++i;
        }
    }

    //update players positions
    private void movePlayers() {
        //for all player moves
        for (int i = 0; i < playersPos.length; i++) {
            // Removing consumes the move so it applies once; a player with no entry stays put.
            Direction d = moves.remove(i);
            //if present
            if (d == null) {
                continue;
            }
            //change position in logic
            Cell p = new Cell(playersPos[i]);
            switch (d) {
                case UP:
                    // Direction is updated even when the move hits a wall, so the player turns in
                    // place.
                    dirs[i] = 0;
                    p.row--;
                    break;
                case RIGHT:
                    dirs[i] = 1;
                    p.column++;
                    break;
                case DOWN:
                    dirs[i] = 2;
                    p.row++;
                    break;
                case LEFT:
                    dirs[i] = 3;
                    p.column--;
                    break;
                    
            }            
            //for better visualization display trajectory of player movements
            triggeredPos.add(p);                   

            //check if player not wants to move to a wall or off the map
            if (p.row < 0 || p.row >= map.length || p.column < 0 || p.column >= map[p.row].length
                    || map[p.row][p.column] != 0) {
                continue;
            }
            //update player position
            playersPos[i]=p;
        }
    }

    /**
     * Players standing on the same garbage share one point, for example two players get 0.5 each.
     */
    private void checkGarbages() {
        //check list - for player and garbage collisions
        Collection<Cell> list = new LinkedList<>(Arrays.asList(garbages));
        Iterator<Cell> iter = list.iterator();
        Vector<Integer> collectors = new Vector<>();
        while (iter.hasNext()) {
            Cell pos = iter.next();
            collectors.clear();
            for (int i = 0; i < playersPos.length; i++) {
                //current player position equals garbage position
                if (pos.compareTo(playersPos[i])==0) {
                    //add player to collection of conflicting players
                    collectors.add(i);
                }
            }
            //if there is a conflict
            if (collectors.size() > 0) {
                double prize = 1.0 / collectors.size();
                for (Integer k : collectors) {
                    playersScores[k] += prize;
                }
                //remove garbage
                iter.remove();
            }
        }
        // The array is replaced only when at least one garbage was collected.
        if (garbages.length > list.size()) {
            //replace old list of garbages with the current one
            garbages = list.toArray(new Cell[list.size()]);
        }
        // A map with no garbage ends the game after the first round.
        if (garbages.length == 0) {
            //finish if no more garbages
            finished = true;
        }
    }

}
