// Stand-in for the Google Play services object wrapper: carries one object (a camera update or an icon).
package dynamic;

public class ObjectWrapper {
    public final Object object;

    public ObjectWrapper(Object object) {
        this.object = object;
    }
}
