package com.lantevia.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple thread safe synchronized fifo queue implementation allowing null entries.
 */
public class SynchronizedQueue
{
   private List list = new LinkedList();

   /**
    * Checks if is empty.
    *
    * @return true, if is empty
    */
   public synchronized boolean isEmpty()
   {
      // A disposed queue, with a null list, reports empty.
      if (list != null)
         return list.size() == 0;
      return true;
   }


   /**
    * Read but do not pull the first element form the queue.
    *
    * @return the object
    */
   public synchronized Object front()
   {
      if (list != null)
         return list.get(0);
      return null;
   }

   /**
    * Puts an element in the queue.
    *
    * @param object the object
    */
   public synchronized void enqueue(Object object)
   {
      if (list != null)
      {
         list.add(object);
         notify();
      }
   }

   /**
    * Disposes all entries an close the queue.
    */
   public synchronized void dispose()
   {
      // After this, enqueue is ignored and both dequeue methods return null until removeAll
      // installs a new list.
      list = null;
      notifyAll();
   }

   /**
    * Dequeue.
    *
    * @return the object
    */
   public synchronized Object dequeue()
   {
      try
      {
         if (list == null)
            return null;
         // Waits again when another consumer took the entry first. When woken by dispose, the null
         // check below returns null.
         while (list != null && isEmpty())
            wait();
         if (list == null)
            return null;
         Object object = front();
         list.remove(0);
         return object;
      } catch (InterruptedException e)
      {
         // A null result may also mean disposal or an enqueued null entry.
         return null;
      }
   }

   /**
    * Dequeues all waiting messages from the queue and clears the queue.
    *
    * @return the list of entries, or null if the queue has been disposed
    * or the wait was interrupted
    */
   public synchronized List dequeueAll()
   {
      try
      {
         if (list == null)
            return null;
         while (list != null && isEmpty())
            wait();
         if (list == null)
            return null;
         // The filled list is handed over and a new one installed, so the caller owns the returned
         // list.
         List listTmp = list;
         list = new LinkedList();
         return listTmp;
      } catch (InterruptedException e)
      {
         return null;
      }
   }

   /**
    * Remove all entries from the queue.
    */
   public synchronized void removeAll()
   {
      list = new LinkedList();
   }
}
