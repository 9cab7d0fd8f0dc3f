/**
 * Empty class with no fields or methods.
 */
class Marker {
}
