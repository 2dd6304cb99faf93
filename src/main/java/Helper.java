/**
 * Console debug output: each method prints a framed block to standard output, either the map's
 * values row by row, one row and column pair per cell, or a single message line between start and
 * end markers.
 */
class Helper {
    
    static void printMap(int[][] map) {
        System.out.println("---START OF PRINTING MAP---");
        for(int[] a: map){
            for(int x: a){
                System.out.print(x+" ");
            }            
            System.out.println();
        }
        System.out.println("----END OF PRINTING MAP----");
    }
    
    static void printCells(Cell[] cells) {
        System.out.println("---START OF PRINTING CELLS---");
        for(Cell a: cells){
            System.out.println(a.row+" "+a.column);
        }
        System.out.println("----END OF PRINTING CELLS----");
    }

    static void printMessage(String string) {
        System.out.println("----START OF MESSAGE----");
        System.out.println(string);
        System.out.println("----END OF MESSAGE----");
    }
    
}
