/*
 * Routes named events to registered receivers on the main thread. register wraps each receiver in
 * a main-looper Handler that holds it only weakly, and files it in a list under the event name.
 * dispatchMessage looks up that list and posts one Message per handler, so onMessage runs later on
 * the main thread whatever thread dispatched. A receiver that has been garbage-collected is
 * skipped without being removed. The lazily created singleton owns the shared map, and both static
 * dispatch methods go through it.
 */
package app.event.bus;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util2.AndroidUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    //接收器
    public interface EventReceiver {
        void onMessage(String eventCode, Message message);
    }

    //接收器的消息转发处理器
    public class ReceiverHandler extends Handler {
        //监听的事件代码
        public String eventName;
        //接收器
        public WeakReference<EventReceiver> receiverRef;

        public ReceiverHandler(String eventName, EventReceiver receiver) {
            // Binding to the main looper makes every onMessage call run on the main thread,
            // whichever thread sent the message.
            super(Looper.getMainLooper());
            // The weak reference means registering does not keep the receiver alive; once it is
            // collected, its messages are dropped in handleMessage, but the handler stays in the
            // list.
            receiverRef = new WeakReference<>(receiver);
            this.eventName = eventName;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            if (receiverRef.get() != null) {
                // Events named HN_Timer are delivered without logging; every other event first
                // logs its name, what code and receiver identity.
                if (!eventName.equals("HN_Timer")) {
                    AndroidUtil.logLong(String.format("handleMessage name:%s what:%d receiver:%s-%s", eventName, msg.what, receiverRef.get().getClass().getSimpleName(), System.identityHashCode(receiverRef.get())), false);
                }
                receiverRef.get().onMessage(eventName, msg);
            }
        }
    };

    //单例对象
    public static EventBus sharedInstance = null;

    //事件接收器 key：事件名 value:接收器
    public Map<String, List<ReceiverHandler>> receiversByName = new ConcurrentHashMap<>();

    //取得单例对象
    public static synchronized EventBus getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new EventBus();
        }
        return sharedInstance;
    }

    //sends an event notification
    public static void dispatchEvent(String name, int what) {
        // The payload is a fresh Object rather than null, so receivers reading msg.obj always get
        // a non-null value.
        dispatchMessage(name, what, new Object());
    }

    //sends an event notification
    public static void dispatchMessage(String name, int what, Object obj) {
        // With no list for the name, the event is dropped; each handler gets its own Message
        // because one Message cannot be queued twice.
        List<ReceiverHandler> receivers = EventBus.getInstance().receiversByName.get(name);
        if (receivers != null) {
            for (ReceiverHandler receiver : receivers) {
                Message msg = new Message();
                msg.what = what;
                msg.obj = obj;
                receiver.sendMessage(msg);
            }
        }
    }

    //注册接收器
    public void register(String name, EventReceiver receiver) {
        ReceiverHandler handler = new ReceiverHandler(name, receiver);
        List<ReceiverHandler> receivers = receiversByName.get(name);
        if (receivers == null) {
            // events are dispatched from any thread while the main thread registers
            receivers = new CopyOnWriteArrayList<>();
            receiversByName.put(name, receivers);
        }
        // Registering the same receiver twice adds two handlers, so it then gets each event twice.
        receivers.add(handler);
    }

    //取消接收器
    public void unregister(String name, EventReceiver receiver) {
        List<ReceiverHandler> receivers = receiversByName.get(name);
        if (receivers != null) {
            ReceiverHandler handler = null;
            for (ReceiverHandler item : receivers) {
                // Matches by identity of the referent and removes only the first match, so a
                // receiver registered twice needs two unregister calls.
                if (item.eventName.equals(name) && item.receiverRef.get() == receiver) {
                    handler = item;
                    break;
                }
            }
            if (handler != null) {
                receivers.remove(handler);
            }
        }
    }
}
