/*
 * Keeps a synchronized list whose readers take copies and whose writers swap in whole new
 * contents, each while holding the list's own lock.
 */
package app.position2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyncList<E> {
    /**
     * 一个线程安全的列表
     */
    public List<E> items = Collections.synchronizedList(new ArrayList());

    //数据快照，返回当前内容的副本
    public List<E> snapshot(){
        List<E> tmpItems = new ArrayList();
        // Copying inside the lock keeps a concurrent replaceAll from being seen half done.
        synchronized(this.items) {
            tmpItems.addAll(this.items);
            return tmpItems;
    }
    }

    //用新列表彻底替换当前所有内容，空列表时不做处理
    public void replaceAll(List<E> list) {
        if(!list.isEmpty()) {
            // Clear and add happen under one lock, so snapshot never sees the list empty partway
            // through a replacement.
            synchronized(this.items) {
                this.items.clear();
                this.items.addAll(list);
            }
        }
    }
}
