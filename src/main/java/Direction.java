/**
 * Four moves a client may send, in sprite-index order 0 to 3.
 */
public enum Direction {

    UP, RIGHT, DOWN, LEFT
}
