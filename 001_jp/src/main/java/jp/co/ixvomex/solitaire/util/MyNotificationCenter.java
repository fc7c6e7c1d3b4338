/*
 * Implements name-based publish and subscribe inside the process, using reflection. Observers
 * register a target object and a Method under a notification name. postNotification invokes each
 * registered method for that name, in registration order, passing the posted object.
 * removeObserver drops every registration of a target across all names. One shared instance is
 * used through getInstance, and the code has no synchronization.
 */
package jp.co.ixvomex.solitaire.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class MyNotificationCenter {

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    static MyNotificationCenter sharedInstance = new MyNotificationCenter();

    public static MyNotificationCenter getInstance() {   return(sharedInstance); }

    private static class Receiver {
        public Object target;
        public Method method;
    }

    HashMap<String, ArrayList<Receiver>> receivers = new HashMap<>();

    /**
     * Duplicates are not checked, so registering the same target and method twice makes it run
     * twice per post.
     */
    public void addObserver(Object target, Method method, String notificationName) {

        Receiver aReceiver = new Receiver();
        aReceiver.target = target;
        aReceiver.method = method;

        ArrayList<Receiver> arrays = receivers.get(notificationName);
        if (arrays == null) {
            arrays = new ArrayList<>();
            receivers.put(notificationName, arrays);
        }
        arrays.add(aReceiver);
    }

    /**
     * A name with no registrations does nothing.
     */
    public void postNotification(String notificationName, Object o) {

        ArrayList<Receiver> arrays = receivers.get(notificationName);
        if (arrays != null) {

            for (Receiver aReceiver : arrays) {
                try {
                    // The method gets the posted object as its one argument, so it must take
                    // exactly one reference parameter. A failing observer is logged and the rest still run.
                    aReceiver.method.invoke(aReceiver.target, o);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches targets by reference identity, not equals. Lists that become empty stay in the map.
     */
    public void removeObserver(Object target) {

        Collection<ArrayList<Receiver>> values = receivers.values();

        ArrayList<Receiver> removeList = new ArrayList<Receiver>();

        // Matches are collected first and removed after the scan, so a list is never changed while
        // it is being iterated.
        for (ArrayList<Receiver> receivers : values) {

            for (Receiver r : receivers) {
                if (r.target == target) {
                    removeList.add(r);
                }
            }

            for (Receiver r : removeList) {
                // Receiver does not override equals, so remove deletes this exact instance.
                receivers.remove(r);
            }
            removeList.clear();
        }
    }
}
