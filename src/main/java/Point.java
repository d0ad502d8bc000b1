/**
 * Holds nothing: the constructor accepts x and y but stores neither.
 */
final class Point {

    Point(int x, int y) {
    }
}
