/**
* Marker interface.
*/
public interface Marker2 {

}
