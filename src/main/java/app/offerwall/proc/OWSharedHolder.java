/*
 * Lazily creates and returns one shared holder; the synchronized getter keeps concurrent first
 * calls from creating two.
 */
package app.offerwall.proc;

public class OWSharedHolder {

    public static OWSharedHolder instance;

    public static synchronized OWSharedHolder getInstance(){
        if(instance == null){
            instance = new OWSharedHolder();
        }
        return instance;
    }

}
