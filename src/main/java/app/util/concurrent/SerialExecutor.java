/*
 * Runs submitted Runnables one at a time, in submission order, for each SerialExecutor instance,
 * while the threads come from one static pool shared by all instances. execute wraps each task so
 * that, when the task finishes or throws, the wrapper takes the instance lock, polls the next
 * queued task and hands it to the pool. mActive marks that a chain is in progress.
 */
package app.util.concurrent;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutor {
   public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
   public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
   /**
    * With 4 processors the pool keeps 5 core threads and grows to 9, and the extra threads end
    * after one idle second.
    */
   public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
   /**
    * At most 128 tasks wait here. Once the queue is full and the pool is at maximum size, the
    * pool's default policy rejects further submissions with an exception.
    */
   public static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingDeque<>(128);
   public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
      public final AtomicInteger count = new AtomicInteger(1);

      @Override
      public Thread newThread(Runnable runnable) {
         return new Thread(runnable, "Serial thread #" + count.getAndIncrement());
      }
   };
   public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;
   public ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
   public Runnable mActive;

   static {
      THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
      new ArrayDeque<Runnable>();
   }

   public SerialExecutor() {
   }

   public synchronized void execute(final Runnable task) {
      this.mTasks.offer(new Runnable() {
         public void run() {
            try {
               task.run();
            } finally {
               SerialExecutor executor = SerialExecutor.this;
               synchronized (executor) {
                  Runnable next = executor.mTasks.poll();
                  executor.mActive = next;
                  if (next != null) {
                     SerialExecutor.THREAD_POOL_EXECUTOR.execute(next);
                  }
               }

            }
         }
      });
      // A new chain starts only when none is running; otherwise the running wrapper picks this
      // task up when it finishes.
      if (this.mActive == null) {
         Runnable next = this.mTasks.poll();
         this.mActive = next;
         if (next != null) {
            THREAD_POOL_EXECUTOR.execute(next);
         }
      }

   }
}
