/*
 * Hands out increasing int ids from one process-wide instance that is created when the class
 * loads. The atomic counter gives concurrent callers distinct values, starting at 1.
 */
package com.dallalia.videocutter;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator 
{
  private AtomicInteger counter;
  private static IdGenerator instance;
  
  private IdGenerator()
  {
      counter = new AtomicInteger(0);
  }

  public final int nextId()
  {
      return counter.incrementAndGet();
  }
  
  static
  {
      instance = new IdGenerator();
  }
  
  public static IdGenerator getInstance()
  {
      return instance;
  }
}
